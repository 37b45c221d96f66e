/*
 * Reads and writes the event table of a Room database through the rows, update and insert helpers,
 * so each statement runs on the IO dispatcher with bound parameters. Each row is turned into an
 * EventEntity by event. Events carry the id of the client row they belong to. CardDao2 adds
 * nothing to it but a companion.
 */
package com.pelvinex.mobileEnablement.displayCard.cardstore

import android.database.Cursor
import androidx.room.RoomDatabase
import com.pelvinex.mobileEnablement.displayCard.entity.EventEntity

/**
 * [EventDao] on a Room database, with the queries its annotations give.
 */
open class EventDaoImpl(private val db: RoomDatabase) : EventDao {

    override suspend fun updateEventStatus(id: Long, status: String) {
        db.update("UPDATE event SET status = ? WHERE id = ?", status, id)
    }

    /**
     * Each event is a separate insert outside any transaction, and the id column is left for the
     * database to assign.
     */
    override suspend fun insertEvents(events: Array<EventEntity>) {
        events.forEach {
            db.insert(
                "INSERT INTO event (data, status, created_time, size, client_entity_id) VALUES (?, ?, ?, ?, ?)",
                it.data, it.status, it.timestamp, it.dataSize, it.clientEntityId
            )
        }
    }

    /**
     * There is no ORDER BY, so which matching rows fall inside the limit is up to SQLite.
     */
    override suspend fun getEventsByStatus(status: String, limit: Int): List<EventEntity> =
        db.rows("SELECT * FROM event WHERE status = ? LIMIT ?", status, limit, row = ::event)

    override suspend fun getEventsForClient(clientEntityId: Long): List<EventEntity> =
        db.rows("SELECT * FROM event WHERE client_entity_id = ?", clientEntityId, row = ::event)

    /**
     * Overwrites every column of the row whose id matches the entity; an entity with no matching
     * id changes nothing.
     */
    override suspend fun updateEvents(vararg events: EventEntity) {
        events.forEach {
            db.update(
                "UPDATE event SET data = ?, status = ?, created_time = ?, size = ?, client_entity_id = ? WHERE id = ?",
                it.data, it.status, it.timestamp, it.dataSize, it.clientEntityId, it.id
            )
        }
    }

    /**
     * COUNT(*) yields exactly one row even on an empty table, so first() always has a value.
     */
    override suspend fun countEvents(): Int = db.rows("SELECT COUNT(*) FROM event") { it.getInt(0) }.first()

    /**
     * Returns how many rows were deleted, 0 when no event has this id.
     */
    override suspend fun deleteEventById(id: Long): Int = db.update("DELETE FROM event WHERE id = ?", id)

    /**
     * The comparison is strict: with timeBefore 1000, an event created at 999 is deleted and one
     * created at 1000 is kept.
     */
    override suspend fun deleteEventsCreatedBefore(timeBefore: Long): Int =
        db.update("DELETE FROM event WHERE created_time < ?", timeBefore)

    private fun event(cursor: Cursor) = EventEntity(
        cursor.long("id"), cursor.text("data"), cursor.text("status"), cursor.long("created_time"),
        cursor.int("size"), cursor.long("client_entity_id")
    )

    companion object {
        @JvmStatic
        fun listEntityClasses(): List<Class<*>> = emptyList()
    }
}

/**
 * The same [EventDao] under the name that the analytics database builds.
 */
class CardDao2(db: RoomDatabase) : EventDaoImpl(db) {
    companion object {
        @JvmStatic
        fun emptyClasses(): List<Class<*>> = emptyList()
    }
}
