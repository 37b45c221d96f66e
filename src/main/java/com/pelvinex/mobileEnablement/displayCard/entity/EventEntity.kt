package com.pelvinex.mobileEnablement.displayCard.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.strings.w55f5cb5f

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
    override fun toString(): String {
        return "EventEntity(id=" + id +
            w55f5cb5f.k9e76b79c("18381") + data +
            ", status=" + status +
            w55f5cb5f.k9e76b79c("18382") + timestamp +
            ", size=" + dataSize +
            w55f5cb5f.k9e76b79c("18383") + clientEntityId +
            ")"
    }
}
