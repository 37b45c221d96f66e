/*
 * Room data-access interface for the event table, in the same continuation-based suspend form as
 * the client DAO. Events carry a status string and a client_entity_id link to a client row.
 * Callers can insert events, fetch a bounded batch with one status, change that status by id, and
 * prune events by age or by id.
 */
package com.pelvinex.mobileEnablement.displayCard.cardstore;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import com.pelvinex.mobileEnablement.displayCard.entity.EventEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface EventDao {
    /**
     * Changes only the status column of one row, while updateEvents rewrites whole entities
     * matched by their primary key.
     */
    @Query("UPDATE event SET status = :status WHERE id = :id")
    @Nullable Object updateEventStatus(long id, @NotNull String status, @NotNull Continuation<? super Unit> cont);
    @Insert
    @Nullable Object insertEvents( @NotNull EventEntity[] events, @NotNull Continuation<? super Unit> cont);
    /**
     * LIMIT caps the batch size, and with no ORDER BY the query does not fix which of the matching
     * rows come back.
     */
    @Query("SELECT * FROM event WHERE status = :status LIMIT :limit")
    @Nullable Object getEventsByStatus(@NotNull String status, int limit, @NotNull Continuation<? super List<EventEntity>> cont);
    @Query("SELECT * FROM event WHERE client_entity_id = :clientEntityId")
    @Nullable Object getEventsForClient(long clientEntityId, @NotNull Continuation<? super List<EventEntity>> cont);
    @Update
    @Nullable Object updateEvents(@NotNull EventEntity[] events, @NotNull Continuation<? super Unit> cont);
    @Query("SELECT COUNT(*) FROM event")
    @Nullable Object countEvents(@NotNull Continuation<? super Integer> cont);
    /**
     * Delivers the number of rows removed, which is 0 when no event has that id.
     */
    @Query("DELETE FROM event WHERE id = :id")
    @Nullable Object deleteEventById(long id, @NotNull Continuation<? super Integer> cont);
    /**
     * The comparison is strictly less-than, so an event whose created_time equals timeBefore is
     * kept; the result is the count deleted.
     */
    @Query("DELETE FROM event WHERE created_time < :timeBefore")
    @Nullable Object deleteEventsCreatedBefore(long timeBefore, @NotNull Continuation<? super Integer> cont);
}
