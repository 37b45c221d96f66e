/*
 * A Room database implementation for the deposit model. createOpenHelper wires a RoomOpenHelper
 * delegate whose methods the open helper calls as the file is opened: createAllTables and onCreate
 * for a new file, onPreMigrate and onPostMigrate around migrations, onValidateSchema to compare
 * the live schema with the expected one, and onOpen last. clearAllTables empties the tables inside
 * one transaction. The three DAO getters lazily build one DAO each, bound to this database and
 * reused afterwards. The RoomDatabase fields mDatabase and mCallbacks are the state shared with
 * the base class.
 */
package com.alvetec.rdcframework.model;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.strings.StringDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RDCDatabase_Impl extends RDCDatabase {
  // Cached DAO instance, written at most once under the lock in depositDao; volatile so the
  // unlocked null check there sees a fully built object.
  private volatile DepositDao _depositDao;

  private volatile DepositHistoryDao _depositHistoryDao;

  private volatile DepositItemDao _depositItemDao;

  // Deletes every row from the tables but keeps the schema, then reclaims file space when that is
  // possible.
  @Override
  public void clearAllTables() {
    // The statement fetched here is not run until after the transaction ends, in the finally
    // block.
    String s= StringDecoder.decodeStringSecure("16906");
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // the deletes and VACUUM below block.
    super.assertNotMainThread();
    SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Postpones foreign key checks until commit, so the DELETE statements can run in any order
      // as long as no dangling references remain when the transaction commits.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL(StringDecoder.decodeStringSecure("16907"));
      _db.execSQL("DELETE FROM `DepositItem`");
      _db.execSQL(StringDecoder.decodeStringSecure("16908"));
      _db.execSQL("DELETE FROM `DepositHistory`");
      // Without this mark, endTransaction would roll back every DELETE above.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The statement is run as a query and its cursor is closed at once, so its result rows are
      // discarded.
      _db.query(s).close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller still holds
      // an outer transaction that endTransaction did not close.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty, so the tracker watches only the tables named in the constructor, with
    // no shadow-table or view mappings.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers registered on the tracker get change notifications only for these four table
    // names.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, StringDecoder.decodeStringSecure("16909"), "DepositItem", StringDecoder.decodeStringSecure("16910"), "DepositHistory");
  }

  // Builds the low-level SQLite helper whose callback is the RoomOpenHelper below, so every open
  // of the database file passes through the create, migrate and validate steps of that delegate.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The int given to the Delegate is the schema version that RoomOpenHelper compares against the
    // file's version to decide between create and migrate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(20240401) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Deposit is keyed by member alone, so at most one Deposit row exists per member.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Deposit` (`member` TEXT NOT NULL, `depositId` INTEGER NOT NULL, `actionId` TEXT, `actionDescription` TEXT, `memo` TEXT, `notes` TEXT, PRIMARY KEY(`member`))");
        db.execSQL(StringDecoder.decodeStringSecure("17009"));
        // DepositImage shares DepositItem's two-column key, and ON DELETE CASCADE removes an
        // item's images when that item is deleted, provided foreign keys are enabled as onOpen
        // does.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DepositImage` (`member` TEXT NOT NULL, `itemId` INTEGER NOT NULL, `imageFront` BLOB, `imageFrontColor` BLOB, `imageBack` BLOB, `imageBackColor` BLOB, PRIMARY KEY(`member`, `itemId`), FOREIGN KEY(`member`, `itemId`) REFERENCES `DepositItem`(`member`, `itemId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL(StringDecoder.decodeStringSecure("17010"));
        // Room's bookkeeping table, where the identity hash is kept so later opens can detect a
        // schema that does not match.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL(StringDecoder.decodeStringSecure("17011"));
      }

      // Called for a destructive migration: it drops the tables and then lets each registered
      // callback react through onDestructiveMigration.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Deposit`");
        db.execSQL(StringDecoder.decodeStringSecure("17012"));
        db.execSQL("DROP TABLE IF EXISTS `DepositImage`");
        db.execSQL(StringDecoder.decodeStringSecure("17013"));
        // mCallbacks is copied to a local first, so the null check and the loop both use the same
        // list.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs only when the database file is first created, after createAllTables, and forwards the
      // event to any registered callbacks.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Publishes the open connection to RoomDatabase before any callback runs, so callbacks and
        // DAOs can use it.
        mDatabase = db;
        // SQLite turns foreign key enforcement off by default on each connection, so without this
        // the CASCADE rules declared in the schema would not fire.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the invalidation tracker on this connection so that later writes to the observed
        // tables reach its observers.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Drops FTS sync triggers before migrations run; the tracker setup recreates whatever it
      // needs on open.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Builds the expected TableInfo for each table and compares it with what TableInfo.read
      // finds in the file. The four tables are checked in a fixed order, Deposit, DepositItem,
      // DepositImage, DepositHistory, and the first mismatch returns a failed result whose message
      // holds the expected and found descriptions.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The initial capacity of each column map equals the number of columns put into it, six
        // here.
        final HashMap<String, TableInfo.Column> _columnsDeposit = new HashMap<String, TableInfo.Column>(6);
        String s= StringDecoder.decodeStringSecure("17014");
        String s1= StringDecoder.decodeStringSecure("17015");
        // Column arguments are name, affinity, not-null, primary key position and default value. A
        // position of 0 means the column is not in the key, and 1, 2 give its order inside a
        // composite key.
        _columnsDeposit.put(s1, new TableInfo.Column(s, "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        String s2= StringDecoder.decodeStringSecure("17016");
        _columnsDeposit.put("depositId", new TableInfo.Column("depositId", s2, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s3= StringDecoder.decodeStringSecure("17017");
        _columnsDeposit.put(StringDecoder.decodeStringSecure("17018"), new TableInfo.Column(s3, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s4= StringDecoder.decodeStringSecure("17019");
        _columnsDeposit.put("actionDescription", new TableInfo.Column("actionDescription", s4, false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s5= StringDecoder.decodeStringSecure("17020");
        String s6= StringDecoder.decodeStringSecure("17021");
        _columnsDeposit.put(s6, new TableInfo.Column(s5, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s7= StringDecoder.decodeStringSecure("17022");
        _columnsDeposit.put("notes", new TableInfo.Column("notes", s7, false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys and no indices are expected on this table, so any present in the file
        // count as a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeposit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeposit = new HashSet<TableInfo.Index>(0);
        String s8= StringDecoder.decodeStringSecure("17023");
        final TableInfo _infoDeposit = new TableInfo(s8, _columnsDeposit, _foreignKeysDeposit, _indicesDeposit);
        // s8 names both the expected table and the table read from the file, so the two always
        // describe the same table.
        final TableInfo _existingDeposit = TableInfo.read(db, s8);
        // TableInfo equality compares the column maps, foreign keys and indices, so a changed
        // column type, nullability or key position makes validation fail.
        if (!_infoDeposit.equals(_existingDeposit)) {
          String s9= StringDecoder.decodeStringSecure("17024")+_infoDeposit+"\n"
                  + " Found:\n" + _existingDeposit;
          return new RoomOpenHelper.ValidationResult(false, s9);
        }
        // s1 is reused as the map key for the first column of every table, so changing it affects
        // all four column maps at once.
        final HashMap<String, TableInfo.Column> _columnsDepositItem = new HashMap<String, TableInfo.Column>(17);
        String s9= StringDecoder.decodeStringSecure("17025");
        _columnsDepositItem.put(s1, new TableInfo.Column("member", s9, true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        String s10= StringDecoder.decodeStringSecure("17026");
        // A position of 2 makes itemId the second column of the composite key after the position-1
        // column, matching PRIMARY KEY(`member`, `itemId`) in the DepositImage DDL.
        _columnsDepositItem.put("itemId", new TableInfo.Column("itemId", s10, true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        String s11= StringDecoder.decodeStringSecure("17027");
        _columnsDepositItem.put(StringDecoder.decodeStringSecure("17028"), new TableInfo.Column(s11, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s12= StringDecoder.decodeStringSecure("17029");
        _columnsDepositItem.put("micrRouting", new TableInfo.Column("micrRouting", s12, false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s13= StringDecoder.decodeStringSecure("17030");
        _columnsDepositItem.put(StringDecoder.decodeStringSecure("17031"), new TableInfo.Column(s13, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s14= StringDecoder.decodeStringSecure("17032");
        _columnsDepositItem.put("micrAccount", new TableInfo.Column("micrAccount", s14, false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s15= StringDecoder.decodeStringSecure("17033");
        _columnsDepositItem.put(StringDecoder.decodeStringSecure("17034"), new TableInfo.Column(s15, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s16= StringDecoder.decodeStringSecure("17035");
        _columnsDepositItem.put("amount", new TableInfo.Column("amount", s16, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s17= StringDecoder.decodeStringSecure("17036");
        _columnsDepositItem.put(StringDecoder.decodeStringSecure("17037"), new TableInfo.Column(s17, "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s18= StringDecoder.decodeStringSecure("17038");
        _columnsDepositItem.put("frontHash", new TableInfo.Column("frontHash", s18, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s19= StringDecoder.decodeStringSecure("17039");
        _columnsDepositItem.put(StringDecoder.decodeStringSecure("17040"), new TableInfo.Column(s19, "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s20= StringDecoder.decodeStringSecure("17041");
        _columnsDepositItem.put("widthFront", new TableInfo.Column("widthFront", s20, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s21= StringDecoder.decodeStringSecure("17042");
        _columnsDepositItem.put(StringDecoder.decodeStringSecure("17043"), new TableInfo.Column(s21, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s22= StringDecoder.decodeStringSecure("17044");
        _columnsDepositItem.put("widthBack", new TableInfo.Column("widthBack", s22, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s23= StringDecoder.decodeStringSecure("17045");
        _columnsDepositItem.put(StringDecoder.decodeStringSecure("17046"), new TableInfo.Column(s23, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s24= StringDecoder.decodeStringSecure("17047");
        _columnsDepositItem.put("resultsFront", new TableInfo.Column("resultsFront", s24, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s25= StringDecoder.decodeStringSecure("17048");
        _columnsDepositItem.put(StringDecoder.decodeStringSecure("17049"), new TableInfo.Column(s25, "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDepositItem = new HashSet<TableInfo.ForeignKey>(1);
        String s26= StringDecoder.decodeStringSecure("17050");
        // ForeignKey arguments are referenced table, ON DELETE action, ON UPDATE action, local
        // columns and referenced columns. Here ON UPDATE is NO ACTION, and the single local column
        // maps to the same-named column of Deposit.
        _foreignKeysDepositItem.add(new TableInfo.ForeignKey("Deposit", s26, "NO ACTION", Arrays.asList(s1), Arrays.asList(s1)));
        final HashSet<TableInfo.Index> _indicesDepositItem = new HashSet<TableInfo.Index>(0);
        String s27= StringDecoder.decodeStringSecure("17051");
        final TableInfo _infoDepositItem = new TableInfo(s27, _columnsDepositItem, _foreignKeysDepositItem, _indicesDepositItem);
        final TableInfo _existingDepositItem = TableInfo.read(db, s27);
        if (!_infoDepositItem.equals(_existingDepositItem)) {
          String s28="DepositItem(com.alvetec.rdcframework.model.DepositItem).\n"
                  + " Expected:\n" + _infoDepositItem + "\n"
                  + " Found:\n" + _existingDepositItem;
          return new RoomOpenHelper.ValidationResult(false, s28);
        }
        final HashMap<String, TableInfo.Column> _columnsDepositImage = new HashMap<String, TableInfo.Column>(6);
        String s28= StringDecoder.decodeStringSecure("17052");
        // The key positions 1 and 2 below reproduce PRIMARY KEY(`member`, `itemId`) from the
        // DepositImage DDL in createAllTables.
        _columnsDepositImage.put(s1, new TableInfo.Column(s28, "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        String s29= StringDecoder.decodeStringSecure("17053");
        _columnsDepositImage.put("itemId", new TableInfo.Column(s29, "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        String s30= StringDecoder.decodeStringSecure("17054");
        _columnsDepositImage.put(StringDecoder.decodeStringSecure("17055"), new TableInfo.Column(s30, "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s31= StringDecoder.decodeStringSecure("17056");
        _columnsDepositImage.put("imageFrontColor", new TableInfo.Column("imageFrontColor", s31, false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s32= StringDecoder.decodeStringSecure("17057");
        _columnsDepositImage.put(StringDecoder.decodeStringSecure("17058"), new TableInfo.Column(s32, "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s33= StringDecoder.decodeStringSecure("17059");
        _columnsDepositImage.put("imageBackColor", new TableInfo.Column("imageBackColor", s33, false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDepositImage = new HashSet<TableInfo.ForeignKey>(1);
        String s34= StringDecoder.decodeStringSecure("17060");
        String s35= StringDecoder.decodeStringSecure("17061");
        // The CASCADE delete action and the two-column mapping must match the FOREIGN KEY clause
        // in the DepositImage DDL, or validation fails on every open.
        _foreignKeysDepositImage.add(new TableInfo.ForeignKey(s34, "CASCADE", s35, Arrays.asList(s1, "itemId"), Arrays.asList(s1, "itemId")));
        final HashSet<TableInfo.Index> _indicesDepositImage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDepositImage = new TableInfo("DepositImage", _columnsDepositImage, _foreignKeysDepositImage, _indicesDepositImage);
        final TableInfo _existingDepositImage = TableInfo.read(db, "DepositImage");
        if (!_infoDepositImage.equals(_existingDepositImage)) {
          String s36= StringDecoder.decodeStringSecure("17062")+_infoDepositImage+"\n"
                  + " Found:\n" + _existingDepositImage;
          return new RoomOpenHelper.ValidationResult(false, s36);
        }
        // Ten columns are expected, and the composite key again uses positions 1 and 2.
        final HashMap<String, TableInfo.Column> _columnsDepositHistory = new HashMap<String, TableInfo.Column>(10);
        String s36= StringDecoder.decodeStringSecure("17063");
        _columnsDepositHistory.put(s1, new TableInfo.Column("member", s36, true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        String s37= StringDecoder.decodeStringSecure("17064");
        _columnsDepositHistory.put("depositId", new TableInfo.Column("depositId", s37, true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        String s38= StringDecoder.decodeStringSecure("17065");
        _columnsDepositHistory.put("depositStatus", new TableInfo.Column("depositStatus", s38, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s39= StringDecoder.decodeStringSecure("17066");
        _columnsDepositHistory.put(StringDecoder.decodeStringSecure("17067"), new TableInfo.Column(s39, "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s40= StringDecoder.decodeStringSecure("17068");
        _columnsDepositHistory.put("releaseTimestamp", new TableInfo.Column("releaseTimestamp", s40, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s41= StringDecoder.decodeStringSecure("17069");
        _columnsDepositHistory.put(StringDecoder.decodeStringSecure("17070"), new TableInfo.Column(s41, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s42= StringDecoder.decodeStringSecure("17071");
        _columnsDepositHistory.put("items", new TableInfo.Column("items", s42, true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s43= StringDecoder.decodeStringSecure("17072");
        _columnsDepositHistory.put("amount", new TableInfo.Column(s43, "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s44= StringDecoder.decodeStringSecure("17073");
        _columnsDepositHistory.put(s6, new TableInfo.Column(s44, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        String s45= StringDecoder.decodeStringSecure("17074");
        _columnsDepositHistory.put("notes", new TableInfo.Column(s45, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDepositHistory = new HashSet<TableInfo.ForeignKey>(1);
        String s46= StringDecoder.decodeStringSecure("17075");
        String s47= StringDecoder.decodeStringSecure("17076");
        // The single-column foreign key has CASCADE as its ON DELETE action.
        _foreignKeysDepositHistory.add(new TableInfo.ForeignKey(s46, "CASCADE", s47, Arrays.asList(s1), Arrays.asList(s1)));
        final HashSet<TableInfo.Index> _indicesDepositHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDepositHistory = new TableInfo("DepositHistory", _columnsDepositHistory, _foreignKeysDepositHistory, _indicesDepositHistory);
        final TableInfo _existingDepositHistory = TableInfo.read(db, "DepositHistory");
        if (!_infoDepositHistory.equals(_existingDepositHistory)) {
          String s48= StringDecoder.decodeStringSecure("17077")+_infoDepositHistory+"\n"
                  + " Found:\n" + _existingDepositHistory;
          return new RoomOpenHelper.ValidationResult(false, s48);
        }
        // Reached only when all four tables matched; a null message means success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, StringDecoder.decodeStringSecure("16911"), "9ebcdf5000227f324318a41015b47023");
    // The file name comes from the Room configuration, and the RoomOpenHelper callback is attached
    // to that file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory from the builder creates the actual helper, so a custom SQLite implementation
    // supplied there is used.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Double-checked lazy creation: the fast path skips locking once the DAO exists, and the second
  // check inside the lock stops two threads from each building one.
  @Override
  public DepositDao depositDao() {
    if (_depositDao != null) {
      return _depositDao;
    } else {
      synchronized(this) {
        if(_depositDao == null) {
          _depositDao = new DepositDao_Impl(this);
        }
        return _depositDao;
      }
    }
  }

  @Override
  public DepositHistoryDao depositHistoryDao() {
    // Same lazy pattern as depositDao, for the history DAO.
    if (_depositHistoryDao != null) {
      return _depositHistoryDao;
    } else {
      synchronized(this) {
        if(_depositHistoryDao == null) {
          _depositHistoryDao = new DepositHistoryDao_Impl(this);
        }
        return _depositHistoryDao;
      }
    }
  }

  @Override
  public DepositItemDao depositItemDao() {
    // Same lazy pattern as depositDao, for the item DAO.
    if (_depositItemDao != null) {
      return _depositItemDao;
    } else {
      synchronized(this) {
        if(_depositItemDao == null) {
          _depositItemDao = new DepositItemDao_Impl(this);
        }
        return _depositItemDao;
      }
    }
  }

  // No auto-migrations are declared, so the list is always empty and every version change depends
  // on migrations given to the builder or on destructive fallback.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  // Empty because there are no auto-migrations that would need spec classes.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Maps each DAO interface to the type converter classes its implementation reports, letting Room
  // check at build time that those converters were provided.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DepositDao.class, DepositDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DepositItemDao.class, DepositItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DepositHistoryDao.class, DepositHistoryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
