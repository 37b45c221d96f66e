/*
 * Stores and reads deposit items and their scanned images for Room, keyed everywhere by the pair
 * member and itemId. Writes go through three kinds of helper: insertion adapters for whole rows,
 * delete and update adapters for items, and shared prepared statements for column-level updates.
 * Every write runs inside a database transaction. Item reads come back as LiveData, which the
 * invalidation tracker re-runs whenever the DepositItem table changes, while image reads are
 * synchronous one-row blob lookups. Four composite methods run the superclass body inside one
 * outer transaction, so the several writes it makes commit or roll back together.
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

/**
 * Concrete DAO whose every member works through the one RoomDatabase handed to the constructor;
 * the adapters and shared statements are built once and reused for the object's lifetime.
 */
@SuppressWarnings("unchecked")
public final class DepositItemDao_Impl extends DepositItemDao {
  /**
   * Database used by all methods for transactions, queries and invalidation tracking; it is never
   * reassigned after construction.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole DepositItem rows. Its statement text comes from StringDecoder, so the bind
   * positions 1 to 17 in its bind method must match the placeholder order of that text.
   */
  private final EntityInsertionAdapter<DepositItem> __insertionAdapterOfDepositItem;

  /**
   * Writes DepositImage rows with INSERT OR REPLACE, so an insert that hits a uniqueness conflict
   * replaces the existing row instead of failing.
   */
  private final EntityInsertionAdapter<DepositImage> __insertionAdapterOfDepositImage;

  /**
   * Deletes items using only the two key values, member and itemId; no other item field is read.
   */
  private final EntityDeletionOrUpdateAdapter<DepositItem> __deletionAdapterOfDepositItem;

  /**
   * Rewrites every column of an existing item, matching it by member and itemId; its UPDATE OR
   * ABORT aborts the statement on a constraint violation.
   */
  private final EntityDeletionOrUpdateAdapter<DepositItem> __updateAdapterOfDepositItem;

  /**
   * Each SharedSQLiteStatement below is acquired, bound, executed and released per call; acquire
   * and release must always be paired or the shared statement is not handed back.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFrontResults;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBackResults;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFrontImageInfoForItem;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFrontImagesForItem;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBackImageInfoForItem;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBackImagesForItem;

  private final SharedSQLiteStatement __preparedStmtOfClearItem;

  private final SharedSQLiteStatement __preparedStmtOfClearImagesForItem;

  /**
   * Only builds the adapters and statement holders; no SQL is executed here, it runs when the DAO
   * methods use them.
   */
  public DepositItemDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDepositItem = new EntityInsertionAdapter<DepositItem>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DepositItem value) {
        // Member, amounts, hashes, sizes and results are bound without a null check, unlike the
        // five MICR strings, so they are expected to be present on every item.
        statement.bindString(1, value.getMember());
        statement.bindLong(2, value.getItemId());
        // A null MICR field becomes SQL NULL; the same pattern repeats for positions 4 to 7.
        if (value.getMicrAuxOnUs() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getMicrAuxOnUs());
        }
        if (value.getMicrRouting() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getMicrRouting());
        }
        if (value.getMicrField4() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getMicrField4());
        }
        if (value.getMicrAccount() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getMicrAccount());
        }
        if (value.getMicrTrancode() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getMicrTrancode());
        }
        // Both amounts go in as doubles and the four image sizes as longs, which widens the int
        // getters.
        statement.bindDouble(8, value.getAmount());
        statement.bindDouble(9, value.getAmountCAR());
        statement.bindString(10, value.getFrontHash());
        statement.bindString(11, value.getBackHash());
        statement.bindLong(12, value.getWidthFront());
        statement.bindLong(13, value.getHeightFront());
        statement.bindLong(14, value.getWidthBack());
        statement.bindLong(15, value.getHeightBack());
        // ResultsConverters turns each results list into one string for columns 16 and 17;
        // selectItemsForDeposit turns it back with fromString, so the two directions must stay
        // matched.
        final ResultsConverters _tmp = ResultsConverters.INSTANCE;
        final String _tmp_1 = _tmp.fromArrayList(value.getResultsFront());
        statement.bindString(16, _tmp_1);
        final String _tmp_2 = _tmp.fromArrayList(value.getResultsBack());
        statement.bindString(17, _tmp_2);
      }

      @Override
      @NonNull
      protected String createQuery() {
        // The insert text is supplied by StringDecoder rather than written inline; its 17
        // placeholders are filled by bind above.
        return StringDecoder.decodeStringSecure("17769");
      }
    };
    this.__insertionAdapterOfDepositImage = new EntityInsertionAdapter<DepositImage>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DepositImage value) {
        // Positions 1 and 2 carry the key; positions 3 to 6 carry the four image blobs in the
        // column order of the SQL below.
        statement.bindString(1, value.getMember());
        statement.bindLong(2, value.getItemId());
        // Any of the four images may be absent; a null array is stored as SQL NULL rather than an
        // empty blob.
        if (value.getImageFront() == null) {
          statement.bindNull(3);
        } else {
          statement.bindBlob(3, value.getImageFront());
        }
        if (value.getImageFrontColor() == null) {
          statement.bindNull(4);
        } else {
          statement.bindBlob(4, value.getImageFrontColor());
        }
        if (value.getImageBack() == null) {
          statement.bindNull(5);
        } else {
          statement.bindBlob(5, value.getImageBack());
        }
        if (value.getImageBackColor() == null) {
          statement.bindNull(6);
        } else {
          statement.bindBlob(6, value.getImageBackColor());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `DepositImage` (`member`,`itemId`,`imageFront`,`imageFrontColor`,`imageBack`,`imageBackColor`) VALUES (?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfDepositItem = new EntityDeletionOrUpdateAdapter<DepositItem>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DepositItem value) {
        // Only the key is bound, so deletion matches on member and itemId alone, whatever the
        // other fields of the passed item hold.
        statement.bindString(1, value.getMember());
        statement.bindLong(2, value.getItemId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // Delete text comes from StringDecoder; it takes exactly the two key bindings above.
        return StringDecoder.decodeStringSecure("17845");
      }
    };
    this.__updateAdapterOfDepositItem = new EntityDeletionOrUpdateAdapter<DepositItem>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DepositItem value) {
        // Positions 1 to 17 fill the SET list in the same order as the insertion adapter;
        // positions 18 and 19 fill the WHERE clause.
        statement.bindString(1, value.getMember());
        statement.bindLong(2, value.getItemId());
        if (value.getMicrAuxOnUs() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getMicrAuxOnUs());
        }
        if (value.getMicrRouting() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getMicrRouting());
        }
        if (value.getMicrField4() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getMicrField4());
        }
        if (value.getMicrAccount() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getMicrAccount());
        }
        if (value.getMicrTrancode() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getMicrTrancode());
        }
        statement.bindDouble(8, value.getAmount());
        statement.bindDouble(9, value.getAmountCAR());
        statement.bindString(10, value.getFrontHash());
        statement.bindString(11, value.getBackHash());
        statement.bindLong(12, value.getWidthFront());
        statement.bindLong(13, value.getHeightFront());
        statement.bindLong(14, value.getWidthBack());
        statement.bindLong(15, value.getHeightBack());
        final ResultsConverters _tmp = ResultsConverters.INSTANCE;
        final String _tmp_1 = _tmp.fromArrayList(value.getResultsFront());
        statement.bindString(16, _tmp_1);
        final String _tmp_2 = _tmp.fromArrayList(value.getResultsBack());
        statement.bindString(17, _tmp_2);
        // The WHERE key is read from the same object as the new values, so an item with member "m"
        // and itemId 7 updates the row where member is "m" and itemId is 7, and writes those same
        // key values back.
        statement.bindString(18, value.getMember());
        statement.bindLong(19, value.getItemId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `DepositItem` SET `member` = ?,`itemId` = ?,`micrAuxOnUs` = ?,`micrRouting` = ?,`micrField4` = ?,`micrAccount` = ?,`micrTrancode` = ?,`amount` = ?,`amountCAR` = ?,`frontHash` = ?,`backHash` = ?,`widthFront` = ?,`heightFront` = ?,`widthBack` = ?,`heightBack` = ?,`resultsFront` = ?,`resultsBack` = ? WHERE `member` = ? AND `itemId` = ?";
      }
    };
    // The text of this and most shared statements below comes from StringDecoder; the methods that
    // acquire them define the binding order each one needs.
    this.__preparedStmtOfUpdateFrontResults = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return StringDecoder.decodeStringSecure("17948");
      }
    };
    this.__preparedStmtOfUpdateBackResults = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return StringDecoder.decodeStringSecure("18013");
      }
    };
    this.__preparedStmtOfUpdateFrontImageInfoForItem = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return StringDecoder.decodeStringSecure("18056");
      }
    };
    this.__preparedStmtOfUpdateFrontImagesForItem = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return StringDecoder.decodeStringSecure("18087");
      }
    };
    this.__preparedStmtOfUpdateBackImageInfoForItem = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return StringDecoder.decodeStringSecure("18119");
      }
    };
    this.__preparedStmtOfUpdateBackImagesForItem = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return StringDecoder.decodeStringSecure("17504");
      }
    };
    this.__preparedStmtOfClearItem = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return StringDecoder.decodeStringSecure("17521");
      }
    };
    this.__preparedStmtOfClearImagesForItem = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return StringDecoder.decodeStringSecure("17639");
      }
    };
  }

  /**
   * Returns an empty list, so this DAO needs no converter instances supplied through the database;
   * ResultsConverters is reached directly through its INSTANCE.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Fails fast if called inside a suspending transaction, then wraps the single insert in its own
   * transaction.
   */
  @Override
  public void insert(final DepositItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDepositItem.insert(item);
      // Marked successful only after the insert returns; if the insert throws, endTransaction in
      // the finally block rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertImage(final DepositImage image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDepositImage.insert(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the key-only delete once per item in the array; an empty array deletes
   * nothing but still opens and ends a transaction.
   */
  @Override
  public void delete(final DepositItem... item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDepositItem.handleMultiple(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Each item in the array is updated by its own key inside one transaction, so if one update
   * aborts, none of the array's updates are kept.
   */
  @Override
  public void update(final DepositItem... item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDepositItem.handleMultiple(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Binds ten values in a fixed order: amount, amountCAR, the five MICR strings, resultsFront,
   * then member and itemId last as the row key. resultsFront is taken as an already converted
   * string, not a list.
   */
  @Override
  public void updateFrontResults(final String member, final long itemId, final double amount,
      final double amountCAR, final String micrAuxOnUs, final String micrRouting,
      final String micrField4, final String micrAccount, final String micrTrancode,
      final String resultsFront) {
    __db.assertNotSuspendingTransaction();
    // The statement is released in the outer finally, so it goes back for reuse even when
    // execution or the transaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFrontResults.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, amount);
    _argIndex = 2;
    _stmt.bindDouble(_argIndex, amountCAR);
    _argIndex = 3;
    // Each MICR value may be null and is then stored as SQL NULL; positions 3 to 7 follow the same
    // rule.
    if (micrAuxOnUs == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, micrAuxOnUs);
    }
    _argIndex = 4;
    if (micrRouting == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, micrRouting);
    }
    _argIndex = 5;
    if (micrField4 == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, micrField4);
    }
    _argIndex = 6;
    if (micrAccount == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, micrAccount);
    }
    _argIndex = 7;
    if (micrTrancode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, micrTrancode);
    }
    _argIndex = 8;
    // resultsFront and member are bound with bindString without null checks, so callers pass
    // non-null strings here.
    _stmt.bindString(_argIndex, resultsFront);
    _argIndex = 9;
    _stmt.bindString(_argIndex, member);
    _argIndex = 10;
    _stmt.bindLong(_argIndex, itemId);
    // Binding happens before the transaction opens; the transaction is nested inside the try that
    // guarantees release.
    try {
      __db.beginTransaction();
      try {
        // The affected-row count is ignored, so a key with no matching row leaves the table
        // unchanged without any error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFrontResults.release(_stmt);
    }
  }

  /**
   * Binds resultsBack first, then the member and itemId key, and runs the update in its own
   * transaction.
   */
  @Override
  public void updateBackResults(final String member, final long itemId,
      final String resultsBack) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBackResults.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, resultsBack);
    _argIndex = 2;
    _stmt.bindString(_argIndex, member);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, itemId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateBackResults.release(_stmt);
    }
  }

  /**
   * Binds frontHash, the front width and height widened to long, and resultsFront, then the key in
   * positions 5 and 6.
   */
  @Override
  public void updateFrontImageInfoForItem(final String member, final long itemId,
      final String frontHash, final int widthFront, final int heightFront,
      final String resultsFront) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFrontImageInfoForItem.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, frontHash);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, widthFront);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, heightFront);
    _argIndex = 4;
    _stmt.bindString(_argIndex, resultsFront);
    _argIndex = 5;
    _stmt.bindString(_argIndex, member);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, itemId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFrontImageInfoForItem.release(_stmt);
    }
  }

  /**
   * Either blob may be null and is then stored as SQL NULL; the key follows in positions 3 and 4.
   */
  @Override
  public void updateFrontImagesForItem(final String member, final long itemId,
      final byte[] bwImage, final byte[] colorImage) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFrontImagesForItem.acquire();
    int _argIndex = 1;
    if (bwImage == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindBlob(_argIndex, bwImage);
    }
    _argIndex = 2;
    if (colorImage == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindBlob(_argIndex, colorImage);
    }
    _argIndex = 3;
    _stmt.bindString(_argIndex, member);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, itemId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFrontImagesForItem.release(_stmt);
    }
  }

  /**
   * Binds backHash and the back width and height, then the key in positions 4 and 5; unlike the
   * front variant, no results string is written here.
   */
  @Override
  public void updateBackImageInfoForItem(final String member, final long itemId,
      final String backHash, final int widthBack, final int heightBack) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBackImageInfoForItem.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, backHash);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, widthBack);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, heightBack);
    _argIndex = 4;
    _stmt.bindString(_argIndex, member);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, itemId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateBackImageInfoForItem.release(_stmt);
    }
  }

  /**
   * Same binding shape as updateFrontImagesForItem, but uses the back-image shared statement.
   */
  @Override
  public void updateBackImagesForItem(final String member, final long itemId,
      final byte[] bwImage, final byte[] colorImage) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBackImagesForItem.acquire();
    int _argIndex = 1;
    if (bwImage == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindBlob(_argIndex, bwImage);
    }
    _argIndex = 2;
    if (colorImage == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindBlob(_argIndex, colorImage);
    }
    _argIndex = 3;
    _stmt.bindString(_argIndex, member);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, itemId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateBackImagesForItem.release(_stmt);
    }
  }

  /**
   * Takes only the key; what the statement changes for that row is fixed by its decoded text.
   */
  @Override
  public void clearItem(final String member, final long itemId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearItem.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, member);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, itemId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearItem.release(_stmt);
    }
  }

  /**
   * Key-only statement like clearItem, but with its own shared statement, so the two can be run
   * one after the other within a single transaction.
   */
  @Override
  public void clearImagesForItem(final String member, final long itemId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearImagesForItem.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, member);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, itemId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearImagesForItem.release(_stmt);
    }
  }

  /**
   * Returns LiveData that re-runs the query whenever DepositItem is invalidated; the false flag
   * means each run does not happen inside a transaction.
   */
  @Override
  public LiveData<Double> amountItemsForDeposit(final String member) {
    final String _sql = StringDecoder.decodeStringSecure("18293");
    // This query holds one placeholder for member. Unlike the synchronous reads, the statement is
    // not released after a run, because the LiveData re-executes it on every invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, member);
    // Only DepositItem is observed, so writes to DepositImage alone do not make this value
    // refresh.
    return __db.getInvalidationTracker().createLiveData(new String[]{"DepositItem"}, false, new Callable<Double>() {
      @Override
      @Nullable
      public Double call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Double _result;
          // Reads the first column of the first row only; the result is null when the query yields
          // no row or when that column is NULL.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getDouble(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when the Callable is finalized, tying its lifetime to
      // the LiveData that holds it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same LiveData pattern as amountItemsForDeposit, but reads the first column as an int; null
   * again covers both no row and a NULL value.
   */
  @Override
  public LiveData<Integer> countItemsForDeposit(final String member) {
    final String _sql = StringDecoder.decodeStringSecure("18294");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, member);
    return __db.getInvalidationTracker().createLiveData(new String[]{"DepositItem"}, false, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * LiveData list of full items for one member; it re-queries on every DepositItem change and
   * builds new objects on each run.
   */
  @Override
  public LiveData<List<DepositItem>> selectItemsForDeposit(final String member) {
    final String _sql = StringDecoder.decodeStringSecure("18297");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, member);
    return __db.getInvalidationTracker().createLiveData(new String[]{"DepositItem"}, false, new Callable<List<DepositItem>>() {
      @Override
      @Nullable
      public List<DepositItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, so column order in the result set
          // does not matter; a missing column throws instead of returning partial items.
          final int _cursorIndexOfMember = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decodeStringSecure("17672"));
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
          final int _cursorIndexOfMicrAuxOnUs = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decodeStringSecure("17673"));
          final int _cursorIndexOfMicrRouting = CursorUtil.getColumnIndexOrThrow(_cursor, "micrRouting");
          final int _cursorIndexOfMicrField4 = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decodeStringSecure("17674"));
          final int _cursorIndexOfMicrAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "micrAccount");
          final int _cursorIndexOfMicrTrancode = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decodeStringSecure("17675"));
          final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
          final int _cursorIndexOfAmountCAR = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decodeStringSecure("17676"));
          final int _cursorIndexOfFrontHash = CursorUtil.getColumnIndexOrThrow(_cursor, "frontHash");
          final int _cursorIndexOfBackHash = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decodeStringSecure("17677"));
          final int _cursorIndexOfWidthFront = CursorUtil.getColumnIndexOrThrow(_cursor, "widthFront");
          final int _cursorIndexOfHeightFront = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decodeStringSecure("17678"));
          final int _cursorIndexOfWidthBack = CursorUtil.getColumnIndexOrThrow(_cursor, "widthBack");
          final int _cursorIndexOfHeightBack = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decodeStringSecure("17679"));
          final int _cursorIndexOfResultsFront = CursorUtil.getColumnIndexOrThrow(_cursor, "resultsFront");
          final int _cursorIndexOfResultsBack = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decodeStringSecure("17680"));
          // Presized to the row count; when the cursor has no rows the result is an empty list,
          // not null.
          final List<DepositItem> _result = new ArrayList<DepositItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DepositItem _item;
            final String _tmpMember;
            _tmpMember = _cursor.getString(_cursorIndexOfMember);
            final long _tmpItemId;
            _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
            final double _tmpAmount;
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            final double _tmpAmountCAR;
            _tmpAmountCAR = _cursor.getDouble(_cursorIndexOfAmountCAR);
            // The constructor takes member, itemId and both amounts; every other field is filled
            // through setters below.
            _item = new DepositItem(_tmpMember,_tmpItemId,_tmpAmount,_tmpAmountCAR);
            final String _tmpMicrAuxOnUs;
            // MICR columns may hold NULL and are passed on as null; the hash, size and results
            // columns are read directly without a null check.
            if (_cursor.isNull(_cursorIndexOfMicrAuxOnUs)) {
              _tmpMicrAuxOnUs = null;
            } else {
              _tmpMicrAuxOnUs = _cursor.getString(_cursorIndexOfMicrAuxOnUs);
            }
            _item.setMicrAuxOnUs(_tmpMicrAuxOnUs);
            final String _tmpMicrRouting;
            if (_cursor.isNull(_cursorIndexOfMicrRouting)) {
              _tmpMicrRouting = null;
            } else {
              _tmpMicrRouting = _cursor.getString(_cursorIndexOfMicrRouting);
            }
            _item.setMicrRouting(_tmpMicrRouting);
            final String _tmpMicrField4;
            if (_cursor.isNull(_cursorIndexOfMicrField4)) {
              _tmpMicrField4 = null;
            } else {
              _tmpMicrField4 = _cursor.getString(_cursorIndexOfMicrField4);
            }
            _item.setMicrField4(_tmpMicrField4);
            final String _tmpMicrAccount;
            if (_cursor.isNull(_cursorIndexOfMicrAccount)) {
              _tmpMicrAccount = null;
            } else {
              _tmpMicrAccount = _cursor.getString(_cursorIndexOfMicrAccount);
            }
            _item.setMicrAccount(_tmpMicrAccount);
            final String _tmpMicrTrancode;
            if (_cursor.isNull(_cursorIndexOfMicrTrancode)) {
              _tmpMicrTrancode = null;
            } else {
              _tmpMicrTrancode = _cursor.getString(_cursorIndexOfMicrTrancode);
            }
            _item.setMicrTrancode(_tmpMicrTrancode);
            final String _tmpFrontHash;
            _tmpFrontHash = _cursor.getString(_cursorIndexOfFrontHash);
            _item.setFrontHash(_tmpFrontHash);
            final String _tmpBackHash;
            _tmpBackHash = _cursor.getString(_cursorIndexOfBackHash);
            _item.setBackHash(_tmpBackHash);
            final int _tmpWidthFront;
            _tmpWidthFront = _cursor.getInt(_cursorIndexOfWidthFront);
            _item.setWidthFront(_tmpWidthFront);
            final int _tmpHeightFront;
            _tmpHeightFront = _cursor.getInt(_cursorIndexOfHeightFront);
            _item.setHeightFront(_tmpHeightFront);
            final int _tmpWidthBack;
            _tmpWidthBack = _cursor.getInt(_cursorIndexOfWidthBack);
            _item.setWidthBack(_tmpWidthBack);
            final int _tmpHeightBack;
            _tmpHeightBack = _cursor.getInt(_cursorIndexOfHeightBack);
            _item.setHeightBack(_tmpHeightBack);
            // Results strings go back to lists through the same converter used on writes; the one
            // INSTANCE is reused for the back results.
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfResultsFront);
            final ResultsConverters _tmp_1 = ResultsConverters.INSTANCE;
            _item.setResultsFront(_tmp_1.fromString(_tmp));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfResultsBack);
            _item.setResultsBack(_tmp_1.fromString(_tmp_2));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Synchronous read of the front image blob for one key; the result is null both when no row
   * matches and when the column is NULL.
   */
  @Override
  public byte[] selectFrontImageForItem(final String member, final long itemId) {
    final String _sql = "SELECT imageFront FROM DepositImage WHERE member = ? AND itemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, member);
    _argIndex = 2;
    _statement.bindLong(_argIndex, itemId);
    // The check comes after binding but before any database access, so a disallowed call still
    // fails before querying.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final byte[] _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getBlob(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released together with the cursor because, unlike the LiveData queries, nothing keeps
      // using this statement after the call.
      _statement.release();
    }
  }

  /**
   * Same lookup as selectFrontImageForItem, with the query text supplied by StringDecoder; it
   * binds member then itemId.
   */
  @Override
  public byte[] selectFrontImageColorForItem(final String member, final long itemId) {
    final String _sql = StringDecoder.decodeStringSecure("18296");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, member);
    _argIndex = 2;
    _statement.bindLong(_argIndex, itemId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final byte[] _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getBlob(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Back-image counterpart of selectFrontImageForItem, with the same null-on-missing rule.
   */
  @Override
  public byte[] selectBackImageForItem(final String member, final long itemId) {
    final String _sql = "SELECT imageBack FROM DepositImage WHERE member = ? AND itemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, member);
    _argIndex = 2;
    _statement.bindLong(_argIndex, itemId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final byte[] _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getBlob(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Back color counterpart, with the query text from StringDecoder and the same two bindings.
   */
  @Override
  public byte[] selectBackImageColorForItem(final String member, final long itemId) {
    final String _sql = StringDecoder.decodeStringSecure("18295");
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, member);
    _argIndex = 2;
    _statement.bindLong(_argIndex, itemId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final byte[] _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getBlob(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the superclass body in one outer transaction; the transactions the inner write methods
   * open nest inside it, so a failure in any step rolls back every write of the call.
   */
  @Override
  public void insertDepositItemImage(final String member, final long itemId) {
    // No assertNotSuspendingTransaction call comes before this transaction; the inner write
    // methods still make that check when the superclass calls them.
    __db.beginTransaction();
    try {
      super.insertDepositItemImage(member, itemId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the superclass front-image update, which receives both blobs, the hash, the size and the
   * results string, so all of them are committed or rolled back as one unit.
   */
  @Override
  public void updateFrontImageDataForItem(final String member, final long itemId,
      final byte[] bwImage, final byte[] colorImage, final String frontHash,
      final int widthFront, final int heightFront, final String resultsFront) {
    __db.beginTransaction();
    try {
      super.updateFrontImageDataForItem(member, itemId, bwImage, colorImage, frontHash, widthFront, heightFront, resultsFront);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Back-image counterpart: the blobs, hash and size passed on to the superclass are written in
   * one transaction.
   */
  @Override
  public void updateBackImageDataForItem(final String member, final long itemId,
      final byte[] bwImage, final byte[] colorImage, final String backHash, final int widthBack,
      final int heightBack) {
    __db.beginTransaction();
    try {
      super.updateBackImageDataForItem(member, itemId, bwImage, colorImage, backHash, widthBack, heightBack);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the superclass reset for one key in a single transaction, so the item can never be left
   * part-way through the reset after a failure.
   */
  @Override
  public void resetDepositItem(final String member, final long itemId) {
    __db.beginTransaction();
    try {
      super.resetDepositItem(member, itemId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
