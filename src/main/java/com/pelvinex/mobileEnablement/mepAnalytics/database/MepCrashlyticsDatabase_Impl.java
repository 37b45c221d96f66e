/*
 * Implements the Room database declared by the abstract class it extends. It lazily builds the two
 * DAOs, clears both tables, sets up invalidation tracking over two tables, and supplies a version
 * 1 open-helper delegate that creates, drops, opens and validates the schema. Every SQL statement,
 * table name, column name and schema hash is held encoded and rebuilt just before use by one of
 * the private decoders; each decoder fetches its round functions by reflection and caches each
 * Method in ResourceLoader.registry under an int key. Static counters in the outer class and in
 * the delegate are advanced modulo 128 on most calls, and their parity picks the branch that runs.
 * The delegate reaches the owner's mCallbacks and mDatabase only through the static helpers, and
 * onOpen stores mDatabase before it initializes the invalidation tracker.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.database;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

import com.pelvinex.mobileEnablement.displayCard.cardstore.CardDao;
import com.pelvinex.mobileEnablement.displayCard.cardstore.ClientDao;
import com.pelvinex.mobileEnablement.displayCard.cardstore.EventDao;
import com.pelvinex.mobileEnablement.displayCard.cardstore.EventDaoImpl;
import com.pelvinex.mobileEnablement.displayCard.crypto.CharCursor;
import com.pelvinex.mobileEnablement.displayCard.crypto.CipherWords;
import com.pelvinex.mobileEnablement.displayCard.crypto.Span;
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader;

import app.strings.StringDecoder;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room instantiates this subclass and calls the overridden factory methods; the two DAO fields are
 * the only per-instance state, and every other field is static and shared by all instances.
 */
public final class MepCrashlyticsDatabase_Impl extends MepCrashlyticsDatabase {

    /**
     * Key bytes that decodeBytes walks, one byte per output byte after the first. It is filled by
     * initDecodeKey from the static initializer, so it is set before any method of the class can
     * run.
     */
    public static byte[] $decodeKeyBytes = null;
    public static int $decodeSeed = 0;
    // Counters driving the opaque branch predicates of the string decoder.
    private static int decodeCursor;
    /**
     * Paired with decodeCursor: decodeString writes one counter from the other plus a fixed step,
     * each time wrapped to the range 0 to 127.
     */
    private static int decodeMark;
    // Counters driving the opaque branch predicates of the accessors.
    private static int accessCursor;
    /**
     * Paired with accessCursor; the accessors and overrides write one counter from the other plus
     * an odd step, wrapped to 0 to 127, and read the parity of the unwrapped sum.
     */
    private static int accessMark;
    // Round keys of the string decoder.
    private static char secondRoundKey;
    /**
     * The two masks are widened, XORed with a 64-bit constant and cut back to a char before each
     * round adds them; the two keys are passed unchanged to the reflective round function.
     */
    private static char firstRoundMask;
    private static char firstRoundKey;
    private static char secondRoundMask;
    /**
     * Lazily created by eventDao; volatile so a thread that sees a non-null value through the
     * unsynchronized fast path also sees the fully constructed DAO.
     */
    private volatile EventDao _cardDao;
    /**
     * Lazily created by clientDao under the same double-checked pattern as _cardDao.
     */
    private volatile ClientDao _tokenDao;

    static {
        // Runs first so the decode key is in place before any decoder can be reached through the
        // later static assignments or through an instance.
        initDecodeKey();
        decodeCursor = 0;
        decodeMark = 1;
        accessCursor = 0;
        accessMark = 1;
        // The four round constants are assigned once here and never written again in the shown
        // code, so every decodeString call uses the same keys.
        secondRoundKey = '\u8600';
        firstRoundMask = '\u7ef4';
        firstRoundKey = '\ubd01';
        secondRoundMask = '\u1cad';
    }

    /**
     * Gives the delegate the owner's mCallbacks list. It always returns the list; the two counter
     * updates only move accessMark, for example from accessCursor 0 to 65 and then to 41.
     */
    static List callbacksForDropCheck(MepCrashlyticsDatabase_Impl impl) {
        int current = MepCrashlyticsDatabase_Impl.accessCursor;
        int step = current + 65;
        accessMark = step % 128;
        int parity = step % 2;
        List callbacks = impl.mCallbacks;
        int nextStep = current + 41;
        accessMark = nextStep % 128;
        int nextParity = nextStep % 2;
        return callbacks;
    }

    /**
     * Gives onCreate the callbacks list for its null check. The return depends on the parity of
     * accessCursor plus 9: an odd sum, such as 9 from a zero cursor, takes the return branch.
     */
    static List callbacksForCreateCheck(MepCrashlyticsDatabase_Impl impl) {
        int current = MepCrashlyticsDatabase_Impl.accessCursor;
        int step = current + 97;
        accessMark = step % 128;
        int parity = step % 2;
        List callbacks = impl.mCallbacks;
        int nextStep = current + 9;
        accessMark = nextStep % 128;
        if ((nextStep % 2 == 0 ? 29 : 10) == 10) {
            return callbacks;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Supplies the list whose size bounds the onCreate loop. With accessCursor at 0 the step is
     * 35, which is odd, so branch 1 is chosen and the list is returned.
     */
    static List callbacksForCreateSize(MepCrashlyticsDatabase_Impl impl) {
        int step = MepCrashlyticsDatabase_Impl.accessCursor + 35;
        accessMark = step % 128;
        int branch = step % 2 == 0 ? 0 : 1;
        List callbacks = impl.mCallbacks;
        if (branch == 1) {
            return callbacks;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Calls Room's internalInitInvalidationTracker on the owner with the opened database. onOpen
     * calls this right after assignDatabase, so the tracker starts on the same connection that has
     * just been stored in mDatabase.
     */
    static void initTracker(MepCrashlyticsDatabase_Impl impl, SupportSQLiteDatabase database) {
        int step = MepCrashlyticsDatabase_Impl.accessCursor + 51;
        accessMark = step % 128;
        int parity = step % 2;
        impl.internalInitInvalidationTracker(database);
        int nextStep = MepCrashlyticsDatabase_Impl.accessCursor + 115;
        accessMark = nextStep % 128;
        if ((nextStep % 2 == 0 ? 1 : 0) == 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Stores the opened connection into the owner's mDatabase and returns it. This helper writes
     * accessCursor from accessMark, the opposite direction from the list accessors, so the two
     * counters feed each other.
     */
    static SupportSQLiteDatabase assignDatabase(MepCrashlyticsDatabase_Impl impl, SupportSQLiteDatabase mDatabase) {
        int step = accessMark + 53;
        MepCrashlyticsDatabase_Impl.accessCursor = step % 128;
        int branch = step % 2 != 0 ? 12 : 81;
        impl.mDatabase = mDatabase;
        if (branch == 81) {
            int nextStep = accessMark + 17;
            MepCrashlyticsDatabase_Impl.accessCursor = nextStep % 128;
            int nextParity = nextStep % 2;
            return mDatabase;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the list from which dropAllTables takes each callback by index. Because it is looked
     * up again on every loop pass, each get reads the owner's current list.
     */
    static List callbacksForDropItem(MepCrashlyticsDatabase_Impl impl) {
        int step = accessMark + 9;
        int wrapped = MepCrashlyticsDatabase_Impl.accessCursor = step % 128;
        int parity = step % 2;
        List callbacks = impl.mCallbacks;
        int nextStep = wrapped + 5;
        accessMark = nextStep % 128;
        int nextParity = nextStep % 2;
        return callbacks;
    }

    /**
     * Provides the size bound for the destructive-migration loop. The counter step accessMark plus
     * 91 is stored in accessCursor, then 11 more is added and stored in accessMark.
     */
    static List callbacksForDropSize(MepCrashlyticsDatabase_Impl impl) {
        int step = accessMark + 91;
        int wrapped = step % 128;
        MepCrashlyticsDatabase_Impl.accessCursor = wrapped;
        int branch = step % 2 != 0 ? 80 : 29;
        List callbacks = impl.mCallbacks;
        if (branch == 80) {
            try {
                int trap = 89 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        wrapped += 11;
        accessMark = wrapped % 128;
        int parity = wrapped % 2;
        return callbacks;
    }

    /**
     * Supplies the size that bounds the onOpen callback loop. It advances accessCursor to
     * accessMark plus 25 and then accessMark by a further 45, both wrapped to 128.
     */
    static List callbacksForOpenSize(MepCrashlyticsDatabase_Impl impl) {
        int step = accessMark + 25;
        int wrapped = step % 128;
        MepCrashlyticsDatabase_Impl.accessCursor = wrapped;
        int branch = step % 2 != 0 ? 0 : 1;
        List callbacks = impl.mCallbacks;
        if (branch != 1) {
            try {
                int trap = 31 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        wrapped += 45;
        accessMark = wrapped % 128;
        if ((wrapped % 2 == 0 ? 41 : 52) != 52) {
            try {
                int trap = 62 / 0;
                return callbacks;
            } catch (Throwable e) {
                throw e;
            }
        }
        return callbacks;
    }

    /**
     * Returns the list that onCreate indexes on each loop pass. accessMark becomes accessCursor
     * plus 121 modulo 128, and accessCursor is then set 51 above that value, also wrapped.
     */
    static List callbacksForCreateItem(MepCrashlyticsDatabase_Impl impl) {
        int step = MepCrashlyticsDatabase_Impl.accessCursor + 121;
        int wrapped = accessMark = step % 128;
        int parity = step % 2;
        List callbacks = impl.mCallbacks;
        int nextStep = wrapped + 51;
        MepCrashlyticsDatabase_Impl.accessCursor = nextStep % 128;
        int nextParity = nextStep % 2;
        return callbacks;
    }

    // Decodes an obfuscated string pairwise through reflectively resolved round functions.
    private static void decodeString(String encoded, int length, Object[] result) {
        try {
            Object source;
            // A null input skips toCharArray and leaves source null; the cast on the next lines
            // keeps it null, so the length check below is where such input would fail.
            if (encoded != null) {
                int step = decodeCursor + 35;
                decodeMark = step % 128;
                if ((step % 2 == 0 ? 1 : 0) != 1) {
                    source = encoded.toCharArray();
                } else {
                    source = encoded.toCharArray();
                    try {
                        int trap = 68 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
            } else {
                source = encoded;
            }
            // The characters are consumed two at a time, so the input length is expected to be
            // even; the round loop reads chars[position + 1] without a bounds check of its own.
            char[] chars = (char[]) source;
            CharCursor cursor = new CharCursor();
            // The output buffer is as long as the encoded input, and the requested length argument
            // later trims it. For example, 20 encoded characters with length 19 drop the last
            // decoded character.
            char[] out = new char[chars.length];
            cursor.position = 0;
            char[] pair = new char[2];
            // Each pass decodes one pair at cursor.position; the loop ends only when the position
            // reaches the input length, so it depends on the reflective call at the end of the
            // pass moving the cursor forward.
            while (true) {
                int position = cursor.position;
                if (position < chars.length) {
                    int step = decodeCursor + 67;
                    decodeMark = step % 128;
                    int branch = step % 2 == 0 ? 50 : 72;
                    // Running round constant that starts at 58224 for every pair and is lowered by
                    // 40503 after each round, for example 58224, then 17721, then -22782, wrapping
                    // as int arithmetic.
                    int sum = 58224;
                    int round;
                    if (branch != 72) {
                        pair[0] = chars[position];
                        pair[1] = chars[position >> 0];
                        round = 1;
                    } else {
                        // The left half of the pair is the character at the cursor and the right
                        // half is the one after it; position is bumped locally, but the cursor
                        // field itself is left unchanged.
                        pair[0] = chars[position];
                        position++;
                        pair[1] = chars[position];
                        round = 0;
                    }
                    // Sixteen rounds per pair, counted from round; each round rewrites both
                    // halves, first the right from the left and then the left from the new right.
                    for (; (round < 16 ? 0 : 1) != 1; round++) {
                        int roundStep = decodeMark + 5;
                        decodeCursor = roundStep % 128;
                        int roundParity = roundStep % 2;
                        char right = pair[1];
                        char left = pair[0];
                        // Combines the left half with the running sum and the left half shifted
                        // four places, plus a masked constant; the result and the left half
                        // shifted right by five go to the round function together with the right
                        // half and the first key.
                        int mixed = left + sum ^ (left << 4) + (char) (int) (firstRoundMask ^ 0xeb6b8ba17368abcbL);
                        int shifted = left >>> 5;
                        char roundKey = MepCrashlyticsDatabase_Impl.firstRoundKey;
                        Map<Integer, Object> registry;
                        char charValue;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) roundKey;
                            args[2] = shifted;
                            args[1] = mixed;
                            args[0] = (int) right;
                            registry = ResourceLoader.registry;
                            // Method cache: the first round resolves the target class and method,
                            // then stores the Method under this key, so later rounds and later
                            // calls skip the lookup as long as the entry stays in the registry.
                            Object method = registry.get(-220918014);
                            if (method == null) {
                                // The platform calls in these arguments return fixed values for
                                // these inputs; for example, a 100 ms tap timeout shifted right by
                                // 16 is 0, which leaves the second argument at 47.
                                Class target = (Class) ResourceLoader.resolveObject((char) View.resolveSize(0,
                                        0), 47 - (ViewConfiguration.getTapTimeout() >> 16),
                                        1321 - (ViewConfiguration.getPressedStateDuration() >> 16));
                                byte lengthSeed = (byte) 0;
                                byte offsetSeed = (byte) lengthSeed;
                                Object[] nameHolder = new Object[1];
                                // The method name is rebuilt from the key bytes; with both seeds 0
                                // decodeBytes builds a one-byte name and reads no key byte.
                                decodeBytes(lengthSeed, offsetSeed, (byte) (offsetSeed + 1), nameHolder);
                                String name = (String) nameHolder[0];
                                Class[] parameterTypes = new Class[4];
                                Class<Integer> intType = int.class;
                                parameterTypes[0] = intType;
                                parameterTypes[1] = intType;
                                parameterTypes[2] = intType;
                                parameterTypes[3] = intType;
                                // The round function is looked up as a public method taking four
                                // ints, matching the four boxed Integer arguments in args.
                                method = target.getMethod(name, parameterTypes);
                                registry.put(-220918014, method);
                            }
                            // Invoked as a static method with a null receiver; its boxed result is
                            // unboxed to a char, so it is expected to return a Character.
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            // Method.invoke wraps anything the target throws in an
                            // InvocationTargetException, so the cause is rethrown to surface the
                            // real error, and the wrapper itself is rethrown only when it has no
                            // cause.
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // The right half is replaced before the second half-round runs, because
                        // the second call mixes from this new value rather than from the old right
                        // half.
                        pair[1] = charValue;
                        char secondLeft = pair[0];
                        // Mirrors the first half-round with roles swapped: the new right half
                        // feeds the mix, the second mask supplies the constant, and the old left
                        // half is the value being changed.
                        int secondMixed = charValue + sum ^ (charValue << 4) + (char) (int) (secondRoundMask ^ 0xeb6b8ba17368abcbL);
                        int secondShifted = charValue >>> 5;
                        char secondKey = MepCrashlyticsDatabase_Impl.secondRoundKey;
                        char secondValue;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) secondKey;
                            args[2] = secondShifted;
                            args[1] = secondMixed;
                            args[0] = (int) secondLeft;
                            // Shares the cache key with the first half-round, so both halves call
                            // the same resolved method and differ only in their arguments and key.
                            Object method = registry.get(-220918014);
                            if (method == null) {
                                char selector = (char) TextUtils.getCapsMode("", 0, 0);
                                int width = TextUtils.lastIndexOf("", '0', 0) + 48;
                                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                Class target = (Class) ResourceLoader.resolveObject(selector, width,
                                        (degrees > 0.0 ? 1
                                        : degrees == 0.0 ? 0 : -1) + 1321);
                                byte lengthSeed = (byte) 0;
                                byte offsetSeed = (byte) lengthSeed;
                                Object[] nameHolder = new Object[1];
                                decodeBytes(lengthSeed, offsetSeed, (byte) (offsetSeed + 1), nameHolder);
                                String name = (String) nameHolder[0];
                                Class[] parameterTypes = new Class[4];
                                Class<Integer> intType = int.class;
                                parameterTypes[0] = intType;
                                parameterTypes[1] = intType;
                                parameterTypes[2] = intType;
                                parameterTypes[3] = intType;
                                method = target.getMethod(name, parameterTypes);
                                registry.put(-220918014, method);
                            }
                            secondValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // Completing the round here lets the next round read an updated pair from
                        // both halves before the sum is lowered.
                        pair[0] = secondValue;
                        sum -= 40503;
                    }
                    // The decoded pair is written back at the same index it was read from, keeping
                    // input and output positions aligned.
                    int outPosition = cursor.position;
                    out[outPosition] = pair[0];
                    out[outPosition + 1] = pair[1];
                    try {
                        // Resolves and calls a two-argument static method that receives the cursor
                        // twice; this is the only step in the loop that can move cursor.position
                        // forward to the next pair.
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Map<Integer, Object> registry = ResourceLoader.registry;
                        Object method = registry.get(-657481503);
                        if (method == null) {
                            char selector = (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 60250);
                            int width = 46 - android.os.Process.getGidForName("");
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            Class target = (Class) ResourceLoader.resolveObject(selector, width,
                                    (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 1227);
                            byte lengthSeed = (byte) 0;
                            byte offsetSeed = (byte) lengthSeed;
                            Object[] nameHolder = new Object[1];
                            decodeBytes(lengthSeed, offsetSeed, (byte) offsetSeed, nameHolder);
                            method = target.getMethod((String) nameHolder[0], Object.class, Object.class);
                            registry.put(-657481503, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int endStep = decodeMark + 91;
                    decodeCursor = endStep % 128;
                    int endParity = endStep % 2;
                    continue;
                }
                // Only the first length characters are kept, so a caller that asks for more
                // characters than the input holds gets an IndexOutOfBoundsException from the
                // String constructor.
                result[0] = new String(out, 0, length);
                return;
            }
        } catch (Throwable undeclared) {
            // The reflective steps can throw checked exceptions; sneakyThrow rethrows them
            // unchanged without adding a throws clause to the decoder.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Provides the onOpen null check with the callbacks list. The list is returned when
     * accessCursor plus 27 is odd, for example 27 when the cursor is 0.
     */
    static List callbacksForOpenCheck(MepCrashlyticsDatabase_Impl impl) {
        int step = MepCrashlyticsDatabase_Impl.accessCursor + 27;
        accessMark = step % 128;
        int branch = step % 2 == 0 ? 71 : 5;
        List callbacks = impl.mCallbacks;
        if (branch == 5) {
            return callbacks;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Sets the decode key bytes and a seed value; it must run before decodeBytes, which reads
     * $decodeKeyBytes.
     */
    static void initDecodeKey() {
        $decodeKeyBytes = new byte[]{};
        $decodeSeed = 67;
    }

    /**
     * Returns the list that the onOpen loop indexes. Both counter updates start from the same
     * captured accessCursor, so only the second value, cursor plus 29, remains in accessMark.
     */
    static List callbacksForOpenItem(MepCrashlyticsDatabase_Impl impl) {
        int current = MepCrashlyticsDatabase_Impl.accessCursor;
        int step = current + 47;
        accessMark = step % 128;
        int parity = step % 2;
        List callbacks = impl.mCallbacks;
        int nextStep = current + 29;
        accessMark = nextStep % 128;
        int nextParity = nextStep % 2;
        return callbacks;
    }

    // Builds a method name from the key bytes.
    private static void decodeBytes(byte lengthSeed, byte offsetSeed, short valueSeed, Object[] result) {
        // The output length is lengthSeed * 4 + 1 and the first byte is 105 minus valueSeed * 8;
        // each later byte subtracts the next key byte from the previous one, with the key index
        // starting at 3 minus offsetSeed * 3.
        int keyIndex = 3 - offsetSeed * 3;
        byte[] key = $decodeKeyBytes;
        int length = lengthSeed * 4 + 1;
        int value = 105 - valueSeed * 8;
        byte[] out = new byte[length];
        int index;
        // The null-key branch folds the key index into the first value; with a non-null key the
        // start value is kept as computed.
        if (key == null) {
            value = keyIndex + -value;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            int nextIndex = index + 1;
            // Writes the current value first and then checks the count, so a length of 1 returns
            // after a single byte and reads no key byte.
            out[index] = (byte) value;
            keyIndex++;
            if (nextIndex == length) {
                // Uses the deprecated String(byte[], int hibyte) constructor: with hibyte 0, each
                // byte becomes a char whose high 8 bits are zero.
                result[0] = new String(out, 0);
                return;
            }
            value += -key[keyIndex];
            index = nextIndex;
        }
    }

    @Override
    public ClientDao clientDao() {
        // Double-checked creation: the volatile read returns an existing DAO without locking, and
        // only the first callers synchronize on the database to build it.
        if (this._tokenDao != null) {
            return this._tokenDao;
        }
        ClientDao clientDao;
        synchronized (this) {
            // Checked again under the lock so that two threads racing past the first check still
            // create only one CardDao.
            if (this._tokenDao == null) {
                this._tokenDao = new CardDao(this);
            }
            clientDao = this._tokenDao;
        }
        return clientDao;
    }

    @Override
    public void clearAllTables() {
        // Decoded once at entry; both the success and the failure path reuse it for the statement
        // that runs when no transaction remains open.
        String closingEncoded = StringDecoder.decode("");
        int step = MepCrashlyticsDatabase_Impl.accessCursor + 119;
        accessMark = step % 128;
        int parity = step % 2;
        // Room refuses to run this on the main thread unless main-thread queries are allowed in
        // the configuration, so the call can throw before the database is touched.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // Both clearing statements run inside one transaction so that they commit together or
            // roll back together.
            super.beginTransaction();
            String firstEncoded = StringDecoder.decode("");
            // Drawable.resolveOpacity returns its first argument when both are equal, so this
            // length works out to 19; secondSize below is 20 because normalizeMetaState(0) is 0.
            int firstSize = 19 - Drawable.resolveOpacity(0, 0);
            Object[] firstHolder = new Object[1];
            decodeString(firstEncoded, firstSize, firstHolder);
            // The decoded text is interned before execSQL; the call runs whatever statement the
            // decoder produced.
            writableDatabase.execSQL(((String) firstHolder[0]).intern());
            int secondSize = 20 - KeyEvent.normalizeMetaState(0);
            Object[] secondHolder = new Object[1];
            decodeString("",
                    secondSize, secondHolder);
            writableDatabase.execSQL(((String) secondHolder[0]).intern());
            // Without this mark, the endTransaction after the try block would roll back both
            // statements.
            super.setTransactionSuccessful();
        } catch (Throwable e) {
            // On failure the transaction is ended without the success mark, which rolls it back,
            // and the same follow-up query and statement as the success path run before the error
            // is rethrown.
            super.endTransaction();
            float zeroLength = PointF.length(0.0F, 0.0F);
            int checkpointSize = (zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1) + 27;
            Object[] checkpointHolder = new Object[1];
            decodeString("",
                    checkpointSize, checkpointHolder);
            // The query's cursor is closed at once, because only the side effect of running the
            // query is needed and not its rows.
            writableDatabase.query(((String) checkpointHolder[0]).intern()).close();
            // The closing statement runs only when no transaction is still open on this
            // connection, for example when this call was not nested inside an outer transaction.
            if (!writableDatabase.inTransaction()) {
                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                int closingSize = (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 5;
                Object[] closingHolder = new Object[1];
                decodeString(closingEncoded, closingSize, closingHolder);
                writableDatabase.execSQL(((String) closingHolder[0]).intern());
            }
            // The original failure is rethrown after cleanup, so callers see it instead of an
            // error from the cleanup steps.
            throw e;
        }
        // Commits the two statements; this runs only on the success path because the catch block
        // always rethrows.
        super.endTransaction();
        // The scroll bar size is a few pixels, so shifting right by 8 gives 0 and the query length
        // is 27, the same as on the failure path.
        int checkpointSize = 27 - (ViewConfiguration.getScrollBarSize() >> 8);
        Object[] checkpointHolder = new Object[1];
        decodeString("",
                checkpointSize, checkpointHolder);
        writableDatabase.query(((String) checkpointHolder[0]).intern()).close();
        // Returns early while a transaction is still open, which leaves the closing statement for
        // the case where the connection has no active transaction.
        if ((!writableDatabase.inTransaction() ? 1 : 0) != 1) {
            int endStep = MepCrashlyticsDatabase_Impl.accessCursor + 1;
            accessMark = endStep % 128;
            int endParity = endStep % 2;
            return;
        }
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        int closingSize = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 6;
        Object[] closingHolder = new Object[1];
        decodeString(closingEncoded, closingSize, closingHolder);
        writableDatabase.execSQL(((String) closingHolder[0]).intern());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views are registered, so the tracker watches only the two table
        // names below.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        Object resetSql = InvalidationTracker.RESET_UPDATED_TABLES_SQL;
        String[] tableNames = new String[2];
        float zeroLength = PointF.length(0.0F, 0.0F);
        // PointF.length(0, 0) is 0, so the sign term is 0 and the first name is 5 characters; the
        // second name is 6, because the long-press timeout shifted right by 16 is 0.
        int firstSize = 5 - (zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1);
        Object[] firstHolder = new Object[1];
        decodeString(StringDecoder.decode(""), firstSize, firstHolder);
        tableNames[0] = ((String) firstHolder[0]).intern();
        int secondSize = (ViewConfiguration.getLongPressTimeout() >> 16) + 6;
        Object[] secondHolder = new Object[1];
        decodeString("", secondSize, secondHolder);
        tableNames[1] = ((String) secondHolder[0]).intern();
        // Room uses this tracker to notify observers when either named table changes; the names
        // must match the tables that createAllTables creates.
        InvalidationTracker tracker = new InvalidationTracker(this, shadowTablesMap, viewTables, tableNames);
        int step = MepCrashlyticsDatabase_Impl.accessCursor + 21;
        accessMark = step % 128;
        int parity = step % 2;
        return tracker;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        MepCrashlyticsDatabase_Impl owner = this;
        // Version 1 is passed to the delegate; RoomOpenHelper compares it with the stored schema
        // version when deciding between create, open and migrate.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            public static byte[] $helperKeyBytes = null;
            public static int $helperSeed = 0;
            // Counters driving the opaque branch predicates of the decoders.
            private static int helperDecodeCursor;
            private static int helperDecodeMark;
            // Counters driving the opaque branch predicates of the callbacks.
            private static int callbackCursor;
            private static int callbackMark;
            // Encoded round keys that decodeInts unmasks through a reflective call before use;
            // they are set once in the static initializer.
            private static int[] keyTable;
            // Part of the XOR mask that decodeLongs applies to each value before turning it into a
            // char.
            private static long longKey;

            static {
                // Runs before the counters and tables are assigned, so the helper key bytes are in
                // place before any decoder can read them.
                initHelperKey();
                helperDecodeCursor = 0;
                helperDecodeMark = 1;
                callbackCursor = 0;
                callbackMark = 1;
                keyTable = new int[]{};
                longKey = 3477922885341088117L;
            }

            // Decodes a string packed as int pairs with a 16-round block cipher.
            private static void decodeInts(int[] data, int length, Object[] result) {
                try {
                    CipherWords words = new CipherWords();
                    char[] block = new char[4];
                    // Each input int carries two chars, so the buffer holds data.length * 2
                    // characters before the final trim to length.
                    char[] out = new char[data.length * 2];
                    int[] keys = keyTable;
                    String probe = StringDecoder.decode("");
                    // Every key is passed through a reflective unmasking call; this first pass
                    // only decides keyCount, the length of roundKeys.
                    if (keys != null) {
                        int step = helperDecodeMark + 51;
                        helperDecodeCursor = step % 128;
                        int parity = step % 2;
                        // The key count sets how many round keys exist; the block loop reads
                        // roundKeys[0] to roundKeys[17], so the table needs at least 18 entries.
                        int keyCount = keys.length;
                        int[] unmasked = new int[keyCount];
                        for (int index = 0; index < keyCount; index++) {
                            int key = keys[index];
                            int value;
                            try {
                                Object[] args = {key};
                                Map<Integer, Object> registry = ResourceLoader.registry;
                                Object method = registry.get(1487449648);
                                if (method == null) {
                                    method = ((Class) ResourceLoader.resolveObject((char) (TextUtils.indexOf(probe,
                                            '0') + 1), (ViewConfiguration.getTapTimeout() >> 16) + 46,
                                            2164 - (ViewConfiguration.getScrollDefaultDelay() >> 16)))
                                            .getMethod("", int.class);
                                    registry.put(1487449648, method);
                                }
                                // The unmasking method returns a boxed Integer; its cache key is
                                // shared with the second pass below, so both passes call the same
                                // method.
                                value = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            unmasked[index] = value;
                        }
                        keys = unmasked;
                    }
                    // roundKeys is sized from the first pass and filled from the second, so both
                    // passes must produce arrays of the same length for the copy to succeed.
                    int keyCount = keys.length;
                    int[] roundKeys = new int[keyCount];
                    int[] source = keyTable;
                    if ((source != null ? 0 : 1) != 1) {
                        int sourceLength = source.length;
                        int[] unmaskedSource = new int[sourceLength];
                        for (int index = 0; index < sourceLength; index++) {
                            int step = helperDecodeCursor + 37;
                            helperDecodeMark = step % 128;
                            int parity = step % 2;
                            int key = source[index];
                            int value;
                            try {
                                Object[] args = {key};
                                Map<Integer, Object> registry = ResourceLoader.registry;
                                Object method = registry.get(1487449648);
                                if (method == null) {
                                    char selector = (char) (MotionEvent.axisFromString(probe) + 1);
                                    float zeroLength = PointF.length(0.0F, 0.0F);
                                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                    method = ((Class) ResourceLoader.resolveObject(selector,
                                            (zeroLength > 0.0F ? 1 : zeroLength == 0.0F ? 0 : -1) + 46,
                                            (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 2165))
                                            .getMethod("", int.class);
                                    registry.put(1487449648, method);
                                }
                                value = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            unmaskedSource[index] = value;
                        }
                        source = unmaskedSource;
                    }
                    // The copy keeps the unmasked keys apart from keyTable, so reordering
                    // roundKeys during decoding leaves the static table untouched.
                    System.arraycopy(source, 0, roundKeys, 0, keyCount);
                    words.position = 0;
                    while (true) {
                        int position = words.position;
                        // The loop ends once words.position reaches the input length; decoding
                        // then stops and the output is trimmed to the requested length.
                        if ((position < data.length ? 64 : 44) != 64) {
                            String decoded = new String(out, 0, length);
                            int step = helperDecodeCursor + 55;
                            helperDecodeMark = step % 128;
                            if ((step % 2 == 0 ? 38 : 92) == 92) {
                                result[0] = decoded;
                                return;
                            }
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        int first = data[position];
                        // Each block is two input ints split into four 16-bit chars; the pairs are
                        // then rejoined into two 32-bit words, so word1 equals data[position] and
                        // word2 equals data[position + 1].
                        char high1 = block[0] = (char) (first >> 16);
                        char low1 = block[1] = (char) first;
                        char high2 = block[2] = (char) (data[position + 1] >> 16);
                        position++;
                        char low2 = block[3] = (char) data[position];
                        words.word1 = (high1 << 16) + low1;
                        words.word2 = (high2 << 16) + low2;
                        // The same CipherWords.reverseWords call runs before the 16 rounds and
                        // again after them, so each block's rounds see roundKeys in the same
                        // order.
                        CipherWords.reverseWords(roundKeys);
                        // Each of the 16 rounds XORs word1 with one round key, passes the result
                        // through tableMix, and asks the reflective step for the value that
                        // becomes the new word2.
                        for (int round = 0; round < 16; round++) {
                            int mixed = CipherWords.tableMix(words.word1 ^= roundKeys[round]);
                            int next;
                            try {
                                Object[] args = new Object[4];
                                args[3] = words;
                                args[2] = words;
                                args[1] = mixed;
                                args[0] = words;
                                Map<Integer, Object> registry = ResourceLoader.registry;
                                Object method = registry.get(-554022626);
                                if (method == null) {
                                    method = ((Class) ResourceLoader.resolveObject((char) ((ViewConfiguration.getDoubleTapTimeout()
                                            >> 16) + 55408), (ViewConfiguration.getEdgeSlop() >> 16) + 47,
                                            TextUtils.indexOf(probe, probe, 0) + 2117))
                                            .getMethod("", Object.class, int.class, Object.class, Object.class);
                                    registry.put(-554022626, method);
                                }
                                next = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            // The halves swap after every round: the old word2 moves into word1
                            // and the reflective result takes word2.
                            words.word1 = words.word2;
                            words.word2 = next;
                        }
                        int left = words.word1;
                        int right = words.word2;
                        // After the rounds, the halves swap once more, and keys 16 and 17 are
                        // XORed into the right and left halves respectively.
                        int newRight = left ^ roundKeys[16];
                        words.word2 = newRight;
                        int newLeft = right ^ roundKeys[17];
                        words.word1 = newLeft;
                        // Each output word is split back into a high and a low char, so one block
                        // of two ints yields four output characters.
                        block[0] = (char) (newLeft >>> 16);
                        block[1] = (char) newLeft;
                        block[2] = (char) (newRight >>> 16);
                        block[3] = (char) newRight;
                        CipherWords.reverseWords(roundKeys);
                        int outPosition = words.position;
                        // The output index is twice the int index, so the block read from data[2]
                        // and data[3] fills characters 4 to 7.
                        out[outPosition * 2] = block[0];
                        out[outPosition * 2 + 1] = block[1];
                        out[outPosition * 2 + 2] = block[2];
                        out[outPosition * 2 + 3] = block[3];
                        try {
                            Object[] args = new Object[2];
                            args[1] = words;
                            args[0] = words;
                            Map<Integer, Object> registry = ResourceLoader.registry;
                            Object method = registry.get(376521775);
                            if (method == null) {
                                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                Class target = (Class) ResourceLoader.resolveObject((char) (55239
                                        - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)),
                                        45 - TextUtils.indexOf(probe, '0', 0, 0), KeyEvent.getDeadChar(0, 0) + 1554);
                                byte valueSeed = (byte) 0;
                                byte offsetSeed = (byte) valueSeed;
                                Object[] nameHolder = new Object[1];
                                // The method name comes from decodeHelperBytes with zero seeds,
                                // which builds a one-character name.
                                decodeHelperBytes(valueSeed, offsetSeed, (byte) offsetSeed, nameHolder);
                                method = target.getMethod((String) nameHolder[0], Object.class, Object.class);
                                registry.put(376521775, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    }
                } catch (Throwable undeclared) {
                    throw sneakyThrow(undeclared);
                }
            }

            // Decodes a string char by char through reflectively resolved steps keyed by the seed.
            private static void decodeLongs(String encoded, int seed, Object[] result) {
                try {
                    int current = helperDecodeMark;
                    int step = current + 95;
                    helperDecodeCursor = step % 128;
                    int parity = step % 2;
                    Object source;
                    if ((encoded != null ? 30 : 5) != 5) {
                        current += 75;
                        helperDecodeCursor = current % 128;
                        int currentParity = current % 2;
                        source = encoded.toCharArray();
                    } else {
                        source = encoded;
                    }
                    char[] chars = (char[]) source;
                    Span span = new Span();
                    // The seed goes into span.high and is passed to every reflective step, so the
                    // same encoded text decodes differently under different seeds.
                    span.high = seed;
                    int length = chars.length;
                    // The first pass turns each input character into a long, and the second pass
                    // turns each long into one output character, so the output has as many
                    // characters as the input.
                    long[] values = new long[length];
                    span.low = 0;
                    while (true) {
                        int index = span.low;
                        int charCount = chars.length;
                        String probe = StringDecoder.decode("");
                        if (index < charCount) {
                            char current1 = chars[index];
                            Map<Integer, Object> registry;
                            long longValue;
                            try {
                                Object[] args = new Object[3];
                                args[2] = span;
                                args[1] = span;
                                args[0] = (int) current1;
                                registry = ResourceLoader.registry;
                                Object method = registry.get(-157907169);
                                if (method == null) {
                                    method = ((Class) ResourceLoader.resolveObject((char) (40018
                                            - (ViewConfiguration.getPressedStateDuration() >> 16)),
                                            47 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                                            (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 2304))
                                            .getMethod("", int.class, Object.class, Object.class);
                                    registry.put(-157907169, method);
                                }
                                longValue = (Long) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            // The raw step result is XORed with longKey, itself masked by a fixed
                            // constant, before it is stored.
                            values[index] = longValue ^ (longKey ^ 0xffd99870f685bac4L);
                            try {
                                Object[] args = new Object[2];
                                args[1] = span;
                                args[0] = span;
                                // This call advances span.low; the continue after it restarts the
                                // loop at the next character, which is the only way the first pass
                                // moves forward.
                                Object method = registry.get(-1193313705);
                                if (method == null) {
                                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                    char selector = (char) (9455
                                            - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1));
                                    int width = 47 - Color.blue(0);
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    method = ((Class) ResourceLoader.resolveObject(selector, width,
                                            95 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)))
                                            .getMethod(probe, Object.class, Object.class);
                                    registry.put(-1193313705, method);
                                }
                                ((Method) method).invoke(null, args);
                                continue;
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                        }
                        char[] decoded = new char[length];
                        // span.low is reset so the second pass walks the stored values from index
                        // 0.
                        span.low = 0;
                        while (true) {
                            int outIndex = span.low;
                            if ((outIndex < chars.length ? 92 : 97) != 97) {
                                int outStep = helperDecodeCursor + 123;
                                helperDecodeMark = outStep % 128;
                                int outParity = outStep % 2;
                                // Only the low 16 bits of each long survive the cast to char.
                                decoded[outIndex] = (char) (int) values[outIndex];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = span;
                                    args[0] = span;
                                    Map<Integer, Object> registry = ResourceLoader.registry;
                                    Object method = registry.get(-1193313705);
                                    if (method == null) {
                                        char selector = (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 9456);
                                        int width = 46 - MotionEvent.axisFromString(StringDecoder.decode(""));
                                        float complexToFloat = TypedValue.complexToFloat(0);
                                        method = ((Class) ResourceLoader.resolveObject(selector, width,
                                                (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 94))
                                                .getMethod(probe, Object.class, Object.class);
                                        registry.put(-1193313705, method);
                                    }
                                    ((Method) method).invoke(null, args);
                                    // The same advancing method moves span.low forward in the
                                    // second pass, so this loop, like the first, ends only when
                                    // the index reaches the input length.
                                    continue;
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                            }
                            result[0] = new String(decoded);
                            return;
                        }
                    }
                } catch (Throwable undeclared) {
                    throw sneakyThrow(undeclared);
                }
            }

            // Builds a method name from the helper key bytes.
            private static void decodeHelperBytes(int valueSeed, byte offsetSeed, int lengthSeed, Object[] result) {
                // The output length is lengthSeed * 2 + 1 and the first byte is 66 minus valueSeed
                // * 4; each following byte subtracts the next key byte, starting from index 4
                // minus offsetSeed * 3.
                int length = lengthSeed * 2 + 1;
                int keyIndex = 4 - offsetSeed * 3;
                byte[] key = $helperKeyBytes;
                int value = 66 - valueSeed * 4;
                byte[] out = new byte[length];
                int index = -1;
                int lastIndex = length - 1;
                if (key == null) {
                    value = -value + lastIndex;
                    keyIndex++;
                    index = -1;
                }
                while (true) {
                    index++;
                    out[index] = (byte) value;
                    if (index == lastIndex) {
                        result[0] = new String(out, 0);
                        return;
                    }
                    // Each step subtracts the current key byte from the running value and then
                    // advances the key index, mirroring decodeBytes.
                    value = -key[keyIndex] + value;
                    keyIndex++;
                }
            }

            // Sets the helper key bytes and a seed value, and runs from the delegate's static
            // initializer before any decoder call.
            static void initHelperKey() {
                $helperKeyBytes = new byte[]{};
                $helperSeed = 23;
            }

            // Room calls this when the database file is first created; the four decoded statements
            // run in order on the given connection, so any statement that depends on an earlier
            // one stays after it.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                int step = callbackMark + 75;
                callbackCursor = step % 128;
                int parity = step % 2;
                int[] firstData = {};
                int fallback = 0;
                double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                // convertQuartSecToDecDegrees(0) is 0.0, so the sign term is 0 and the first
                // statement is 225 characters; the second is 166, because the 16-pixel window
                // touch slop shifted right by 8 is 0.
                int firstSize = 225 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
                Object[] firstHolder = new Object[1];
                decodeInts(firstData, firstSize, firstHolder);
                _db.execSQL(((String) firstHolder[0]).intern());
                int[] secondData = {};
                int secondSize = (ViewConfiguration.getWindowTouchSlop() >> 8) + 166;
                Object[] secondHolder = new Object[1];
                decodeInts(secondData, secondSize, secondHolder);
                _db.execSQL(((String) secondHolder[0]).intern());
                int[] thirdData = {};
                // Color.rgb(0, 0, 0) is opaque black, 0xFF000000, which is -16777216 as an int, so
                // this length comes to 88.
                int thirdSize = Color.rgb(0, 0, 0) + 16777304;
                Object[] thirdHolder = new Object[1];
                decodeInts(thirdData, thirdSize, thirdHolder);
                _db.execSQL(((String) thirdHolder[0]).intern());
                int fourthSeed = 27580 - ExpandableListView.getPackedPositionChild(0L);
                Object[] fourthHolder = new Object[1];
                decodeLongs("",
                        fourthSeed, fourthHolder);
                _db.execSQL(((String) fourthHolder[0]).intern());
                int endStep = callbackCursor + 39;
                callbackMark = endStep % 128;
                if ((endStep % 2 == 0 ? 1 : fallback) != 1) {
                    return;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }

            // Runs when Room has to discard the schema; two decoded statements run first, then
            // each registered callback is told about the destructive migration on the same
            // connection.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                int step = callbackCursor + 107;
                callbackMark = step % 128;
                int parity = step % 2;
                // The key repeat timeout is well under 65536 milliseconds, so the shift gives 0
                // and the seed is 10831.
                int firstSeed = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 10831;
                int start = 1;
                Object[] firstHolder = new Object[1];
                decodeLongs(StringDecoder.decode(""), firstSeed, firstHolder);
                _db.execSQL(((String) firstHolder[0]).intern());
                int[] secondData = {};
                int secondSize = 29 - TextUtils.getTrimmedLength("");
                Object[] secondHolder = new Object[1];
                decodeInts(secondData, secondSize, secondHolder);
                _db.execSQL(((String) secondHolder[0]).intern());
                // The callbacks are notified only when the owner has a non-null callback list.
                if ((MepCrashlyticsDatabase_Impl.callbacksForDropCheck(owner) != null ? 79 : 56) == 79) {
                    int loopStep = callbackCursor + 39;
                    callbackMark = loopStep % 128;
                    int size;
                    if ((loopStep % 2 == 0 ? 1 : 0) != 0) {
                        size = MepCrashlyticsDatabase_Impl.callbacksForDropSize(owner).size();
                    } else {
                        size = MepCrashlyticsDatabase_Impl.callbacksForDropSize(owner).size();
                        start = 0;
                    }
                    // Indexes the list afresh through callbacksForDropItem on each pass, starting
                    // from the index that the branch above left in start.
                    for (; start < size; start++) {
                        ((RoomDatabase.Callback) MepCrashlyticsDatabase_Impl.callbacksForDropItem(owner).get(start))
                                .onDestructiveMigration(_db);
                    }
                }
            }

            // Called by RoomOpenHelper after createAllTables on a new database; it forwards
            // onCreate to each registered callback in list order.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                int step = callbackMark + 25;
                callbackCursor = step % 128;
                int parity = step % 2;
                if ((MepCrashlyticsDatabase_Impl.callbacksForCreateCheck(owner) != null ? 1 : 0) == 1) {
                    int sizeStep = callbackMark + 31;
                    callbackCursor = sizeStep % 128;
                    int sizeParity = sizeStep % 2;
                    int size = MepCrashlyticsDatabase_Impl.callbacksForCreateSize(owner).size();
                    int loopStep = callbackCursor + 49;
                    callbackMark = loopStep % 128;
                    int loopParity = loopStep % 2;
                    int index = 0;
                    // Loops from index 0 up to the size read before the loop, so the size is not
                    // re-read while the loop runs.
                    while ((index < size ? 1 : 0) == 1) {
                        ((RoomDatabase.Callback) MepCrashlyticsDatabase_Impl.callbacksForCreateItem(owner).get(index)).onCreate(_db);
                        index++;
                        int itemStep = callbackCursor + 109;
                        callbackMark = itemStep % 128;
                        int itemParity = itemStep % 2;
                    }
                }
                int endStep = callbackMark + 87;
                callbackCursor = endStep % 128;
                if (endStep % 2 != 0) {
                    try {
                        int trap = 36 / 0;
                        return;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
            }

            // Called each time the database is opened; assignDatabase comes before initTracker
            // because Room's tracker setup and any callback run against the connection stored in
            // mDatabase.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                int step = callbackMark + 23;
                callbackCursor = step % 128;
                int parity = step % 2;
                MepCrashlyticsDatabase_Impl.assignDatabase(owner, _db);
                MepCrashlyticsDatabase_Impl.initTracker(owner, _db);
                // Callbacks are notified only after the connection is stored and tracking has
                // started, so their onOpen can rely on both.
                if ((MepCrashlyticsDatabase_Impl.callbacksForOpenCheck(owner) != null ? 34 : 41) != 41) {
                    int size = MepCrashlyticsDatabase_Impl.callbacksForOpenSize(owner).size();
                    for (int index = 0; (index < size ? 1 : 0) == 1; index++) {
                        ((RoomDatabase.Callback) MepCrashlyticsDatabase_Impl.callbacksForOpenItem(owner).get(index)).onOpen(_db);
                    }
                }
                int endStep = callbackCursor + 7;
                callbackMark = endStep % 128;
                int endParity = endStep % 2;
            }

            // Does no schema work after a migration; it only advances the delegate counters.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                int step = callbackMark + 113;
                callbackCursor = step % 128;
                if ((step % 2 != 0 ? 1 : 0) != 1) {
                    return;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }

            // Runs before migrations; Room's DBUtil removes the triggers it keeps for
            // full-text-search tables, so a migration can change those tables without the old
            // triggers getting in the way.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                int step = callbackMark + 51;
                callbackCursor = step % 128;
                int parity = step % 2;
                DBUtil.dropFtsSyncTriggers(_db);
                int endStep = callbackMark + 7;
                callbackCursor = endStep % 128;
                if ((endStep % 2 != 0 ? 34 : 77) == 77) {
                    return;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }

            // Checks two tables in turn: for each, it builds the expected TableInfo from decoded
            // names and types, reads the live one with TableInfo.read, and returns a failed result
            // for the first table that differs.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // AndroidCharacter.getMirror('0') returns '0' (48), because a digit has no
                // mirrored form, so this seed is 60443; the resulting type is reused by several
                // columns.
                int commonTypeSeed = AndroidCharacter.getMirror('0') + 60395;
                Object[] commonTypeHolder = new Object[1];
                decodeLongs(StringDecoder.decode(""), commonTypeSeed, commonTypeHolder);
                int fallback = 0;
                String commonType = ((String) commonTypeHolder[0]).intern();
                HashMap<String, TableInfo.Column> columns = new HashMap<>(6);
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                // A positive global-action timeout makes the sign term 1, so the seed is 2333;
                // idNameSeed below is also 2333, because the maximum fling velocity shifted right
                // by 16 is 0.
                int idKeySeed = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 2332;
                Object[] idKeyHolder = new Object[1];
                decodeLongs("", idKeySeed, idKeyHolder);
                String idKey = ((String) idKeyHolder[0]).intern();
                int idNameSeed = 2333 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                Object[] idNameHolder = new Object[1];
                decodeLongs("", idNameSeed, idNameHolder);
                String idName = ((String) idNameHolder[0]).intern();
                // Each Column takes the name, type, a not-null flag of true, its primary-key
                // position (1 here, 0 for the others), no default value, and a created-from value
                // of 1.
                columns.put(idKey, new TableInfo.Column(idName, commonType, true, 1, null, 1));
                int[] secondKeyData = {-1603023848, 1359790009};
                float minVolume = AudioTrack.getMinVolume();
                // AudioTrack.getMinVolume() is 0.0, so the key length is 4; the name length below
                // is also 4, and both decode the same two ints, so the map key equals the column
                // name.
                int secondKeySize = 4 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                Object[] secondKeyHolder = new Object[1];
                decodeInts(secondKeyData, secondKeySize, secondKeyHolder);
                String secondKey = ((String) secondKeyHolder[0]).intern();
                int[] secondNameData = {-1603023848, 1359790009};
                int secondNameSize = 4 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                Object[] secondNameHolder = new Object[1];
                decodeInts(secondNameData, secondNameSize, secondNameHolder);
                String secondName = ((String) secondNameHolder[0]).intern();
                // ImageFormat.getBitsPerPixel(0) is -1 for an unknown format, so this seed is
                // 21683, the same value that thirdTypeSeed reaches by subtracting the sign of a
                // positive timeout.
                int secondTypeSeed = ImageFormat.getBitsPerPixel(0) + 21684;
                Object[] secondTypeHolder = new Object[1];
                String typeProbe = StringDecoder.decode("");
                decodeLongs(typeProbe, secondTypeSeed, secondTypeHolder);
                String secondType = ((String) secondTypeHolder[0]).intern();
                columns.put(secondKey, new TableInfo.Column(secondName, secondType, true, 0, null, 1));
                int[] thirdKeyData = {};
                // makeMeasureSpec(0, 0) is 0, so the key length is 6; the name length below is
                // also 6, because a positive uptime adds 1 to 5.
                int thirdKeySize = View.MeasureSpec.makeMeasureSpec(0, 0) + 6;
                Object[] thirdKeyHolder = new Object[1];
                decodeInts(thirdKeyData, thirdKeySize, thirdKeyHolder);
                String thirdKey = ((String) thirdKeyHolder[0]).intern();
                int[] thirdNameData = {};
                long uptimeMillis = SystemClock.uptimeMillis();
                int thirdNameSize = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 5;
                Object[] thirdNameHolder = new Object[1];
                decodeInts(thirdNameData, thirdNameSize, thirdNameHolder);
                String thirdName = ((String) thirdNameHolder[0]).intern();
                long globalActionKeyTimeout1 = ViewConfiguration.getGlobalActionKeyTimeout();
                int thirdTypeSeed = 21684 - (globalActionKeyTimeout1 < 0L ? -1 : globalActionKeyTimeout1 == 0L ? 0 : 1);
                Object[] thirdTypeHolder = new Object[1];
                decodeLongs(typeProbe, thirdTypeSeed, thirdTypeHolder);
                String thirdType = ((String) thirdTypeHolder[0]).intern();
                columns.put(thirdKey, new TableInfo.Column(thirdName, thirdType, true, 0, null, 1));
                int[] fourthKeyData = {};
                int fourthKeySize = 12 - (ViewConfiguration.getJumpTapTimeout() >> 16);
                Object[] fourthKeyHolder = new Object[1];
                decodeInts(fourthKeyData, fourthKeySize, fourthKeyHolder);
                String fourthKey = ((String) fourthKeyHolder[0]).intern();
                int[] fourthNameData = {};
                int fourthNameSize = 12 - (ViewConfiguration.getEdgeSlop() >> 16);
                Object[] fourthNameHolder = new Object[1];
                decodeInts(fourthNameData, fourthNameSize, fourthNameHolder);
                String fourthName = ((String) fourthNameHolder[0]).intern();
                columns.put(fourthKey, new TableInfo.Column(fourthName, commonType, true, 0, null, 1));
                int fifthKeySeed = 55313 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                Object[] fifthKeyHolder = new Object[1];
                decodeLongs("", fifthKeySeed, fifthKeyHolder);
                String fifthKey = ((String) fifthKeyHolder[0]).intern();
                int fifthNameSeed = 55313 - View.getDefaultSize(0, 0);
                Object[] fifthNameHolder = new Object[1];
                decodeLongs("", fifthNameSeed, fifthNameHolder);
                String fifthName = ((String) fifthNameHolder[0]).intern();
                columns.put(fifthKey, new TableInfo.Column(fifthName, commonType, true, 0, null, 1));
                int[] sixthKeyData = {};
                // Thread priorities range from -20 to 19, so adding 20 and shifting right by 6
                // gives 0 and the length is 16, matching the name length of 17 minus 1.
                int sixthKeySize = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 16;
                Object[] sixthKeyHolder = new Object[1];
                decodeInts(sixthKeyData, sixthKeySize, sixthKeyHolder);
                String sixthKey = ((String) sixthKeyHolder[0]).intern();
                int[] sixthNameData = {};
                long uptimeMillis1 = SystemClock.uptimeMillis();
                int sixthNameSize = 17 - (uptimeMillis1 < 0L ? -1 : uptimeMillis1 == 0L ? 0 : 1);
                Object[] sixthNameHolder = new Object[1];
                decodeInts(sixthNameData, sixthNameSize, sixthNameHolder);
                String sixthName = ((String) sixthNameHolder[0]).intern();
                columns.put(sixthKey, new TableInfo.Column(sixthName, commonType, true, 0, null, 1));
                // The expected tables declare no foreign keys and no indices, so any live index or
                // foreign key makes the comparison fail.
                HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> indices = new HashSet<>(0);
                int[] tableNameData = {};
                int tableNameSize = ImageFormat.getBitsPerPixel(0) + 6;
                Object[] tableNameHolder = new Object[1];
                decodeInts(tableNameData, tableNameSize, tableNameHolder);
                String tableName = ((String) tableNameHolder[0]).intern();
                // The expected table is named from five decoded characters, since
                // getBitsPerPixel(0) returns -1.
                TableInfo expected = new TableInfo(tableName, columns, foreignKeys, indices);
                int[] readNameData = {};
                String nameProbe = StringDecoder.decode("");
                int readNameSize = 5 - TextUtils.indexOf(nameProbe, nameProbe, 0, 0);
                Object[] readNameHolder = new Object[1];
                decodeInts(readNameData, readNameSize, readNameHolder);
                // TableInfo.read loads the live columns, keys and indices for the named table from
                // the open connection.
                TableInfo existing = TableInfo.read(_db, ((String) readNameHolder[0]).intern());
                // TableInfo.equals compares name, columns, foreign keys and, when present,
                // indices; a mismatch stops validation before the second table is read.
                if (!expected.equals(existing)) {
                    int[] mismatchPrefixData = {};
                    int mismatchPrefixSize = KeyEvent.getDeadChar(0, 0) + 86;
                    Object[] mismatchPrefixHolder = new Object[1];
                    decodeInts(mismatchPrefixData, mismatchPrefixSize, mismatchPrefixHolder);
                    String mismatchPrefix = ((String) mismatchPrefixHolder[0]).intern();
                    String expectedText = String.valueOf(expected);
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    int foundSeed = 34871 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                    Object[] foundHolder = new Object[1];
                    decodeLongs("", foundSeed, foundHolder);
                    // The message joins a decoded prefix, the expected table, a decoded separator
                    // and the table that was found, so a schema error reports both sides.
                    String mismatchMessage = mismatchPrefix + expectedText + ((String) foundHolder[0]).intern() + existing;
                    return new RoomOpenHelper.ValidationResult(false, mismatchMessage);
                }
                // The second table expects four columns and reuses commonType for every column
                // except the second.
                HashMap<String, TableInfo.Column> otherColumns = new HashMap<>(4);
                // -16777216 plus 16779549 is 2333, the same seed as the first table's id column,
                // so both tables use the same key for their primary-key column.
                int otherIdKeySeed = Color.rgb(0, 0, 0) + 16779549;
                Object[] otherIdKeyHolder = new Object[1];
                decodeLongs("", otherIdKeySeed, otherIdKeyHolder);
                String otherIdKey = ((String) otherIdKeyHolder[0]).intern();
                int otherIdNameSeed = 2333 - KeyEvent.normalizeMetaState(0);
                Object[] otherIdNameHolder = new Object[1];
                decodeLongs("", otherIdNameSeed, otherIdNameHolder);
                String otherIdName = ((String) otherIdNameHolder[0]).intern();
                otherColumns.put(otherIdKey, new TableInfo.Column(otherIdName, commonType, true, 1, null, 1));
                int[] otherSecondKeyData = {-1603023848, 1359790009};
                int otherSecondKeySize = 4 - ExpandableListView.getPackedPositionType(0L);
                Object[] otherSecondKeyHolder = new Object[1];
                decodeInts(otherSecondKeyData, otherSecondKeySize, otherSecondKeyHolder);
                String otherSecondKey = ((String) otherSecondKeyHolder[0]).intern();
                int[] otherSecondNameData = {-1603023848, 1359790009};
                // getBitsPerPixel(0) returns -1, so 3 minus -1 gives a name length of 4, the same
                // as otherSecondKeySize.
                int otherSecondNameSize = 3 - ImageFormat.getBitsPerPixel(0);
                Object[] otherSecondNameHolder = new Object[1];
                decodeInts(otherSecondNameData, otherSecondNameSize, otherSecondNameHolder);
                String otherSecondName = ((String) otherSecondNameHolder[0]).intern();
                int otherSecondTypeSeed = TextUtils.getOffsetBefore(nameProbe, 0) + 21683;
                Object[] otherSecondTypeHolder = new Object[1];
                decodeLongs(typeProbe, otherSecondTypeSeed, otherSecondTypeHolder);
                String otherSecondType = ((String) otherSecondTypeHolder[0]).intern();
                otherColumns.put(otherSecondKey, new TableInfo.Column(otherSecondName, otherSecondType, true, 0, null, 1));
                int[] otherThirdKeyData = {};
                int otherThirdKeySize = TextUtils.lastIndexOf(nameProbe, '0', 0, 0) + 14;
                Object[] otherThirdKeyHolder = new Object[1];
                decodeInts(otherThirdKeyData, otherThirdKeySize, otherThirdKeyHolder);
                String otherThirdKey = ((String) otherThirdKeyHolder[0]).intern();
                int[] otherThirdNameData = {};
                int otherThirdNameSize = TextUtils.indexOf(nameProbe, '0') + 14;
                Object[] otherThirdNameHolder = new Object[1];
                decodeInts(otherThirdNameData, otherThirdNameSize, otherThirdNameHolder);
                String otherThirdName = ((String) otherThirdNameHolder[0]).intern();
                otherColumns.put(otherThirdKey, new TableInfo.Column(otherThirdName, commonType, true, 0, null, 1));
                int otherFourthKeySeed = 55313 - View.getDefaultSize(0, 0);
                Object[] otherFourthKeyHolder = new Object[1];
                decodeLongs("", otherFourthKeySeed, otherFourthKeyHolder);
                String otherFourthKey = ((String) otherFourthKeyHolder[0]).intern();
                int otherFourthNameSeed = (ViewConfiguration.getScrollBarSize() >> 8) + 55313;
                Object[] otherFourthNameHolder = new Object[1];
                decodeLongs("", otherFourthNameSeed, otherFourthNameHolder);
                String otherFourthName = ((String) otherFourthNameHolder[0]).intern();
                otherColumns.put(otherFourthKey, new TableInfo.Column(otherFourthName, commonType, true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> otherForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> otherIndices = new HashSet<>(0);
                int otherTableNameSeed = Color.blue(0) + 2137;
                Object[] otherTableNameHolder = new Object[1];
                String otherProbe = StringDecoder.decode("");
                decodeLongs(otherProbe, otherTableNameSeed, otherTableNameHolder);
                String otherTableName = ((String) otherTableNameHolder[0]).intern();
                // Built like the first expected table, with no foreign keys and no indices.
                TableInfo otherExpected = new TableInfo(otherTableName, otherColumns, otherForeignKeys, otherIndices);
                int otherReadNameSeed = 2136 - TextUtils.lastIndexOf(nameProbe, '0', 0);
                Object[] otherReadNameHolder = new Object[1];
                decodeLongs(otherProbe, otherReadNameSeed, otherReadNameHolder);
                TableInfo otherExisting = TableInfo.read(_db, ((String) otherReadNameHolder[0]).intern());
                // A mismatch here is reported with its own decoded prefix but the same
                // found-separator scheme as the first table.
                if (!otherExpected.equals(otherExisting)) {
                    int otherMismatchPrefixSeed = Color.red(0) + 44579;
                    Object[] otherMismatchPrefixHolder = new Object[1];
                    decodeLongs("",
                            otherMismatchPrefixSeed, otherMismatchPrefixHolder);
                    String otherMismatchPrefix = ((String) otherMismatchPrefixHolder[0]).intern();
                    String otherExpectedText = String.valueOf(otherExpected);
                    int otherFoundSeed = 34871 - Color.green(0);
                    Object[] otherFoundHolder = new Object[1];
                    decodeLongs("", otherFoundSeed, otherFoundHolder);
                    String otherMismatchMessage = otherMismatchPrefix + otherExpectedText + ((String) otherFoundHolder[0]).intern() + otherExisting;
                    return new RoomOpenHelper.ValidationResult(false, otherMismatchMessage);
                }
                // Success carries no message; Room goes on opening the database only when both
                // tables match.
                RoomOpenHelper.ValidationResult result = new RoomOpenHelper.ValidationResult(true, null);
                int endStep = callbackCursor + 97;
                callbackMark = endStep % 128;
                if ((endStep % 2 != 0 ? 1 : fallback) == 1) {
                    return result;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
        };
        // AudioTrack.getMaxVolume() is 1.0, so 33 minus 1 gives a 32-character identity hash; the
        // legacy hash is also 32 characters.
        float maxVolume = AudioTrack.getMaxVolume();
        int identityHashSize = 33 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        Object[] identityHashHolder = new Object[1];
        decodeString(StringDecoder.decode(""), identityHashSize, identityHashHolder);
        String identityHash = ((String) identityHashHolder[0]).intern();
        int legacyHashSize = 32 - TextUtils.getOffsetBefore("", 0);
        Object[] legacyHashHolder = new Object[1];
        decodeString(StringDecoder.decode(""), legacyHashSize, legacyHashHolder);
        String legacyHash = ((String) legacyHashHolder[0]).intern();
        // RoomOpenHelper checks the stored identity hash against these values when the database
        // opens and uses the delegate to create, migrate or validate as needed.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(configuration, delegate, identityHash, legacyHash);
        // The RoomOpenHelper is installed as the SQLite open callback, so every create, upgrade
        // and open event reaches the delegate through it.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(roomOpenHelper).build();
        // The configured factory builds the actual SQLite helper; Room keeps the returned object
        // as this database's open helper.
        SupportSQLiteOpenHelper openHelper = configuration.sqliteOpenHelperFactory.create(helperConfiguration);
        int step = MepCrashlyticsDatabase_Impl.accessCursor + 125;
        accessMark = step % 128;
        int parity = step % 2;
        return openHelper;
    }

    /**
     * Same double-checked lazy creation as clientDao, guarded by the same monitor, this database
     * instance.
     */
    @Override
    public EventDao eventDao() {
        if (this._cardDao != null) {
            return this._cardDao;
        }
        EventDao eventDao;
        synchronized (this) {
            if (this._cardDao == null) {
                this._cardDao = new EventDaoImpl(this);
            }
            eventDao = this._cardDao;
        }
        return eventDao;
    }

    /**
     * Room calls this to collect auto-migrations; the returned list is chosen by the parity of
     * accessCursor plus 101.
     */
    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        int step = MepCrashlyticsDatabase_Impl.accessCursor + 101;
        accessMark = step % 128;
        return (step % 2 == 0 ? 93 : 57) != 93 ? Arrays.asList(new Migration[0]) : Arrays.asList(new Migration[1]);
    }

    /**
     * Returns an empty set when accessCursor plus 9 is odd, meaning no auto-migration spec classes
     * are declared.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        HashSet set = new HashSet<>();
        int step = MepCrashlyticsDatabase_Impl.accessCursor + 9;
        accessMark = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            return set;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Maps each DAO interface to the class list supplied by its implementation; Room uses this map
     * to match the type converters those DAOs need.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap map = new HashMap<>();
        map.put(EventDao.class, EventDaoImpl.listEntityClasses());
        map.put(ClientDao.class, CardDao.emptyClassList());
        int step = MepCrashlyticsDatabase_Impl.accessCursor + 63;
        accessMark = step % 128;
        if ((step % 2 == 0 ? 0 : 1) == 1) {
            return map;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler treat any Throwable as unchecked here; the
        // throwable itself is thrown unchanged, and the declared return type only lets callers
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
