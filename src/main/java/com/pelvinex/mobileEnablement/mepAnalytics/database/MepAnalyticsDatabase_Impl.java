/*
 * Implements the Room database for two DAOs, an invalidation tracker over two tables, and an open
 * helper whose anonymous delegate creates, drops, opens and validates those tables. SQL text,
 * table and column names, and the identity hashes are built at run time by the decode helpers
 * instead of being written as literals. Many methods first step the static counters cursorA,
 * cursorB, counterA and counterB modulo 128, and the parity of those sums picks the branch taken.
 * The delegate reaches this instance's protected Room fields only through the static accessors,
 * which step the outer counters. Room calls createOpenHelper during initialization, before any
 * delegate callback can run.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.database;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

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

import com.pelvinex.mobileEnablement.displayCard.cardstore.CardDao2;
import com.pelvinex.mobileEnablement.displayCard.cardstore.CardDaoImpl;
import com.pelvinex.mobileEnablement.displayCard.cardstore.ClientDao;
import com.pelvinex.mobileEnablement.displayCard.cardstore.EventDao;
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter;
import com.pelvinex.mobileEnablement.displayCard.crypto.CharSlot;
import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2;
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader;

import app.strings.StringDecoder;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MepAnalyticsDatabase_Impl extends MepAnalyticsDatabase {
  // Byte table that decodeBytes walks from index 4 - 4*mask, subtracting one entry per output byte
  // after the first. It is assigned only by initKeys, which the static initializer runs before any
  // decode.
  public static byte[] xorKeys;

  public static int xorSeed;

  // counterA and counterB are stepped only inside decodeString. Each write stores (counterB +
  // constant) % 128, so counterA stays in 0..127.
  private static int counterA;

  private static int counterB;

  // cursorA and cursorB are stepped by most instance methods and the static accessors. Each write
  // stores (the other counter + an odd constant) % 128. Starting from cursorA 0 and cursorB 1, the
  // parity of each sum selects a branch.
  private static int cursorA;

  private static int cursorB;

  // mixKey, mixSeed and mixChar are each XORed with the same 64-bit constant at the end of every
  // decodeString iteration. The results are folded into each output char.
  private static long mixKey;

  private static int mixSeed;

  private static char mixChar;

  // Holds the EventDao returned by eventDao(). It is volatile so the double-checked creation
  // publishes a fully built CardDao2 to other threads.
  private volatile EventDao analyticsDao;

  // Holds the ClientDao returned by clientDao(). It is volatile for the same double-checked
  // creation, with a CardDaoImpl as the value.
  private volatile ClientDao eventDao;

  static {
    // initKeys must come first so the byte table exists before any static decode helper can run.
    // The counters then get their starting values.
    initKeys();
    counterA = 0;
    counterB = 1;
    cursorA = 0;
    cursorB = 1;
    mixKey = -2616830882649766518L;
    mixSeed = 1113818506;
    mixChar = '\u0553';
  }

  static void initKeys(){
    xorKeys = new byte[]{};
    xorSeed = 166;
  }

  // The accessors below hand the inner open-helper delegate the Room state while stepping the flow counters.
  static List<RoomDatabase.Callback> callbacksForDropSize(MepAnalyticsDatabase_Impl impl) {
    int b = cursorB + 95;
    int step = cursorA = b % 128;
    int r = b % 2;
    List<RoomDatabase.Callback> callbacks = (List<RoomDatabase.Callback>) impl.mCallbacks;
    int bn = step + 117;
    cursorB = bn % 128;
    if (bn % 2 != 0) {
      return callbacks;
    }
    throw null;
  }

  // Returns Room's callback list for each iteration of the destructive-migration loop. It writes
  // (cursorA + 91) % 128 into cursorB first; for example, cursorA 96 gives 187, so cursorB becomes
  // 59.
  static List<RoomDatabase.Callback> callbacksForDropLoop(MepAnalyticsDatabase_Impl impl) {
    int b = cursorA + 91;
    cursorB = b % 128;
    boolean even = b % 2 == 0;
    List<RoomDatabase.Callback> callbacks = (List<RoomDatabase.Callback>) impl.mCallbacks;
    if (even) {
      // always throws ArithmeticException
      int trap = 48 / 0;
    }
    return callbacks;
  }

  // Hands the just-opened database to RoomDatabase.internalInitInvalidationTracker, which sets up
  // the tracker's bookkeeping on that connection. onOpen calls it after assignDatabase, so Room
  // already holds the connection the tracker is attached to.
  static void initInvalidationTracker(MepAnalyticsDatabase_Impl impl, SupportSQLiteDatabase database) {
    int b = cursorB + 99;
    cursorA = b % 128;
    boolean even = b % 2 == 0;
    impl.internalInitInvalidationTracker(database);
    if (even) {
      int bn = cursorB + 107;
      cursorA = bn % 128;
      if (bn % 2 == 0) {
        return;
      }
      throw null;
    }
    throw null;
  }

  // Returns Room's callback list for the null check in onCreate. It steps cursorA to (cursorB +
  // 23) % 128, and the parity of that sum decides whether the list is returned.
  static List<RoomDatabase.Callback> callbacksForCreateCheck(MepAnalyticsDatabase_Impl impl) {
    int b = cursorB + 23;
    cursorA = b % 128;
    boolean even = b % 2 == 0;
    List<RoomDatabase.Callback> callbacks = (List<RoomDatabase.Callback>) impl.mCallbacks;
    if (even) {
      return callbacks;
    }
    throw null;
  }

  // Stores the opened connection in Room's mDatabase, which Room's query and transaction methods
  // use from then on, and returns the same connection. The write happens before the counter check,
  // so it takes effect on every call.
  static SupportSQLiteDatabase assignDatabase(MepAnalyticsDatabase_Impl impl, SupportSQLiteDatabase database) {
    int b = cursorB + 105;
    cursorA = b % 128;
    int r = b % 2;
    impl.mDatabase = database;
    int bn = cursorB + 77;
    cursorA = bn % 128;
    if (bn % 2 == 0) {
      return database;
    }
    throw null;
  }

  // Null check for the callback list in dropAllTables. An odd (cursorB + 103) skips the inner
  // step, and an even one adds 21 to the original cursorB and tests that parity as well.
  static List<RoomDatabase.Callback> callbacksForDropCheck(MepAnalyticsDatabase_Impl impl) {
    int counter = cursorB;
    int b = counter + 103;
    cursorA = b % 128;
    boolean odd = b % 2 != 0;
    List<RoomDatabase.Callback> callbacks = (List<RoomDatabase.Callback>) impl.mCallbacks;
    if (!odd) {
      counter += 21;
      cursorA = counter % 128;
      if (counter % 2 == 0) {
        return callbacks;
      }
      // always throws ArithmeticException
      int trap = 41 / 0;
      return callbacks;
    }
    throw null;
  }

  // Returns the callback list whose size bounds the onCreate loop. For example, cursorA 0 gives b
  // 105, so cursorB becomes 105; then 105 + 15 = 120 becomes cursorA.
  static List<RoomDatabase.Callback> callbacksForCreateSize(MepAnalyticsDatabase_Impl impl) {
    int b = cursorA + 105;
    int step = cursorB = b % 128;
    int r = b % 2;
    List<RoomDatabase.Callback> callbacks = (List<RoomDatabase.Callback>) impl.mCallbacks;
    int bn = step + 15;
    cursorA = bn % 128;
    int r1 = bn % 2;
    return callbacks;
  }

  // Returns the callback list whose size bounds the onOpen loop. From cursorA 0: b = 31 sets
  // cursorB to 31, then 31 + 101 = 132 sets cursorA to 4.
  static List<RoomDatabase.Callback> callbacksForOpenSize(MepAnalyticsDatabase_Impl impl) {
    int b = cursorA + 31;
    int step = cursorB = b % 128;
    int r = b % 2;
    List<RoomDatabase.Callback> callbacks = (List<RoomDatabase.Callback>) impl.mCallbacks;
    int bn = step + 101;
    cursorA = bn % 128;
    int r1 = bn % 2;
    return callbacks;
  }

  // Null check for the callback list in onOpen. Both (cursorB + 47) and the following step of + 93
  // are parity-tested before the list is returned.
  static List<RoomDatabase.Callback> callbacksForOpenCheck(MepAnalyticsDatabase_Impl impl) {
    int b = cursorB + 47;
    int step = b % 128;
    cursorA = step;
    boolean even = b % 2 == 0;
    List<RoomDatabase.Callback> callbacks = (List<RoomDatabase.Callback>) impl.mCallbacks;
    if (even) {
      step += 93;
      cursorB = step % 128;
      if (step % 2 != 0) {
        return callbacks;
      }
      throw null;
    }
    throw null;
  }

  // Returns the callback list for each onOpen loop iteration. Only when (cursorA + 93) is odd does
  // it add 37 to the original cursorA, store that in cursorB and return the list.
  static List<RoomDatabase.Callback> callbacksForOpenLoop(MepAnalyticsDatabase_Impl impl) {
    int counter = cursorA;
    int b = counter + 93;
    cursorB = b % 128;
    boolean even = b % 2 == 0;
    List<RoomDatabase.Callback> callbacks = (List<RoomDatabase.Callback>) impl.mCallbacks;
    if (!even) {
      counter += 37;
      cursorB = counter % 128;
      int r = counter % 2;
      return callbacks;
    }
    throw null;
  }

  // Returns the callback list for each onCreate loop iteration. For an odd (cursorA + 105), it
  // adds 99 to the original cursorA and checks that parity before returning.
  static List<RoomDatabase.Callback> callbacksForCreateLoop(MepAnalyticsDatabase_Impl impl) {
    int counter = cursorA;
    int b = counter + 105;
    cursorB = b % 128;
    boolean even = b % 2 == 0;
    List<RoomDatabase.Callback> callbacks = (List<RoomDatabase.Callback>) impl.mCallbacks;
    if (!even) {
      counter += 99;
      cursorB = counter % 128;
      if (counter % 2 != 0) {
        return callbacks;
      }
      // always throws ArithmeticException
      int trap = 29 / 0;
      return callbacks;
    }
    throw null;
  }

  // Decodes an obfuscated string through reflectively loaded helpers and stores it in tokens[0].
  private static void decodeString(char key, String padText, String dataText, String keyText, int order, Object[] tokens) {
    try {
      int b = counterB + 33;
      counterA = b % 128;
      int r = b % 2;
      char[] taintSource = keyText != null ? keyText.toCharArray() : null;
      char[] data;
      if (dataText != null) {
        data = dataText.toCharArray();
        int b1 = counterB + 9;
        counterA = b1 % 128;
        int r1 = b1 % 2;
      } else {
        data = null;
      }
      char[] padSource = padText != null ? padText.toCharArray() : null;
      CharSlot slot = new CharSlot();
      // The three texts are dereferenced here, so non-null keyText, padText and dataText are
      // required whatever the checks above produced.
      char[] taint = new char[taintSource.length];
      char[] pads = new char[padSource.length];
      System.arraycopy(taintSource, 0, taint, 0, taint.length);
      System.arraycopy(padSource, 0, pads, 0, pads.length);
      // Only the working copies are changed. key is XORed into the first key char, so keyText
      // needs at least one char, and the loop's taint[index % 4] needs four.
      taint[0] ^= key;
      // The (char) cast keeps only the low 16 bits of order. For example, 65537 adds 1 and -1 adds
      // 65535, wrapping pads[2]. padText must have at least three chars.
      pads[2] += (char) order;
      char[] buffer = new char[data.length];
      // slot.index is the loop cursor and also an input to the reflective calls, so it must be
      // reset to 0 before the first call.
      slot.index = 0;
      while (slot.index < buffer.length) {
        int b2 = counterB + 55;
        counterA = b2 % 128;
        int r2 = b2 % 2;
        Map<Integer, Object> cache;
        int idxA;
        try {
          cache = ResourceLoader.methodCache;
          // Each reflective method is looked up once and cached in the shared
          // ResourceLoader.methodCache under a fixed int key. Later iterations and later calls
          // skip loadClass and getMethod, so changing a key here changes which cached method is
          // reused.
          Object method = cache.get(-1035726745);
          if (method == null) {
            char classKey = (char) (KeyEvent.getDeadChar(0, 0) + 11519);
            float maxVolume = AudioTrack.getMaxVolume();
            Class<?> owner = (Class<?>) ResourceLoader.loadClass(classKey,
                (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 47,
                1788 - (ViewConfiguration.getScrollBarSize() >> 8));
            byte zero = (byte) 0;
            Object[] name = new Object[1];
            decodeBytes(zero, zero, zero, name);
            method = owner.getMethod((String) name[0], Object.class);
            cache.put(-1035726745, method);
          }
          idxA = (Integer) ((Method) method).invoke(null, slot);
        } catch (Throwable e) {
          // Unwraps the target's own exception from the reflection wrapper so callers see the real
          // failure. When there is no cause, as for a lookup failure, the original throwable is
          // rethrown.
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        int idxB;
        try {
          Object method = cache.get(-441344094);
          if (method == null) {
            method = ((Class<?>) ResourceLoader.loadClass((char) (551 - KeyEvent.keyCodeFromString("")),
                Color.alpha(0) + 47, (ViewConfiguration.getDoubleTapTimeout() >> 16) + 1930))
                .getMethod(StringDecoder.decodeStringSecure(""), Object.class);
            cache.put(-441344094, method);
          }
          idxB = (Integer) ((Method) method).invoke(null, slot);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        // The multiplier is applied in int arithmetic. For example, a char value of 2 gives 65436,
        // which goes to the third method with pads[idxA] to update the slot.
        int m0 = taint[slot.index % 4] * 32718;
        char m1 = pads[idxA];
        try {
          Object method = cache.get(2046300029);
          if (method == null) {
            Class<?> owner = (Class<?>) ResourceLoader.loadClass((char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
                Color.rgb(0, 0, 0) + 16777263, ViewConfiguration.getMaximumFlingVelocity() >> 16);
            method = owner.getMethod("", Object.class, int.class, int.class);
            cache.put(2046300029, method);
          }
          ((Method) method).invoke(null, slot, m0, (int) m1);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        int m2 = taint[idxB] * 32718;
        char m3 = pads[idxA];
        char mixed;
        try {
          Object method = cache.get(-1952208969);
          if (method == null) {
            long cpuTime = android.os.Process.getElapsedCpuTime();
            float minVolume = AudioTrack.getMinVolume();
            Class<?> owner = (Class<?>) ResourceLoader.loadClass((char) ((cpuTime < 0L ? -1
                : cpuTime == 0L ? 0 : 1) + 25002),
                47 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                2070 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
            String methodName = StringDecoder.decodeStringSecure("");
            method = owner.getMethod(methodName, int.class, int.class);
            cache.put(-1952208969, method);
          }
          // The fourth method folds m2 and pads[idxA] into one char, which replaces pads[idxB].
          // Later iterations therefore see the updated pad.
          mixed = (Character) ((Method) method).invoke(null, m2, (int) m3);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        pads[idxB] = mixed;
        // The slot's value is written back into the key array at idxB and is also the value mixed
        // into this output char. Both arrays evolve as the loop runs.
        char slotValue = taint[idxB] = slot.value;
        int index = slot.index;
        // XOR is applied to the slot value, the data char and the two derived constants in 64-bit
        // arithmetic. mixSeed's term is cut to int first, and the final (char) keeps only the low
        // 16 bits.
        long cap = slotValue ^ data[index] ^ (mixKey ^ 0xdbaf262d4263858aL) ^ (int) (mixSeed ^ 0xdbaf262d4263858aL);
        buffer[index] = (char) (int) ((char) (int) (mixChar ^ 0xdbaf262d4263858aL) ^ cap);
        // Nothing else in the loop advances slot.index, so this write-back is what ends the loop
        // after data.length chars.
        slot.index = index + 1;
      }
      tokens[0] = new String(buffer);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Builds 2*size + 1 bytes. The first byte is 119 - 4*seed, and each later byte subtracts the
  // next xorKeys entry starting at index 4 - 4*mask. For example, mask 1, seed 2 and size 1 give
  // three bytes: 111, then 111 - xorKeys[0], then that minus xorKeys[1].
  private static void decodeBytes(int mask, int seed, short size, Object[] tokens) {
    final int k2 = 119 - seed*4;
    final int k1 = 4 - mask*4;
    final byte[] xorKeys = MepAnalyticsDatabase_Impl.xorKeys;
    int xKey = k2;
    int xSub = k1;
    int s = 0;
    byte[] tmp = new byte[2 * size + 1];
    // When no table is set, the start index moves up by one and the first byte becomes tmp.length
    // minus the usual start value.
    if (xorKeys == null) {
      xSub++;
      xKey = -xKey + tmp.length;
    }
    while (true) {
      tmp[s] = (byte) xKey;
      // The exit is tested before the next table read, so the last byte written never triggers a
      // read past the entries needed.
      if (++s == tmp.length) {
        break;
      }
      xKey -= xorKeys[xSub];
      xSub++;
    }
    // The deprecated String(byte[], int hibyte) constructor makes each char (0 << 8) | (byte &
    // 0xff), so every output char falls in 0..255.
    final String str = new String(tmp, 0);
    tokens[0] = str;
  }

  // The unlocked read handles the common already-created case. The second check inside the lock
  // keeps two racing threads from each building a CardDaoImpl.
  @Override
  public ClientDao clientDao() {
    if (eventDao != null) {
      return eventDao;
    } else {
      synchronized(this) {
        if(eventDao == null) {
          eventDao = new CardDaoImpl(this);
        }
        return eventDao;
      }
    }
  }
  // Room's assertNotMainThread rejects calls from the main thread unless main-thread queries were
  // allowed. The two decoded statements then run in one Room transaction. The cleanup runs after
  // the transaction either way: end it, run and close a decoded query, and run a further decoded
  // statement only when no transaction is still open. The cleanup is written twice, in the catch
  // block and after it, so any change must be made in both.
  @Override
  public void clearAllTables() {
    int b = cursorA + 25;
    cursorB = b % 128;
    int r = b % 2;
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      char sec0 = (char) (Color.red(0) + 28828);
      String sec2 = StringDecoder.decodeStringSecure("");
      String sec1 = StringDecoder.decodeStringSecure("");
      int order0 = TextUtils.lastIndexOf("", '0') - 624716712;
      Object[] statement0 = new Object[1];
      decodeString(sec0, sec2, "", sec1, order0, statement0);
      // intern() returns the pooled copy of the decoded text before it is executed. No decoded
      // string is cached here, so each call decodes again.
      _db.execSQL(((String) statement0[0]).intern());
      char sec3 = (char) (ExpandableListView.getPackedPositionChild(0L) + 1);
      String sec4 = StringDecoder.decodeStringSecure("");
      int order1 = KeyEvent.keyCodeFromString("");
      Object[] statement1 = new Object[1];
      decodeString(sec3, "", sec4, "", order1, statement1);
      _db.execSQL(((String) statement1[0]).intern());
      super.setTransactionSuccessful();
    } catch (Throwable e) {
      // endTransaction is called before the cleanup query so the query runs outside the failed
      // transaction. The original throwable is rethrown at the end.
      super.endTransaction();
      char queryKey = (char) ((ViewConfiguration.getTouchSlop() >> 8) + 48558);
      int queryOrder = 1323147651 - TextUtils.getOffsetBefore("", 0);
      Object[] queryText = new Object[1];
      decodeString(queryKey, StringDecoder.decodeStringSecure(""), "",
          StringDecoder.decodeStringSecure(""), queryOrder, queryText);
      _db.query(((String) queryText[0]).intern()).close();
      // If this call was nested inside a caller's transaction, that transaction is still open
      // after endTransaction, and the statement is skipped.
      if (!_db.inTransaction()) {
        long threadTime = SystemClock.currentThreadTimeMillis();
        char statementKey = (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 5955);
        long actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int statementOrder = (actionTimeout < 0L ? -1 : actionTimeout == 0L ? 0 : 1) - 1;
        Object[] statementText = new Object[1];
        decodeString(statementKey, "", StringDecoder.decodeStringSecure(""), "", statementOrder, statementText);
        _db.execSQL(((String) statementText[0]).intern());
      }
      throw e;
    }
    // Success path: the transaction is committed here because setTransactionSuccessful was called
    // inside the try block.
    super.endTransaction();
    char queryKey = (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 48558);
    int queryOrder = 1323147651 - Gravity.getAbsoluteGravity(0, 0);
    Object[] queryText = new Object[1];
    decodeString(queryKey, StringDecoder.decodeStringSecure(""), "",
        StringDecoder.decodeStringSecure(""), queryOrder, queryText);
    _db.query(((String) queryText[0]).intern()).close();
    if (_db.inTransaction()) {
      return;
    }
    char statementKey = (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 5956);
    int statementOrder = ViewConfiguration.getFadingEdgeLength() >> 16;
    Object[] statementText = new Object[1];
    decodeString(statementKey, "", StringDecoder.decodeStringSecure(""), "", statementOrder, statementText);
    _db.execSQL(((String) statementText[0]).intern());
    int bn = cursorA + 93;
    cursorB = bn % 128;
    int r1 = bn % 2;
  }

  // The tracker has no shadow tables and no views, and it observes two decoded table names. Their
  // order in tableNames fixes the ids the tracker uses for those tables.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    Object resetSql = InvalidationTracker.RESET_UPDATED_TABLES_SQL;
    String[] tableNames = new String[2];
    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
    char key0 = (char) (16101 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1));
    int order0 = Drawable.resolveOpacity(0, 0) - 950201845;
    Object[] name0 = new Object[1];
    decodeString(key0, StringDecoder.decodeStringSecure(""), "", StringDecoder.decodeStringSecure(""), order0, name0);
    tableNames[0] = ((String) name0[0]).intern();
    char key1 = (char) (12192 - Color.red(0));
    int order1 = ExpandableListView.getPackedPositionGroup(0L);
    Object[] name1 = new Object[1];
    decodeString(key1, "", StringDecoder.decodeStringSecure(""), "", order1, name1);
    tableNames[1] = ((String) name1[0]).intern();
    InvalidationTracker tracker = new InvalidationTracker(this, _shadowTablesMap, _viewTables, tableNames);
    int bn = cursorA + 49;
    cursorB = bn % 128;
    if (bn % 2 != 0) {
      return tracker;
    }
    throw null;
  }

  // The anonymous delegate is built for schema version 1, then the identity and legacy hashes are
  // decoded. They are wrapped in a RoomOpenHelper callback, and the configured factory builds the
  // real SupportSQLiteOpenHelper with the config's context and name. Room then routes create, open
  // and migration events through the delegate.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _config) {
    final MepAnalyticsDatabase_Impl impl = this;
    final RoomOpenHelper.Delegate _delegate = new RoomOpenHelper.Delegate(1) {
      // These static fields belong to the delegate class and shadow the outer ones of the same
      // names. Code in the delegate steps its own counters, while the outer static accessors it
      // calls step the outer counters.
      public static byte[] xorKeys;

      public static int xorSeed;

      private static int counterA;

      private static int counterB;

      private static int cursorA;

      private static int cursorB;

      // The four char keys feed the per-round mixing in decodeIdentifier, and longKey feeds
      // decodeType's permutation and per-char calls. All are set once in the static block below.
      private static char charKeyA;

      private static char charKeyB;

      private static char charKeyD;

      private static char charKeyE;

      private static long longKey;

      static {
        initKeys();
        counterA = 0;
        counterB = 1;
        cursorA = 0;
        cursorB = 1;
        charKeyA = '\u725a';
        charKeyB = '\ube97';
        charKeyD = '\u118c';
        charKeyE = '\u22d6';
        longKey = 1483780548886261402L;
      }

      static void initKeys(){
        xorKeys = new byte[]{};
        xorSeed = 223;
      }

      // Decrypts a two-char block cipher text of the given size into tokens[0].
      private static void decodeIdentifier(final String ciphertext, int size, Object[] tokens) {
        String probe = StringDecoder.decodeStringSecure("");
        int b = counterA + 51;
        counterB = b % 128;
        if (b % 2 != 0) {
          char[] buffer = ciphertext != null ? ciphertext.toCharArray() : null;
          Cursor2 cursor = new Cursor2();
          char[] decrypted = new char[buffer.length];
          cursor.position = 0;
          char[] data = new char[2];
          // cursor.position is written only at setup. The loop depends on the reflective call at
          // the end of each pass to move it forward.
          while (cursor.position < buffer.length) {
            int position = cursor.position;
            int b3 = counterB + 55;
            counterA = b3 % 128;
            int r2 = b3 % 2;
            // carry restarts for every pair and drops by 40503 each round. For example, it goes
            // from 58256 to 17753 and then to -22750, so each of the 16 rounds mixes a different
            // value.
            int carry = 0xE390;
            if (r2 != 0) {
              data[1] = buffer[position];
              data[0] = buffer[position % 1];
            } else {
              data[0] = buffer[position];
              position++;
              data[1] = buffer[position];
            }
            for (int idx = 0; idx < 16; ++idx) {
              int b2 = counterB + 101;
              counterA = b2 % 128;
              int r1 = b2 % 2;
              char upper = data[1];
              char lower = data[0];
              // Only the low 16 bits of charKeyB's XOR result reach the mix, because of the (char)
              // cast, while the shifts and sums stay in int.
              int mix2 = (lower + carry) ^ ((lower << 4) + (char) (int) (charKeyB ^ 0xeb6b8ba17368abcbL));
              int mix3 = lower >>> 5;
              char keyD = charKeyD;
              Map<Integer, Object> cache;
              char left;
              try {
                cache = ResourceLoader.methodCache;
                Object method = cache.get(-220918014);
                if (method == null) {
                  char classKey = (char) ExpandableListView.getPackedPositionType(0L);
                  int classLength = 47 - View.getDefaultSize(0, 0);
                  float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                  Class<?> owner = (Class<?>) ResourceLoader.loadClass(classKey, classLength,
                      (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 1321);
                  byte zero = (byte) 0;
                  byte nameSeed = xorKeys[3];
                  Object[] name = new Object[1];
                  decodeSecret(zero, nameSeed, zero, name);
                  method = owner.getMethod((String) name[0], int.class, int.class, int.class, int.class);
                  cache.put(-220918014, method);
                }
                left = (Character) ((Method) method).invoke(null, (int) upper, mix2, mix3, (int) keyD);
              } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                  throw sneakyThrow(cause);
                }
                throw sneakyThrow(e);
              }
              data[1] = left;
              char first = data[0];
              int mix4 = (left + carry) ^ ((left << 4) + (char) (int) (charKeyE ^ 0xeb6b8ba17368abcbL));
              int mix5 = left >>> 5;
              char keyA = charKeyA;
              char right;
              try {
                Object method = cache.get(-220918014);
                if (method == null) {
                  float pointLength = PointF.length(0.0F, 0.0F);
                  Class<?> owner = (Class<?>) ResourceLoader.loadClass((char) (pointLength > 0.0F
                      ? 1 : pointLength == 0.0F ? 0 : -1), 47 - View.MeasureSpec.getSize(0),
                      1321 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                  byte zero = (byte) 0;
                  byte nameSeed = xorKeys[3];
                  Object[] name = new Object[1];
                  decodeSecret(zero, nameSeed, zero, name);
                  method = owner.getMethod((String) name[0], int.class, int.class, int.class, int.class);
                  cache.put(-220918014, method);
                }
                right = (Character) ((Method) method).invoke(null, (int) first, mix4, mix5, (int) keyA);
              } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                  throw sneakyThrow(cause);
                }
                throw sneakyThrow(e);
              }
              data[0] = right;
              // The decrement comes after both halves are updated, so both calls in a round use
              // the same carry.
              carry -= 40503;
            }
            int start = cursor.position;
            // The pair is written at cursor.position, which is still the pair's first index
            // because no call in the round changes it.
            decrypted[start] = data[0];
            decrypted[start + 1] = data[1];
            try {
              Map<Integer, Object> cache = ResourceLoader.methodCache;
              Object method = cache.get(-657481503);
              if (method == null) {
                float friction = ViewConfiguration.getScrollFriction();
                Class<?> owner = (Class<?>) ResourceLoader.loadClass((char) (60251
                    - (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1)),
                    47 - TextUtils.indexOf(probe, probe, 0), TextUtils.lastIndexOf(probe, '0') + 1229);
                byte zero = (byte) 0;
                Object[] name = new Object[1];
                decodeSecret(zero, (byte) (zero | 0xf), zero, name);
                method = owner.getMethod((String) name[0], Object.class, Object.class);
                cache.put(-657481503, method);
              }
              ((Method) method).invoke(null, cursor, cursor);
            } catch (Throwable e) {
              Throwable cause = e.getCause();
              if (cause != null) {
                throw sneakyThrow(cause);
              }
              throw sneakyThrow(e);
            }
          }
          // The length argument limits the result to size chars, so any trailing decrypted chars
          // are dropped.
          tokens[0] = new String(decrypted, 0, size);
          return;
        }
        throw null;
      }

      // Decodes a permuted cipher text into tokens[0], skipping its four-char header.
      private static void decodeType(final String ciphertext, int idx, Object[] tokens) {
        char[] payload;
        if (ciphertext != null) {
          int b = counterB + 1;
          counterA = b % 128;
          if (b % 2 != 0) {
            payload = ciphertext.toCharArray();
            // always throws ArithmeticException
            int trap = 22 / 0;
          } else {
            payload = ciphertext.toCharArray();
          }
        } else {
          payload = null;
        }
        CharPermuter perm = new CharPermuter();
        char[] state = CharPermuter.permuteChars(longKey ^ 0x6b51156d169905f2L, payload, idx);
        perm.length = 4;
        while (perm.length < state.length) {
          int position = perm.length;
          int b3 = counterA + 101;
          counterB = b3 % 128;
          int r3 = b3 % 2;
          int start = perm.start = position - 4;
          long mixed = state[position] ^ state[position % 4];
          long offset = start;
          long keyValue = longKey;
          Map<Integer, Object> cache;
          char decoded;
          try {
            cache = ResourceLoader.methodCache;
            Object method = cache.get(-1509144643);
            if (method == null) {
              long threadTime = SystemClock.currentThreadTimeMillis();
              long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
              Class<?> owner = (Class<?>) ResourceLoader.loadClass((char) (35544
                  - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)),
                  (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1) + 48,
                  946 - (android.os.Process.myPid() >> 22));
              byte zero = (byte) 0;
              byte three = (byte) (zero + 3);
              Object[] name = new Object[1];
              decodeSecret(zero, three, (byte) (three - 3), name);
              method = owner.getMethod((String) name[0], long.class, long.class, long.class);
              cache.put(-1509144643, method);
            }
            decoded = (Character) ((Method) method).invoke(null, mixed, offset, keyValue);
          } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
              throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
          }
          state[position] = decoded;
          try {
            Object method = cache.get(2055012183);
            if (method == null) {
              float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
              Class<?> owner = (Class<?>) ResourceLoader.loadClass((char) (20159
                  - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1)),
                  TextUtils.indexOf("", "", 0, 0) + 46, 1461 - Color.green(0));
              byte zero = (byte) 0;
              Object[] name = new Object[1];
              decodeSecret(zero, zero, zero, name);
              method = owner.getMethod((String) name[0], Object.class, Object.class);
              cache.put(2055012183, method);
            }
            ((Method) method).invoke(null, perm, perm);
          } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
              throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
          }
          int b4 = counterA + 87;
          counterB = b4 % 128;
          int r4 = b4 % 2;
        }
        // A state shorter than four chars would make the count negative and the String constructor
        // would throw.
        tokens[0] = new String(state, 4, state.length - 4);
      }

      // Builds 1 - 2*nonce bytes. The first byte is 120 - key, and each later byte adds the next
      // keys entry, read first at 4 - 4*nonce2 because xorSub is incremented before the write. For
      // example, nonce -1 gives three bytes: the start value, then that plus keys[4 - 4*nonce2],
      // then plus the next entry.
      private static void decodeSecret(int nonce, int key, byte nonce2, Object[] tokens) {
        int xorKey = 120 - key;
        int length = 1 - nonce * 2;
        int xorSub = 3 - nonce2 * 4;
        final byte[] keys = xorKeys;
        int s = 0;
        byte[] out = new byte[length];
        // Without a table, the start value grows by the output length.
        if (keys == null) {
          xorKey = length + xorKey;
        }
        while (true) {
          xorSub++;
          int next = s + 1;
          out[s] = (byte) xorKey;
          if (next == length) {
            break;
          }
          byte delta = keys[xorSub];
          s = next;
          xorKey += delta;
        }
        // Uses the same hibyte-0 String constructor as decodeBytes, mapping each byte to a char in
        // 0..255.
        String secret = new String(out, 0);
        tokens[0] = secret;
      }

      // Room calls this when the database file is first created, before the delegate's onCreate.
      // The four decoded statements run in this fixed order on the same connection, so a statement
      // that refers to an object made by an earlier one relies on that order.
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        int b = cursorA + 67;
        cursorB = b % 128;
        int r = b % 2;
        int firstLength = ImageFormat.getBitsPerPixel(0) + 226;
        Object[] firstOut = new Object[1];
        decodeIdentifier(StringDecoder.decodeStringSecure(""), firstLength, firstOut);
        _db.execSQL(((String) firstOut[0]).intern());

        int secondLength = 166 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        Object[] secondOut = new Object[1];
        decodeIdentifier("", secondLength, secondOut);
        _db.execSQL(((String) secondOut[0]).intern());

        int scroll4 = ViewConfiguration.getTapTimeout() >> 16;
        Object[] thirdOut = new Object[1];
        decodeType(StringDecoder.decodeStringSecure(""), scroll4, thirdOut);
        _db.execSQL(((String) thirdOut[0]).intern());

        int mode = View.MeasureSpec.getMode(0);
        Object[] fourthOut = new Object[1];
        decodeType("", mode, fourthOut);
        _db.execSQL(((String) fourthOut[0]).intern());

        int bn = cursorB + 87;
        cursorA = bn % 128;
        if (bn % 2 == 0) {
          return;
        }
        throw null;
      }

      // Room calls this during a destructive migration. The two decoded statements run first, and
      // then each callback the loop visits gets onDestructiveMigration with the same connection.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        int b = cursorB + 43;
        cursorA = b % 128;
        int r = b % 2;
        long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
        int firstParam = (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) - 1;
        Object[] firstOut = new Object[1];
        decodeType(StringDecoder.decodeStringSecure(""), firstParam, firstOut);
        _db.execSQL(((String) firstOut[0]).intern());
        long threadTime = SystemClock.currentThreadTimeMillis();
        int secondParam = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) - 1;
        Object[] secondOut = new Object[1];
        decodeType("", secondParam, secondOut);
        _db.execSQL(((String) secondOut[0]).intern());

        // The null test uses the outer list through the accessor because the delegate has no
        // direct access to the protected field. Each accessor call also steps the outer counters.
        if (callbacksForDropCheck(impl) != null) {
          int bn = cursorB + 1;
          cursorA = bn % 128;
          int size;
          int i;
          if (bn % 2 != 0) {
            size = callbacksForDropSize(impl).size();
            i = 1;
          } else {
            size = callbacksForDropSize(impl).size();
            i = 0;
          }
          while (i < size) {
            int bn0 = cursorB + 51;
            cursorA = bn0 % 128;
            if (bn0 % 2 != 0) {
              callbacksForDropLoop(impl).get(i).onDestructiveMigration(_db);
              i += 109;
              continue;
            }
            callbacksForDropLoop(impl).get(i).onDestructiveMigration(_db);
            i++;
          }
        }
      }

      // Runs after createAllTables on a fresh database and passes the new connection to the
      // registered callbacks' onCreate when a callback list exists.
      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        int bn = cursorB + 17;
        cursorA = bn % 128;
        if (bn % 2 == 0) {
          if (callbacksForCreateCheck(impl) != null) {
            final int _size = callbacksForCreateSize(impl).size();
            int i = 0;
            while (i < _size) {
              int b0 = cursorB + 101;
              cursorA = b0 % 128;
              if (b0 % 2 != 0) {
                callbacksForCreateLoop(impl).get(i).onCreate(_db);
                i += 46;
                continue;
              }
              callbacksForCreateLoop(impl).get(i).onCreate(_db);
              i++;
            }
          }
          int bn0 = cursorB + 57;
          cursorA = bn0 % 128;
          if (bn0 % 2 != 0) {
            // always throws ArithmeticException
            int trap = 93 / 0;
            return;
          }
          return;
        }
        callbacksForCreateCheck(impl);
        throw null;
      }

      // Order matters here. Room must hold the connection and the tracker must be initialized
      // before the callbacks' onOpen, so callbacks can already use Room's query API and observers.
      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        assignDatabase(impl, _db);
        initInvalidationTracker(impl, _db);
        if (callbacksForOpenCheck(impl) != null) {
          int bn = cursorB + 43;
          cursorA = bn % 128;
          int r2 = bn % 2;
          final int _size2 = callbacksForOpenSize(impl).size();
          int bn0 = cursorB + 69;
          cursorA = bn0 % 128;
          int r3 = bn0 % 2;
          // _size2 is read once before the loop, so the loop bound stays fixed even if the list
          // changes during iteration.
          for (int i = 0; i < _size2; i++) {
            int bn2 = cursorB + 25;
            cursorA = bn2 % 128;
            int r1 = bn2 % 2;
            callbacksForOpenLoop(impl).get(i).onOpen(_db);
          }
        }
        int bn = cursorA + 83;
        cursorB = bn % 128;
        if (bn % 2 != 0) {
          return;
        }
        // always throws ArithmeticException
        int trap = 23 / 0;
      }

      // Only steps the delegate's counters; no database work happens after a migration.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
        int bn = cursorA + 7;
        cursorB = bn % 128;
        int r = bn % 2;
      }

      // DBUtil.dropFtsSyncTriggers removes Room's FTS sync triggers before migrations run, so
      // migrations can change the tables those triggers watch.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        int bn = cursorB + 43;
        cursorA = bn % 128;
        int r = bn % 2;
        DBUtil.dropFtsSyncTriggers(_db);
        int bn0 = cursorA + 107;
        cursorB = bn0 % 128;
        if (bn0 % 2 != 0) {
          return;
        }
        throw null;
      }

      // Builds the expected layout of two tables, one with six columns and one with four. It
      // compares each with the layout TableInfo.read finds in the database. A mismatch in the
      // first table returns at once without checking the second. Every column is marked NOT NULL
      // with no default and created from an entity, the value 1. Only the first column of each
      // table has primary-key position 1.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          final SupportSQLiteDatabase _db) {
        int typeParam = Color.blue(0);
        Object[] typeOut = new Object[1];
        decodeType(StringDecoder.decodeStringSecure(""), typeParam, typeOut);
        // One decoded type string is reused for the columns that share it. A second type cipher is
        // decoded separately for the columns at key2, key3 and key8.
        String columnType = ((String) typeOut[0]).intern();
        final HashMap<String, TableInfo.Column> _firstColumns = new HashMap<String, TableInfo.Column>(6);
        int key1Param = Color.argb(0, 0, 0, 0);
        Object[] key1Out = new Object[1];
        decodeType("", key1Param, key1Out);
        String key1 = ((String) key1Out[0]).intern();
        int name1Param = ViewConfiguration.getScrollDefaultDelay() >> 16;
        Object[] name1Out = new Object[1];
        decodeType("", name1Param, name1Out);
        String name1 = ((String) name1Out[0]).intern();
        _firstColumns.put(key1, new TableInfo.Column(name1, columnType, true, 1, null, 1));
        int key2Param = 4 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
        Object[] key2Out = new Object[1];
        // The map key and the Column name come from the same cipher text but are decoded with
        // separate length arguments, and decodeIdentifier cuts each result to its own length.
        String column2Cipher = StringDecoder.decodeStringSecure("");
        decodeIdentifier(column2Cipher, key2Param, key2Out);
        String key2 = ((String) key2Out[0]).intern();
        int name2Param = TextUtils.indexOf("", '0', 0, 0) + 5;
        Object[] name2Out = new Object[1];
        decodeIdentifier(column2Cipher, name2Param, name2Out);
        String name2 = ((String) name2Out[0]).intern();
        int type2Param = Color.argb(0, 0, 0, 0);
        Object[] type2Out = new Object[1];
        String typeCipher = StringDecoder.decodeStringSecure("");
        decodeType(typeCipher, type2Param, type2Out);
        String type2 = ((String) type2Out[0]).intern();
        _firstColumns.put(key2, new TableInfo.Column(name2, type2, true, 0, null, 1));
        int key3Param = 6 - (android.os.Process.myPid() >> 22);
        Object[] key3Out = new Object[1];
        decodeIdentifier("", key3Param, key3Out);
        String key3 = ((String) key3Out[0]).intern();
        long packedGroup = ExpandableListView.getPackedPositionForGroup(0);
        int name3Param = (packedGroup < 0L ? -1 : packedGroup == 0L ? 0 : 1) + 6;
        Object[] name3Out = new Object[1];
        decodeIdentifier("", name3Param, name3Out);
        String name3 = ((String) name3Out[0]).intern();
        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int type3Param = fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1;
        Object[] type3Out = new Object[1];
        decodeType(typeCipher, type3Param, type3Out);
        String type3 = ((String) type3Out[0]).intern();
        _firstColumns.put(key3, new TableInfo.Column(name3, type3, true, 0, null, 1));
        int key4Param = 12 - (ViewConfiguration.getEdgeSlop() >> 16);
        Object[] key4Out = new Object[1];
        String column4Cipher = StringDecoder.decodeStringSecure("");
        decodeIdentifier(column4Cipher, key4Param, key4Out);
        String key4 = ((String) key4Out[0]).intern();
        int name4Param = 12 - View.getDefaultSize(0, 0);
        Object[] name4Out = new Object[1];
        decodeIdentifier(column4Cipher, name4Param, name4Out);
        String name4 = ((String) name4Out[0]).intern();
        _firstColumns.put(key4, new TableInfo.Column(name4, columnType, true, 0, null, 1));
        int key5Param = View.MeasureSpec.getSize(0) + 4;
        Object[] key5Out = new Object[1];
        decodeIdentifier("", key5Param, key5Out);
        String key5 = ((String) key5Out[0]).intern();
        long threadTime = SystemClock.currentThreadTimeMillis();
        int name5Param = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 3;
        Object[] name5Out = new Object[1];
        decodeIdentifier("", name5Param, name5Out);
        String name5 = ((String) name5Out[0]).intern();
        _firstColumns.put(key5, new TableInfo.Column(name5, columnType, true, 0, null, 1));
        int key6Param = 16 - (ViewConfiguration.getScrollBarSize() >> 8);
        Object[] key6Out = new Object[1];
        String column6Cipher = StringDecoder.decodeStringSecure("");
        decodeIdentifier(column6Cipher, key6Param, key6Out);
        String key6 = ((String) key6Out[0]).intern();
        int name6Param = View.MeasureSpec.makeMeasureSpec(0, 0) + 16;
        Object[] name6Out = new Object[1];
        decodeIdentifier(column6Cipher, name6Param, name6Out);
        String name6 = ((String) name6Out[0]).intern();
        _firstColumns.put(key6, new TableInfo.Column(name6, columnType, true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _firstForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _firstIndices = new HashSet<TableInfo.Index>(0);
        int table1Param = ViewConfiguration.getKeyRepeatDelay() >> 16;
        Object[] table1Out = new Object[1];
        decodeType("", table1Param, table1Out);
        String table1Name = ((String) table1Out[0]).intern();
        // The table name for the expected layout and the name passed to TableInfo.read are decoded
        // in separate calls.
        final TableInfo _firstInfo = new TableInfo(table1Name, _firstColumns, _firstForeignKeys, _firstIndices);
        int read1Param = ViewConfiguration.getKeyRepeatDelay() >> 16;
        Object[] read1Out = new Object[1];
        decodeType("", read1Param, read1Out);
        final TableInfo _firstExisting = TableInfo.read(_db, ((String) read1Out[0]).intern());
        // TableInfo.equals compares names, columns, foreign keys and indices, so a difference in
        // any of them fails validation.
        boolean firstMatches = _firstInfo.equals(_firstExisting);
        String messageCipher = StringDecoder.decodeStringSecure("");
        if (!firstMatches) {
          int prefix1Param = ViewConfiguration.getEdgeSlop() >> 16;
          Object[] prefix1Out = new Object[1];
          decodeType("", prefix1Param, prefix1Out);
          String prefix1 = ((String) prefix1Out[0]).intern();
          String expected1 = String.valueOf(_firstInfo);
          int found1Param = TextUtils.indexOf("", '0') + 1;
          Object[] found1Out = new Object[1];
          decodeType(messageCipher, found1Param, found1Out);
          // The message is the decoded prefix, then the expected layout, a decoded separator and
          // the layout found. RoomOpenHelper reports it when validation fails.
          String message1 = prefix1 + expected1 + ((String) found1Out[0]).intern() + _firstExisting;
          RoomOpenHelper.ValidationResult result1 = new RoomOpenHelper.ValidationResult(false, message1);
          int bn = cursorA + 1;
          cursorB = bn % 128;
          int r = bn % 2;
          return result1;
        }
        final HashMap<String, TableInfo.Column> _secondColumns = new HashMap<String, TableInfo.Column>(4);
        int key7Param = ViewConfiguration.getMaximumDrawingCacheSize() >> 24;
        Object[] key7Out = new Object[1];
        decodeType("", key7Param, key7Out);
        String key7 = ((String) key7Out[0]).intern();
        int name7Param = ViewConfiguration.getMinimumFlingVelocity() >> 16;
        Object[] name7Out = new Object[1];
        decodeType("", name7Param, name7Out);
        String name7 = ((String) name7Out[0]).intern();
        _secondColumns.put(key7, new TableInfo.Column(name7, columnType, true, 1, null, 1));
        int key8Param = (android.os.Process.myTid() >> 22) + 4;
        Object[] key8Out = new Object[1];
        decodeIdentifier(column2Cipher, key8Param, key8Out);
        String key8 = ((String) key8Out[0]).intern();
        int name8Param = Gravity.getAbsoluteGravity(0, 0) + 4;
        Object[] name8Out = new Object[1];
        decodeIdentifier(column2Cipher, name8Param, name8Out);
        String name8 = ((String) name8Out[0]).intern();
        int type8Param = TextUtils.indexOf("", "", 0, 0);
        Object[] type8Out = new Object[1];
        decodeType(typeCipher, type8Param, type8Out);
        String type8 = ((String) type8Out[0]).intern();
        _secondColumns.put(key8, new TableInfo.Column(name8, type8, true, 0, null, 1));
        int key9Param = ExpandableListView.getPackedPositionChild(0L) + 14;
        Object[] key9Out = new Object[1];
        String column9Cipher = StringDecoder.decodeStringSecure("");
        decodeIdentifier(column9Cipher, key9Param, key9Out);
        String key9 = ((String) key9Out[0]).intern();
        int name9Param = Color.blue(0) + 13;
        Object[] name9Out = new Object[1];
        decodeIdentifier(column9Cipher, name9Param, name9Out);
        String name9 = ((String) name9Out[0]).intern();
        _secondColumns.put(key9, new TableInfo.Column(name9, columnType, true, 0, null, 1));
        int key10Param = 4 - View.MeasureSpec.makeMeasureSpec(0, 0);
        Object[] key10Out = new Object[1];
        decodeIdentifier("", key10Param, key10Out);
        String key10 = ((String) key10Out[0]).intern();
        int name10Param = (ViewConfiguration.getFadingEdgeLength() >> 16) + 4;
        Object[] name10Out = new Object[1];
        decodeIdentifier("", name10Param, name10Out);
        String name10 = ((String) name10Out[0]).intern();
        _secondColumns.put(key10, new TableInfo.Column(name10, columnType, true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _secondForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _secondIndices = new HashSet<TableInfo.Index>(0);
        int table2Param = ViewConfiguration.getPressedStateDuration() >> 16;
        Object[] table2Out = new Object[1];
        decodeType("", table2Param, table2Out);
        String table2Name = ((String) table2Out[0]).intern();
        final TableInfo _secondInfo = new TableInfo(table2Name, _secondColumns, _secondForeignKeys, _secondIndices);
        int read2Param = TextUtils.indexOf("", "");
        Object[] read2Out = new Object[1];
        decodeType("", read2Param, read2Out);
        final TableInfo _secondExisting = TableInfo.read(_db, ((String) read2Out[0]).intern());
        if (!_secondInfo.equals(_secondExisting)) {
          int prefix2Param = 88 - (ViewConfiguration.getPressedStateDuration() >> 16);
          Object[] prefix2Out = new Object[1];
          decodeIdentifier(StringDecoder.decodeStringSecure(""), prefix2Param, prefix2Out);
          String prefix2 = ((String) prefix2Out[0]).intern();
          String expected2 = String.valueOf(_secondInfo);
          int found2Param = -16777216 - Color.rgb(0, 0, 0);
          Object[] found2Out = new Object[1];
          decodeType(messageCipher, found2Param, found2Out);
          String message2 = prefix2 + expected2 + ((String) found2Out[0]).intern() + _secondExisting;
          RoomOpenHelper.ValidationResult result2 = new RoomOpenHelper.ValidationResult(false, message2);
          int bn = cursorB + 55;
          cursorA = bn % 128;
          if (bn % 2 == 0) {
            return result2;
          }
          throw null;
        }
        // Both tables matched, so a valid result with no message lets the open continue.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    };
    // RoomOpenHelper checks the identity hash against the one stored in the database on open. The
    // legacy hash is accepted for databases whose stored identity predates the current format. A
    // mismatch with both makes Room treat the schema as changed.
    char identityKey = (char) (43679 - AndroidCharacter.getMirror('0'));
    int identityParam = ViewConfiguration.getEdgeSlop() >> 16;
    Object[] identityOut = new Object[1];
    decodeString(identityKey, StringDecoder.decodeStringSecure(""), "",
        StringDecoder.decodeStringSecure(""), identityParam, identityOut);
    String identityHash = ((String) identityOut[0]).intern();
    char legacyKey = (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 11042);
    int legacyParam = 48 - AndroidCharacter.getMirror('0');
    Object[] legacyOut = new Object[1];
    decodeString(legacyKey, "", StringDecoder.decodeStringSecure(""), "", legacyParam, legacyOut);
    String legacyHash = ((String) legacyOut[0]).intern();
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(_config, _delegate, identityHash, legacyHash);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_config.context)
        .name(_config.name)
        .callback(_openCallback)
        .build();
    // The helper is built by whatever factory the DatabaseConfiguration carries, so this class
    // never picks the SQLite implementation itself.
    final SupportSQLiteOpenHelper _helper = _config.sqliteOpenHelperFactory.create(_sqliteConfig);
    int bn = cursorB + 105;
    cursorA = bn % 128;
    if (bn % 2 == 0) {
      return _helper;
    }
    throw null;
  }

  // Same double-checked lazy creation as clientDao(), returning a CardDao2 held in analyticsDao.
  @Override
  public EventDao eventDao() {
    if (analyticsDao != null) {
      return analyticsDao;
    } else {
      synchronized(this) {
        if(analyticsDao == null) {
          analyticsDao = new CardDao2(this);
        }
        return analyticsDao;
      }
    }
  }

  // Room appends these to its migration list. Arrays.asList over an empty array gives a fixed-size
  // empty list, so no auto-migrations exist.
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    int bn = cursorA + 53;
    cursorB = bn % 128;
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    int bn0 = cursorA + 7;
    cursorB = bn0 % 128;
    int r = bn0 % 2;
    return _autoMigrations;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, so Room requires no AutoMigrationSpec instances in the builder.
    final HashSet<Class<? extends AutoMigrationSpec>> _specs = new HashSet<Class<? extends AutoMigrationSpec>>();
    int bn = cursorB + 21;
    cursorA = bn % 128;
    int r = bn % 2;
    return _specs;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO interface is mapped to the list returned by its implementation's static method.
    // Room uses these lists to check that every type converter a DAO needs was supplied to the
    // builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(EventDao.class, CardDao2.emptyClasses());
    _typeConvertersMap.put(ClientDao.class, CardDaoImpl.emptyList());
    int bn = cursorA + 103;
    cursorB = bn % 128;
    if (bn % 2 != 0) {
      return _typeConvertersMap;
    }
    // always throws ArithmeticException
    int trap = 44 / 0;
    return _typeConvertersMap;
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at call sites, so callers need no throws clause. The
    // erased cast throws the original object unchanged, and the declared return type lets callers
    // write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
