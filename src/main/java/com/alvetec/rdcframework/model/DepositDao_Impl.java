/*
 * Implements DepositDao on a RoomDatabase. The constructor builds every insertion, deletion and
 * update adapter and every shared delete statement once, and the public methods reuse them, each
 * write running inside its own transaction. The member lookup returns LiveData whose callable
 * rebuilds a Deposit with its DepositItem rows each time an observed table changes. Reading takes
 * two queries inside one transaction: first the Deposit rows, then a batched item query keyed by
 * the member values collected from them, whose rows are grouped back per member. Every method here
 * except the lookup first asserts that it is not running inside a suspending transaction.
 */
package com.alvetec.rdcframework.model;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.strings.StringUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DepositDao_Impl extends DepositDao {
  // Database that every adapter, statement and query below runs against.
  private final RoomDatabase __db;

  // Each adapter supplies its SQL once and binds one DepositBase per execution, so the compiled
  // statement is reused across calls.
  private final EntityInsertionAdapter<DepositBase> __insertionAdapterOfDepositBase;

  private final EntityDeletionOrUpdateAdapter<DepositBase> __deletionAdapterOfDepositBase;

  private final EntityDeletionOrUpdateAdapter<DepositBase> __updateAdapterOfDepositBase;

  private final SharedSQLiteStatement __preparedStmtOfDeleteDepositByMember;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DepositDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDepositBase = new EntityInsertionAdapter<DepositBase>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return StringUtil2.decodeStringSecure("16389");
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final DepositBase value) {
        // Positions 1 to 6 take member, depositId, actionId, actionDescription, memo and notes;
        // the four nullable text fields bind SQL NULL when they are absent, while member and
        // depositId are bound directly.
        stmt.bindString(1, value.getMember());
        stmt.bindLong(2, value.getDepositId());
        if (value.getActionId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getActionId());
        }
        if (value.getActionDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getActionDescription());
        }
        if (value.getMemo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMemo());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNotes());
        }
      }
    };
    this.__deletionAdapterOfDepositBase = new EntityDeletionOrUpdateAdapter<DepositBase>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return StringUtil2.decodeStringSecure("16811");
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final DepositBase value) {
        // Only position 1 is bound, with the member value, so the deletion statement receives
        // nothing else from the deposit.
        stmt.bindString(1, value.getMember());
      }
    };
    this.__updateAdapterOfDepositBase = new EntityDeletionOrUpdateAdapter<DepositBase>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return StringUtil2.decodeStringSecure("16404");
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final DepositBase value) {
        // Positions 1 to 6 repeat the insertion binding; position 7 binds member again, so the
        // statement's seventh placeholder gets the same value as its first.
        stmt.bindString(1, value.getMember());
        stmt.bindLong(2, value.getDepositId());
        if (value.getActionId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getActionId());
        }
        if (value.getActionDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getActionDescription());
        }
        if (value.getMemo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMemo());
        }
        if (value.getNotes() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNotes());
        }
        stmt.bindString(7, value.getMember());
      }
    };
    // Shared statements are compiled once and handed out through acquire and release, so repeated
    // deletes do not prepare new SQL each time.
    this.__preparedStmtOfDeleteDepositByMember = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = StringUtil2.decodeStringSecure("16800");
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = StringUtil2.decodeStringSecure("16522");
        return _query;
      }
    };
  }

  // Fills each list in _map with the DepositItem rows whose key column equals that map key; keys
  // with no matching rows keep their empty list.
  private void __fetchRelationshipDepositItemAscomAlvetecRdcframeworkModelDepositItem(
      @NonNull final ArrayMap<String, ArrayList<DepositItem>> _map) {
    final Set<String> __mapKeys = _map.keySet();
    // With no keys there is nothing to look up, so no query is built.
    if (__mapKeys.isEmpty()) {
      return;
    }
    // SQLite limits how many parameters one statement may bind, and 999 is a common limit, so
    // larger maps are split by RelationUtil into smaller maps that are each passed back into this
    // method; 1500 keys, for example, are never bound in one query.
    if (_map.size() > 999) {
      RelationUtil.recursiveFetchArrayMap(_map, true, (map) -> {
        __fetchRelationshipDepositItemAscomAlvetecRdcframeworkModelDepositItem(map);
        return Unit.INSTANCE;
      });
      return;
    }
    // Query text is a fixed prefix, one placeholder per key and a closing parenthesis; with 3 keys
    // the tail reads ?,?,? followed by ).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(StringUtil2.decodeStringSecure("16571"));
    final int _inputSize = __mapKeys.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The argument count equals the key count, so every placeholder gets exactly one bound key.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's iteration order starting at position 1, which matches the
    // placeholders appended above.
    for (String _item : __mapKeys) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, StringUtil2.decodeStringSecure("16572"));
      // If the key column is missing from the result, the method returns early and adds no items
      // at all.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Column positions are fixed, so they rely on the query returning its 17 columns in exactly
      // this order; any other order would put values into the wrong fields.
      final int _cursorIndexOfMember = 0;
      final int _cursorIndexOfItemId = 1;
      final int _cursorIndexOfMicrAuxOnUs = 2;
      final int _cursorIndexOfMicrRouting = 3;
      final int _cursorIndexOfMicrField4 = 4;
      final int _cursorIndexOfMicrAccount = 5;
      final int _cursorIndexOfMicrTrancode = 6;
      final int _cursorIndexOfAmount = 7;
      final int _cursorIndexOfAmountExceptionPercent = 8;
      final int _cursorIndexOfFrontHash = 9;
      final int _cursorIndexOfBackHash = 10;
      final int _cursorIndexOfWidthFront = 11;
      final int _cursorIndexOfHeightFront = 12;
      final int _cursorIndexOfWidthBack = 13;
      final int _cursorIndexOfHeightBack = 14;
      final int _cursorIndexOfResultsFront = 15;
      final int _cursorIndexOfResultsBack = 16;
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_itemKeyIndex);
        final ArrayList<DepositItem> _tmpRelation = _map.get(_tmpKey);
        // Rows whose key has no entry in the map are skipped.
        if (_tmpRelation != null) {
          final DepositItem _item_1;
          final String _tmpMember;
          _tmpMember = _cursor.getString(_cursorIndexOfMember);
          final long _tmpItemId;
          _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
          final double _tmpAmount;
          _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
          final double _tmpAmountExceptionPercent;
          _tmpAmountExceptionPercent = _cursor.getDouble(_cursorIndexOfAmountExceptionPercent);
          // The constructor takes member, id, amount and exception percent; every other field is
          // set afterwards through its setter.
          _item_1 = new DepositItem(_tmpMember,_tmpItemId,_tmpAmount,_tmpAmountExceptionPercent);
          final String _tmpMicrAuxOnUs;
          // The five MICR text columns may be NULL and map to null, while the hash and results
          // columns below are read with getString without a NULL check.
          if (_cursor.isNull(_cursorIndexOfMicrAuxOnUs)) {
            _tmpMicrAuxOnUs = null;
          } else {
            _tmpMicrAuxOnUs = _cursor.getString(_cursorIndexOfMicrAuxOnUs);
          }
          _item_1.setMicrAuxOnUs(_tmpMicrAuxOnUs);
          final String _tmpMicrRouting;
          if (_cursor.isNull(_cursorIndexOfMicrRouting)) {
            _tmpMicrRouting = null;
          } else {
            _tmpMicrRouting = _cursor.getString(_cursorIndexOfMicrRouting);
          }
          _item_1.setMicrRouting(_tmpMicrRouting);
          final String _tmpMicrField4;
          if (_cursor.isNull(_cursorIndexOfMicrField4)) {
            _tmpMicrField4 = null;
          } else {
            _tmpMicrField4 = _cursor.getString(_cursorIndexOfMicrField4);
          }
          _item_1.setMicrField4(_tmpMicrField4);
          final String _tmpMicrAccount;
          if (_cursor.isNull(_cursorIndexOfMicrAccount)) {
            _tmpMicrAccount = null;
          } else {
            _tmpMicrAccount = _cursor.getString(_cursorIndexOfMicrAccount);
          }
          _item_1.setMicrAccount(_tmpMicrAccount);
          final String _tmpMicrTrancode;
          if (_cursor.isNull(_cursorIndexOfMicrTrancode)) {
            _tmpMicrTrancode = null;
          } else {
            _tmpMicrTrancode = _cursor.getString(_cursorIndexOfMicrTrancode);
          }
          _item_1.setMicrTrancode(_tmpMicrTrancode);
          final String _tmpFrontHash;
          _tmpFrontHash = _cursor.getString(_cursorIndexOfFrontHash);
          _item_1.setFrontHash(_tmpFrontHash);
          final String _tmpBackHash;
          _tmpBackHash = _cursor.getString(_cursorIndexOfBackHash);
          _item_1.setBackHash(_tmpBackHash);
          final int _tmpWidthFront;
          _tmpWidthFront = _cursor.getInt(_cursorIndexOfWidthFront);
          _item_1.setWidthFront(_tmpWidthFront);
          final int _tmpHeightFront;
          _tmpHeightFront = _cursor.getInt(_cursorIndexOfHeightFront);
          _item_1.setHeightFront(_tmpHeightFront);
          final int _tmpWidthBack;
          _tmpWidthBack = _cursor.getInt(_cursorIndexOfWidthBack);
          _item_1.setWidthBack(_tmpWidthBack);
          final int _tmpHeightBack;
          _tmpHeightBack = _cursor.getInt(_cursorIndexOfHeightBack);
          _item_1.setHeightBack(_tmpHeightBack);
          final String _tmpResultsFront;
          _tmpResultsFront = _cursor.getString(_cursorIndexOfResultsFront);
          // The stored results text is turned back into its object form by
          // ResultsConverters.fromString, once for the front side and once for the back side.
          _item_1.setResultsFront(ResultsConverters.INSTANCE.fromString(_tmpResultsFront));
          final String _tmpResultsBack;
          _tmpResultsBack = _cursor.getString(_cursorIndexOfResultsBack);
          _item_1.setResultsBack(ResultsConverters.INSTANCE.fromString(_tmpResultsBack));
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closed in finally, so the cursor is released even when reading a row throws.
      _cursor.close();
    }
  }

  @Override
  public void insert(final DepositBase deposit) {
    // Room's check that no suspending transaction is active on this thread before a blocking one
    // is started.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // insert back.
      __insertionAdapterOfDepositBase.insert(deposit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DepositBase... deposits) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per deposit inside this single transaction, so a
      // failure rolls back every listed row; an empty argument list commits with no change.
      __deletionAdapterOfDepositBase.handleMultiple(deposits);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DepositBase deposit) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds all seven positions from this one deposit and executes the update statement
      // once.
      __updateAdapterOfDepositBase.handle(deposit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDepositByMember(final String member) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction starts, and the outer finally
    // hands it back for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDepositByMember.acquire();
    _stmt.bindString(1, member);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteDepositByMember.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Nothing is bound here, so the statement runs exactly as prepared, with no per-call values.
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
  public LiveData<Deposit> getDepositByMember(final String member) {
    final String _sql = "SELECT * FROM Deposit WHERE member = ?";
    // The statement is bound once here and reused by every re-run of the callable below, so member
    // stays fixed for the life of the returned LiveData.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, member);
    // Two table names are observed, so a change to either one re-runs the callable; the true flag
    // marks that computation as transactional.
    return __db.getInvalidationTracker().createLiveData(new String[]{StringUtil2.decodeStringSecure("16573"),"Deposit"}, true, new Callable<Deposit>() {
      @Override
      @Nullable
      public Deposit call() throws Exception {
        // One transaction spans both queries, so the item lists come from the same database state
        // as the Deposit row.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfMember = CursorUtil.getColumnIndexOrThrow(_cursor, "member");
            final int _cursorIndexOfDepositId = CursorUtil.getColumnIndexOrThrow(_cursor, StringUtil2.decodeStringSecure("16435"));
            final int _cursorIndexOfActionId = CursorUtil.getColumnIndexOrThrow(_cursor, "actionId");
            final int _cursorIndexOfActionDescription = CursorUtil.getColumnIndexOrThrow(_cursor, StringUtil2.decodeStringSecure("16436"));
            final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
            final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, StringUtil2.decodeStringSecure("16437"));
            final ArrayMap<String, ArrayList<DepositItem>> _collectionItems = new ArrayMap<String, ArrayList<DepositItem>>();
            // First pass: each distinct non-null member value gets an empty list, e.g. two rows
            // for member A still yield only {A=[]} before the items are fetched.
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              if (_cursor.isNull(_cursorIndexOfMember)) {
                _tmpKey = null;
              } else {
                _tmpKey = _cursor.getString(_cursorIndexOfMember);
              }
              if (_tmpKey != null) {
                if (!_collectionItems.containsKey(_tmpKey)) {
                  _collectionItems.put(_tmpKey, new ArrayList<DepositItem>());
                }
              }
            }
            // Rewinds to before the first row so the cursor can be read again after the item
            // lookup.
            _cursor.moveToPosition(-1);
            __fetchRelationshipDepositItemAscomAlvetecRdcframeworkModelDepositItem(_collectionItems);
            final Deposit _result;
            // Only the first row becomes the result; with no rows the LiveData value is null.
            if (_cursor.moveToFirst()) {
              final DepositBase _tmpDeposit;
              // When all six columns are NULL the deposit part stays null, but the item list is
              // still attached.
              if (!(_cursor.isNull(_cursorIndexOfMember) && _cursor.isNull(_cursorIndexOfDepositId) && _cursor.isNull(_cursorIndexOfActionId) && _cursor.isNull(_cursorIndexOfActionDescription) && _cursor.isNull(_cursorIndexOfMemo) && _cursor.isNull(_cursorIndexOfNotes))) {
                final String _tmpMember;
                _tmpMember = _cursor.getString(_cursorIndexOfMember);
                final long _tmpDepositId;
                _tmpDepositId = _cursor.getLong(_cursorIndexOfDepositId);
                final String _tmpActionId;
                if (_cursor.isNull(_cursorIndexOfActionId)) {
                  _tmpActionId = null;
                } else {
                  _tmpActionId = _cursor.getString(_cursorIndexOfActionId);
                }
                final String _tmpActionDescription;
                if (_cursor.isNull(_cursorIndexOfActionDescription)) {
                  _tmpActionDescription = null;
                } else {
                  _tmpActionDescription = _cursor.getString(_cursorIndexOfActionDescription);
                }
                final String _tmpMemo;
                if (_cursor.isNull(_cursorIndexOfMemo)) {
                  _tmpMemo = null;
                } else {
                  _tmpMemo = _cursor.getString(_cursorIndexOfMemo);
                }
                final String _tmpNotes;
                if (_cursor.isNull(_cursorIndexOfNotes)) {
                  _tmpNotes = null;
                } else {
                  _tmpNotes = _cursor.getString(_cursorIndexOfNotes);
                }
                _tmpDeposit = new DepositBase(_tmpMember,_tmpDepositId,_tmpActionId,_tmpActionDescription,_tmpMemo,_tmpNotes);
              } else {
                _tmpDeposit = null;
              }
              final ArrayList<DepositItem> _tmpItemsCollection;
              final String _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfMember)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getString(_cursorIndexOfMember);
              }
              // A null member never entered the lookup map, so it gets a fresh empty list instead.
              if (_tmpKey_1 != null) {
                _tmpItemsCollection = _collectionItems.get(_tmpKey_1);
              } else {
                _tmpItemsCollection = new ArrayList<DepositItem>();
              }
              _result = new Deposit();
              _result.setDeposit(_tmpDeposit);
              _result.setItems(_tmpItemsCollection);
            } else {
              _result = null;
            }
            // Marking success commits the transaction; if any step throws, the transaction ends
            // without this call and the exception propagates to the caller.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The bound statement is released only when this callable is garbage collected, because
      // every re-run of the query needs it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reports no type converters to the database; ResultsConverters is called directly through its
  // INSTANCE instead.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
