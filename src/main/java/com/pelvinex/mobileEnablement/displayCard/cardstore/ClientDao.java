/*
 * Room data-access interface for the client table. Each method follows the Kotlin suspend-function
 * calling form: a trailing Continuation receives the result, and the Object return value is either
 * that result or a suspension marker.
 */
package com.pelvinex.mobileEnablement.displayCard.cardstore;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import com.pelvinex.mobileEnablement.displayCard.entity.ClientEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Dao
public interface ClientDao {
    @Query("SELECT * FROM client")
    @Nullable Object getAllClients(@NotNull Continuation<? super List<ClientEntity>> cont);
    /**
     * Matches the same id column that deleteClientById removes by.
     */
    @Query("SELECT * FROM client WHERE id = :entityId")
    @Nullable Object getClientById(long entityId, @NotNull Continuation<? super ClientEntity> cont);
    @Query("DELETE FROM client WHERE id = :entityId")
    @Nullable Object deleteClientById(long entityId, @NotNull Continuation<? super Unit> cont);
    /**
     * Inserts the whole array in one call and delivers the new row IDs as a list, one per entity
     * in array order.
     */
    @Insert
    @Nullable Object insertClients(@NotNull ClientEntity[] clients, @NotNull Continuation<? super List<Long>> cont);
    /**
     * Matches on the int data_hashcode column rather than the id.
     */
    @Query("SELECT * FROM client WHERE data_hashcode = :dataHashCode")
    @Nullable Object getClientByDataHash(int dataHashCode, @NotNull Continuation<? super ClientEntity> cont);
}
