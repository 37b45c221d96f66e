/*
 * Room entity for the Event table that holds a data string, a mutable status, a creation time, a
 * size and a Long named for a client entity. No foreign key is declared, so Room does not check
 * clientEntityId against the Client table.
 */
package com.pelvinex.mobileEnablement.displayCard.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.strings.StringUtil2

@Entity(tableName = "Event")
data class EventEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    @ColumnInfo(name = "data")
    val data: String,
    @ColumnInfo(name = "status")
    var status: String,
    @ColumnInfo(name = "created_time")
    val timestamp: Long,
    @ColumnInfo(name = "size")
    val dataSize: Int,
    @ColumnInfo(name = "client_entity_id")
    val clientEntityId: Long
) {
    /**
     * Decoded fragments from StringUtil2.lookup alternate with literal labels, and the string
     * closes with a literal parenthesis.
     */
    override fun toString(): String {
        return "EventEntity(id=" + id +
            StringUtil2.lookup("18381") + data +
            ", status=" + status +
            StringUtil2.lookup("18382") + timestamp +
            ", size=" + dataSize +
            StringUtil2.lookup("18383") + clientEntityId +
            ")"
    }
}
