package com.pelvinex.mobileEnablement.inAppCore;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.pelvinex.mobileEnablement.displayCard.crypto.Counter;
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader;

import app.strings.StringDecoder;

import java.lang.reflect.Method;
import java.util.Map;

public final class BuildConfig {
    public static byte[] encodedBytes;
    public static final boolean DEBUG = false;
    public static int decodeSeed;
    public static final int LIBRARY_VERSION_CODE = 3;
    public static final String LIBRARY_VERSION_NAME;
    public static final String CHANNEL;
    public static final String BUILD_TYPE;
    public static final String LIBRARY_PACKAGE_NAME;
    private static char[] encodedChars;
    private static long seed;
    private static int stateA = 0;
    private static int stateB = 1;
    private static int flagC = 0;
    private static int flagA = 1;

    static {
        initBytes();
        initTables();
        float maxVolume = AudioTrack.getMaxVolume();
        float firstLength = PointF.length(0.0f, 0.0f);
        float secondLength = PointF.length(0.0f, 0.0f);
        Object[] versionName = new Object[1];
        decodeString(6 - (maxVolume > 0.0f ? 1 : (maxVolume == 0.0f ? 0 : -1)), (char) ((firstLength > 0.0f ? 1 : (firstLength == 0.0f ? 0 : -1)) + 41556), secondLength > 0.0f ? 1 : (secondLength == 0.0f ? 0 : -1), versionName);
        LIBRARY_VERSION_NAME = ((String) versionName[0]).intern();
        int channelLength = 11 - (KeyEvent.getMaxKeyCode() >> 16);
        char channelKey = (char) (48666 - View.MeasureSpec.makeMeasureSpec(0, 0));
        float fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
        Object[] channel = new Object[1];
        decodeString(channelLength, channelKey, (fraction > 0.0f ? 1 : (fraction == 0.0f ? 0 : -1)) + 5, channel);
        CHANNEL = ((String) channel[0]).intern();
        int buildTypeLength = View.getDefaultSize(0, 0) + 7;
        char buildTypeKey = (char) (52941 - (ViewConfiguration.getJumpTapTimeout() >> 16));
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        Object[] buildType = new Object[1];
        decodeString(buildTypeLength, buildTypeKey, (degrees > 0.0d ? 1 : (degrees == 0.0d ? 0 : -1)) + 16, buildType);
        BUILD_TYPE = ((String) buildType[0]).intern();
        double packageDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int packageLength = 35 - (packageDegrees > 0.0d ? 1 : (packageDegrees == 0.0d ? 0 : -1));
        long uptime = SystemClock.elapsedRealtime();
        char packageKey = (char) ((uptime < 0L ? -1 : (uptime == 0L ? 0 : 1)) - 1);
        Object[] packageName = new Object[1];
        decodeString(packageLength, packageKey, 23 - View.MeasureSpec.getMode(0), packageName);
        LIBRARY_PACKAGE_NAME = ((String) packageName[0]).intern();
        int check = flagA + 47;
        flagC = check % 128;
        if (check % 2 != 0) {
            int fault = 17 / 0;
        }
    }

    static void initTables() {
        encodedChars = new char[]{};
        seed = 7619786849763180696L;
    }

    // Decodes `length` chars of encodedChars starting at `offset` through reflectively resolved helpers.
    private static void decodeString(int length, char key, int offset, Object[] out) {
        try {
            Counter counter = new Counter();
            long[] values = new long[length];
            counter.position = 0;
            int step = stateA + 93;
            stateB = step % 128;
            int parity = step % 2;
            while (true) {
                int index = counter.position;
                if (index < length) {
                    char encoded = encodedChars[offset + index];
                    Map<Integer, Object> cache;
                    long decoded;
                    try {
                        Object[] args = {(int) encoded};
                        cache = ResourceLoader.cache;
                        Object method = cache.get(-199819749);
                        if (method == null) {
                            char classKey = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
                            int classLength = 47 - Color.red(0);
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            method = ((Class) ResourceLoader.resolveClass(classKey, classLength,
                                    1978 - (threadTime < -1L ? -1 : (threadTime == -1L ? 0 : 1))))
                                    .getMethod(StringDecoder.decode("19258"), int.class);
                            cache.put(-199819749, method);
                        }
                        decoded = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    long position = counter.position;
                    long seedValue = seed;
                    long mixed;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = seedValue;
                        args[1] = position;
                        args[0] = decoded;
                        Object method = cache.get(-1469327076);
                        if (method == null) {
                            Class loaded = (Class) ResourceLoader.resolveClass((char) (18398 - ExpandableListView.getPackedPositionGroup(0L)),
                                    47 - Drawable.resolveOpacity(0, 0),
                                    2210 - (ViewConfiguration.getPressedStateDuration() >> 16));
                            Class[] types = new Class[4];
                            Class<Long> longType = long.class;
                            types[0] = longType;
                            types[1] = longType;
                            types[2] = longType;
                            types[3] = int.class;
                            method = loaded.getMethod("", types);
                            cache.put(-1469327076, method);
                        }
                        mixed = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    values[index] = mixed;
                    try {
                        Object[] args = new Object[2];
                        args[1] = counter;
                        args[0] = counter;
                        Object method = cache.get(-2015086892);
                        if (method == null) {
                            char classKey = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
                            float loaderFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class loaded = (Class) ResourceLoader.resolveClass(classKey,
                                    47 - (loaderFraction > 0.0F ? 1 : (loaderFraction == 0.0F ? 0 : -1)),
                                    KeyEvent.normalizeMetaState(0) + 1600);
                            byte zero = (byte) 0;
                            byte zeroCopy = (byte) zero;
                            Object[] name = new Object[1];
                            decodeBytes(zero, zeroCopy, (byte) zeroCopy, name);
                            method = loaded.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(-2015086892, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable thrown) {
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                }
                char[] chars = new char[length];
                counter.position = 0;
                int secondStep = stateA + 15;
                stateB = secondStep % 128;
                int secondParity = secondStep % 2;
                while (true) {
                    int charIndex = counter.position;
                    if (charIndex < length) {
                        int branchStep = stateA + 75;
                        stateB = branchStep % 128;
                        if (branchStep % 2 == 0) {
                            chars[charIndex] = (char) (int) values[charIndex];
                            try {
                                Object[] args = new Object[2];
                                args[1] = counter;
                                args[0] = counter;
                                Map<Integer, Object> cache = ResourceLoader.cache;
                                Object method = cache.get(-2015086892);
                                if (method == null) {
                                    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                    Class loaded = (Class) ResourceLoader.resolveClass((char) (-1
                                            - (packedPosition < 0L ? -1 : (packedPosition == 0L ? 0 : 1))),
                                            (ViewConfiguration.getKeyRepeatDelay() >> 16) + 47,
                                            1600 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeBytes(zero, zeroCopy, (byte) zeroCopy, name);
                                    method = loaded.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(-2015086892, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            }
                            try {
                                int fault = 14 / 0;
                                continue;
                            } catch (Throwable thrown) {
                                throw thrown;
                            }
                        }
                        chars[charIndex] = (char) (int) values[charIndex];
                        try {
                            Object[] args = new Object[2];
                            args[1] = counter;
                            args[0] = counter;
                            Map<Integer, Object> cache = ResourceLoader.cache;
                            Object method = cache.get(-2015086892);
                            if (method == null) {
                                Class loaded = (Class) ResourceLoader.resolveClass((char) TextUtils.getOffsetAfter("", 0),
                                        46 - android.os.Process.getGidForName(""),
                                        1600 - (ViewConfiguration.getTouchSlop() >> 8));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                decodeBytes(zero, zeroCopy, (byte) zeroCopy, name);
                                method = loaded.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-2015086892, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable thrown) {
                            Throwable cause = thrown.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw thrown;
                        }
                    }
                    out[0] = new String(chars);
                    return;
                }
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    static void initBytes() {
        encodedBytes = new byte[]{};
        decodeSeed = 139;
    }

    private static void decodeBytes(byte start, int base, int count, Object[] out) {
        int index = 3 - start * 3;
        byte[] source = encodedBytes;
        int size = 1 - count * 3;
        int value = base * 4 + 112;
        byte[] result = new byte[size];
        int pos;
        if (source == null) {
            pos = 0;
            value = -index + size;
        } else {
            pos = 0;
        }
        while (true) {
            index++;
            int next = pos + 1;
            result[pos] = (byte) value;
            if (next == size) {
                out[0] = new String(result, 0);
                return;
            }
            byte delta = source[index];
            pos = next;
            value = -delta + value;
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
