/*
 * Declares the Room data-access contract for DepositHistory rows: inserts that replace on
 * conflict, updates and deletes by entity, deletes scoped to all rows, one member, or one member's
 * single deposit, and an observable per-member query that lists the highest depositId first.
 */
package com.alvetec.rdcframework.model;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.List;

import org.jetbrains.annotations.NotNull;

@Dao
public interface DepositHistoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void bulkInsert(@NotNull List<DepositHistory> depositHistories);

    @Query("DELETE FROM DepositHistory WHERE member = :member")
    void deleteAll(@NotNull String member);

    @Update
    void update(@NotNull DepositHistory... depositHistories);

    @Delete
    void delete(@NotNull DepositHistory... depositHistories);

    @Query("SELECT * FROM DepositHistory WHERE member = :member ORDER BY depositId DESC")
    @NotNull
    LiveData<List<DepositHistory>> selectHistoryForMember(@NotNull String member);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@NotNull DepositHistory history);

    @Query("DELETE FROM DepositHistory")
    @Transaction
    void deleteAll();

    /**
     * Returns the number of rows removed, so 0 tells the caller that this member had no deposit
     * with that id.
     */
    @Query("DELETE FROM DepositHistory WHERE member = :member AND depositId = :depositId")
    int deleteDepositForMember(@NotNull String member, long depositId);
}
