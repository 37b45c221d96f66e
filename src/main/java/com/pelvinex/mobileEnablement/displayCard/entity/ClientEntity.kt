package com.pelvinex.mobileEnablement.displayCard.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.strings.w55f5cb5f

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
    override fun toString(): String {
        return w55f5cb5f.k9e76b79c("18327") + id +
            ", data=" + data +
            w55f5cb5f.k9e76b79c("18328") + dataHashCode +
            ", size=" + dataSize +
            w55f5cb5f.k9e76b79c("18329")
    }
}
