/*
 * Implements DepositHistoryDao against a RoomDatabase by pairing each DAO method with an adapter
 * or shared statement built once in the constructor. Write methods bind their arguments, begin a
 * transaction, run the statement, mark success and end the transaction in finally, so an exception
 * partway through rolls back the whole call. Shared statements are acquired per call and released
 * in an outer finally so the same compiled statement can be reused. The read method binds a pooled
 * query once and wraps it in invalidation-tracked LiveData that reruns the cursor-to-object
 * mapping whenever the watched table changes.
 */
package com.alvetec.rdcframework.model;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.strings.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class DepositHistoryDao_Impl implements DepositHistoryDao {
  /**
   * Database that every adapter and statement is bound to; it also supplies the transaction calls
   * and the invalidation tracker used by the read method.
   */
  private final RoomDatabase __db;

  /**
   * Shared by insert and bulkInsert, so both bind columns in exactly the same order.
   */
  private final EntityInsertionAdapter<DepositHistory> __insertionAdapterOfDepositHistory;

  private final EntityDeletionOrUpdateAdapter<DepositHistory> __deletionAdapterOfDepositHistory;

  private final EntityDeletionOrUpdateAdapter<DepositHistory> __updateAdapterOfDepositHistory;

  /**
   * Argument-free statement used by deleteAll(), which clears every member's rows.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Used by deleteAll(String), which binds the member into parameter 1 before running it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll_1;

  /**
   * Used by deleteDepositForMember, which binds member at 1 and depositId at 2.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteDepositForMember;

  /**
   * Builds every adapter and shared statement once; no SQL runs here, since each query text is
   * only fetched through createQuery when the statement is first needed.
   */
  public DepositHistoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDepositHistory = new EntityInsertionAdapter<DepositHistory>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return StringDecoder.decodeStringSecure("16725");
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DepositHistory entity) {
        // Positions are 1-based and must match the placeholder order of the query text returned by
        // createQuery; member, depositStatus, accountNumber and releaseTimestamp are bound without
        // a null check, so callers must supply them.
        statement.bindString(1, entity.getMember());
        statement.bindLong(2, entity.getDepositId());
        statement.bindString(3, entity.getDepositStatus());
        statement.bindString(4, entity.getAccountNumber());
        statement.bindString(5, entity.getReleaseTimestamp());
        // Nullable columns bind SQL NULL explicitly so that bindString is never handed null.
        if (entity.getAdminReleaseTimestamp() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getAdminReleaseTimestamp());
        }
        statement.bindLong(7, entity.getItems());
        statement.bindDouble(8, entity.getAmount());
        if (entity.getMemo() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getMemo());
        }
        if (entity.getNotes() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getNotes());
        }
      }
    };
    this.__deletionAdapterOfDepositHistory = new EntityDeletionOrUpdateAdapter<DepositHistory>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return StringDecoder.decodeStringSecure("16301");
      }

      // Binds only member and depositId, so those two fields alone choose the row and every other
      // field of the passed entity plays no part in the delete.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DepositHistory entity) {
        statement.bindString(1, entity.getMember());
        statement.bindLong(2, entity.getDepositId());
      }
    };
    this.__updateAdapterOfDepositHistory = new EntityDeletionOrUpdateAdapter<DepositHistory>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Ten SET placeholders followed by two WHERE placeholders; OR ABORT makes a constraint
        // failure throw, which then rolls back the enclosing transaction in update().
        return "UPDATE OR ABORT `DepositHistory` SET `member` = ?,`depositId` = ?,`depositStatus` = ?,`accountNumber` = ?,`releaseTimestamp` = ?,`adminReleaseTimestamp` = ?,`items` = ?,`amount` = ?,`memo` = ?,`notes` = ? WHERE `member` = ? AND `depositId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DepositHistory entity) {
        statement.bindString(1, entity.getMember());
        statement.bindLong(2, entity.getDepositId());
        statement.bindString(3, entity.getDepositStatus());
        statement.bindString(4, entity.getAccountNumber());
        statement.bindString(5, entity.getReleaseTimestamp());
        if (entity.getAdminReleaseTimestamp() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getAdminReleaseTimestamp());
        }
        statement.bindLong(7, entity.getItems());
        statement.bindDouble(8, entity.getAmount());
        if (entity.getMemo() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getMemo());
        }
        if (entity.getNotes() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getNotes());
        }
        // The key is bound a second time from the same entity for the WHERE clause, so the key
        // columns are rewritten with their own values and an entity whose key matches no row
        // changes nothing.
        statement.bindString(11, entity.getMember());
        statement.bindLong(12, entity.getDepositId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM DepositHistory";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll_1 = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return StringDecoder.decodeStringSecure("18228");
      }
    };
    this.__preparedStmtOfDeleteDepositForMember = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return StringDecoder.decodeStringSecure("16575");
      }
    };
  }

  /**
   * Room asks the DAO for the type converters it needs; the list is empty because every column
   * maps directly to a String, long, int or double.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void bulkInsert(final List<DepositHistory> depositHistories) {
    // Room's guard that the caller is not inside a suspending transaction, where these blocking
    // calls must not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every row of the list is written inside one transaction, so either all rows land or, if
      // one insert throws, none do.
      __insertionAdapterOfDepositHistory.insert(depositHistories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DepositHistory... depositHistories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per entity within this transaction; its affected-row
      // count is discarded because the method returns void.
      __updateAdapterOfDepositHistory.handleMultiple(depositHistories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DepositHistory... depositHistories) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is deleted by its member and depositId key; an entity matching no row is
      // simply skipped.
      __deletionAdapterOfDepositHistory.handleMultiple(depositHistories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the outer finally, so the shared statement
    // goes back for reuse even if beginTransaction or the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteAll(final String memberId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll_1.acquire();
    int _argIndex = 1;
    // The member fills the statement's single parameter before the transaction opens, so only that
    // member's rows are cleared.
    _stmt.bindString(_argIndex, memberId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll_1.release(_stmt);
    }
  }

  @Override
  public int deleteDepositForMember(final String memberId, final long depoId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDepositForMember.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, memberId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, depoId);
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete reports how many rows were removed, for example 1 when the member
        // had that deposit and 0 when not; returning inside the try still runs the finally, and
        // because setTransactionSuccessful came first, the delete commits.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteDepositForMember.release(_stmt);
    }
  }

  @Override
  public void insert(final DepositHistory history) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Single-row counterpart of bulkInsert, using the same adapter and column order.
      __insertionAdapterOfDepositHistory.insert(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<DepositHistory>> selectHistoryForMember(final String member) {
    // The query text is a literal here; the pooled RoomSQLiteQuery is sized for one argument, and
    // the member is bound once outside the callable, so every rerun reuses the same binding.
    final String _sql = "SELECT * FROM DepositHistory WHERE member = ? ORDER BY depositId DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, member);
    // Watches the table named by the string from StringDecoder; false means call() runs without an
    // enclosing transaction, and Room reruns it each time that table is invalidated while the
    // LiveData is active.
    return __db.getInvalidationTracker().createLiveData(new String[]{StringDecoder.decodeStringSecure("16992")}, false, new Callable<List<DepositHistory>>() {
      @Override
      @Nullable
      public List<DepositHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name on every run, so the table's physical column
          // order does not matter; a missing column throws IllegalArgumentException.
          final int _cursorIndexOfMember = CursorUtil.getColumnIndexOrThrow(_cursor, "member");
          final int _cursorIndexOfDepositId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decodeStringSecure("16892"));
          final int _cursorIndexOfDepositStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "depositStatus");
          final int _cursorIndexOfAccountNumber = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decodeStringSecure("16893"));
          final int _cursorIndexOfReleaseTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseTimestamp");
          final int _cursorIndexOfAdminReleaseTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decodeStringSecure("16894"));
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decodeStringSecure("16895"));
          final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
          final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decodeStringSecure("16896"));
          // Presized to the row count; a member with no rows gets an empty list, not null.
          final List<DepositHistory> _result = new ArrayList<DepositHistory>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DepositHistory _item;
            final String _tmpMember;
            _tmpMember = _cursor.getString(_cursorIndexOfMember);
            // member goes in through the constructor and every other column through a setter, so
            // each row builds a fresh entity one field at a time.
            _item = new DepositHistory(_tmpMember);
            final long _tmpDepositId;
            _tmpDepositId = _cursor.getLong(_cursorIndexOfDepositId);
            _item.setDepositId(_tmpDepositId);
            final String _tmpDepositStatus;
            _tmpDepositStatus = _cursor.getString(_cursorIndexOfDepositStatus);
            _item.setDepositStatus(_tmpDepositStatus);
            final String _tmpAccountNumber;
            _tmpAccountNumber = _cursor.getString(_cursorIndexOfAccountNumber);
            _item.setAccountNumber(_tmpAccountNumber);
            final String _tmpReleaseTimestamp;
            _tmpReleaseTimestamp = _cursor.getString(_cursorIndexOfReleaseTimestamp);
            _item.setReleaseTimestamp(_tmpReleaseTimestamp);
            final String _tmpAdminReleaseTimestamp;
            // Only adminReleaseTimestamp, memo and notes are checked with isNull; the other
            // columns are read straight, where a NULL would come back as null for strings or 0 for
            // numbers.
            if (_cursor.isNull(_cursorIndexOfAdminReleaseTimestamp)) {
              _tmpAdminReleaseTimestamp = null;
            } else {
              _tmpAdminReleaseTimestamp = _cursor.getString(_cursorIndexOfAdminReleaseTimestamp);
            }
            _item.setAdminReleaseTimestamp(_tmpAdminReleaseTimestamp);
            final int _tmpItems;
            _tmpItems = _cursor.getInt(_cursorIndexOfItems);
            _item.setItems(_tmpItems);
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            _item.setAmount(_tmpAmount);
            final String _tmpMemo;
            if (_cursor.isNull(_cursorIndexOfMemo)) {
              _tmpMemo = null;
            } else {
              _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
            }
            _item.setMemo(_tmpMemo);
            final String _tmpNotes;
            if (_cursor.isNull(_cursorIndexOfNotes)) {
              _tmpNotes = null;
            } else {
              _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
            }
            _item.setNotes(_tmpNotes);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every run, even if the mapping throws, while the bound query
          // itself stays open for later reruns.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back to RoomSQLiteQuery's pool only when this callable is
        // garbage-collected, because the LiveData may rerun it for as long as it lives.
        _statement.release();
      }
    });
  }
}
