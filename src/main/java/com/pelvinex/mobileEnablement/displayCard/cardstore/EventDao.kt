package com.pelvinex.mobileEnablement.displayCard.cardstore

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.pelvinex.mobileEnablement.displayCard.entity.EventEntity

@Dao
interface EventDao {
    @Query("UPDATE event SET status = :status WHERE id = :id")
    suspend fun updateEventStatus(id: Long, status: String)
    @Insert
    suspend fun insertEvents(events: Array<EventEntity>)
    @Query("SELECT * FROM event WHERE status = :status LIMIT :limit")
    suspend fun getEventsByStatus(status: String, limit: Int): List<EventEntity>
    @Query("SELECT * FROM event WHERE client_entity_id = :clientEntityId")
    suspend fun getEventsForClient(clientEntityId: Long): List<EventEntity>
    @Update
    suspend fun updateEvents(vararg events: EventEntity)
    @Query("SELECT COUNT(*) FROM event")
    suspend fun countEvents(): Int
    @Query("DELETE FROM event WHERE id = :id")
    suspend fun deleteEventById(id: Long): Int
    @Query("DELETE FROM event WHERE created_time < :timeBefore")
    suspend fun deleteEventsCreatedBefore(timeBefore: Long): Int
}
