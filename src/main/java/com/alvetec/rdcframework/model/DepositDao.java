/*
 * Declares the Room operations on the Deposit table: deleting every row or one member's rows, an
 * observable lookup by member, and insert, update and delete of DepositBase rows. Writes take a
 * DepositBase, while the lookup returns a Deposit that pairs one DepositBase with its list of
 * items.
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data access object for performing operations on the Deposit table.
 */
@Dao
public abstract class DepositDao {

    @Transaction
    @Query("DELETE FROM Deposit")
    public abstract void deleteAll();

    /**
     * Returns LiveData that emits again whenever the observed tables change; the emitted value is
     * null when no row matches the member.
     */
    @Transaction
    @Query("SELECT * FROM Deposit WHERE member = :member")
    @Nullable
    public abstract LiveData<Deposit> getDepositByMember(@NotNull String member);

    @SuppressWarnings("AndroidUnresolvedRoomSqlReference")
    @Transaction
    @Query("DELETE FROM Deposit WHERE member = :member")
    public abstract void deleteDepositByMember(@NotNull String member);

    /**
     * REPLACE makes an insert that conflicts with an existing row overwrite that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(@NotNull DepositBase deposit);

    @Update
    public abstract void update(@NotNull DepositBase deposit);

    @Delete
    public abstract void delete(@NotNull DepositBase... deposits);

}
