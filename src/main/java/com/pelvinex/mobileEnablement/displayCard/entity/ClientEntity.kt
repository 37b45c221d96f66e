/*
 * Room entity for the Client table that stores a data string together with its hash code and size,
 * with id generated by Room. toString joins decoded label fragments with the field values.
 */
package com.pelvinex.mobileEnablement.displayCard.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.strings.StringUtil2

@Entity(tableName = "Client")
data class ClientEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    @ColumnInfo(name = "data")
    val data: String,
    @ColumnInfo(name = "data_hashcode")
    val dataHashCode: Int,
    @ColumnInfo(name = "size")
    val dataSize: Int
) {
    /**
     * Literal labels and StringUtil2.lookup fragments alternate, each preceding the field value it
     * introduces.
     */
    override fun toString(): String {
        return StringUtil2.lookup("18327") + id +
            ", data=" + data +
            StringUtil2.lookup("18328") + dataHashCode +
            ", size=" + dataSize +
            StringUtil2.lookup("18329")
    }
}
