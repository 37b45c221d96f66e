package com.pelvinex.mobileEnablement.tlcmFeature;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader;
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.IndexHolder;

import app.strings.StringDecoder;

import java.lang.reflect.Method;
import java.util.Map;

public final class BuildConfig {
    private static int scrambleCounter;
    private static int scrambleSeed = 1;
    public static final boolean DEBUG = false;
    private static int initSeed;
    private static char[] encodedChars;
    public static final String BUILD_TYPE;
    public static final String LIBRARY_PACKAGE_NAME;
    private static int initCounter;

    static {
        initCounter = 1;
        initEncodedChars();
        int[] buildTypeParams = {};
        Object[] buildTypeResult = new Object[1];
        decode(StringDecoder.decodeStringSecure(""), false, buildTypeParams, buildTypeResult);
        BUILD_TYPE = ((String) buildTypeResult[0]).intern();
        int[] packageNameParams = {};
        Object[] packageNameResult = new Object[1];
        decode("", false, packageNameParams, packageNameResult);
        LIBRARY_PACKAGE_NAME = ((String) packageNameResult[0]).intern();
        int nextCounter = initSeed + 21;
        initCounter = nextCounter % 128;
        int parity = nextCounter % 2;
    }

    /**
     * Decodes a string from the encoded char table and stores it in {@code result[0]}.
     * {@code params} holds the offset, length, shift and rotation.
     */
    private static void decode(String encoded, boolean reverse, int[] params, Object[] result) {
        try {
            byte[] flags = encoded != null ? encoded.getBytes(StringDecoder.decodeStringSecure("")) : null;
            IndexHolder indexHolder = new IndexHolder();
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = encodedChars;
            if (table != null) {
                int nextState = scrambleCounter + 23;
                scrambleSeed = nextState % 128;
                int parity = nextState % 2;
                int tableLength = table.length;
                char[] mapped = new char[tableLength];
                for (int position = 0; position < tableLength; position++) {
                    int loopState = scrambleSeed + 111;
                    scrambleCounter = loopState % 128;
                    int loopParity = loopState % 2;
                    char source = table[position];
                    char charValue;
                    try {
                        Object[] args = {(int) source};
                        Map<Integer, Object> cache = ReflectiveLoader.methodCache;
                        Object method = cache.get(-374440506);
                        if (method == null) {
                            method = ((Class) ReflectiveLoader.resolveClass(Color.alpha(0), (char) (TextUtils.indexOf("", "", 0, 0) + 41506),
                                    50 - Color.alpha(0))).getMethod(StringDecoder.decodeStringSecure(""), int.class);
                            cache.put(-374440506, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    mapped[position] = charValue;
                }
                table = mapped;
            }
            char[] chars = new char[length];
            System.arraycopy(table, offset, chars, 0, length);
            if (flags != null) {
                int nextState = scrambleSeed + 73;
                scrambleCounter = nextState % 128;
                char[] decoded;
                char previous;
                if (nextState % 2 != 0) {
                    decoded = new char[length];
                    previous = '\0';
                    indexHolder.index = 0;
                } else {
                    decoded = new char[length];
                    indexHolder.index = 0;
                    previous = '\0';
                }
                while (indexHolder.index < length) {
                    int index = indexHolder.index;
                    if (flags[index] == 1) {
                        char current = chars[index];
                        char charValue;
                        try {
                            Object[] args = new Object[2];
                            args[1] = (int) previous;
                            args[0] = (int) current;
                            Map<Integer, Object> cache = ReflectiveLoader.methodCache;
                            Object method = cache.get(101581605);
                            if (method == null) {
                                Class cls = (Class) ReflectiveLoader.resolveClass(TextUtils.lastIndexOf("", '0', 0, 0) + 1,
                                        (char) (41506 - (android.os.Process.myTid() >> 22)),
                                        (ViewConfiguration.getEdgeSlop() >> 16) + 50);
                                Class[] parameterTypes = new Class[2];
                                parameterTypes[1] = parameterTypes[0] = int.class;
                                method = cls.getMethod("", parameterTypes);
                                cache.put(101581605, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable th2) {
                            Throwable cause2 = th2.getCause();
                            if (cause2 != null) {
                                throw cause2;
                            }
                            throw th2;
                        }
                        decoded[index] = charValue;
                    } else {
                        char current = chars[index];
                        char charValue;
                        try {
                            Object[] args = new Object[2];
                            args[1] = (int) previous;
                            args[0] = (int) current;
                            Map<Integer, Object> cache = ReflectiveLoader.methodCache;
                            Object method = cache.get(-1673425757);
                            if (method == null) {
                                int start = TextUtils.indexOf("", "", 0, 0);
                                char marker = (char) (41506 - (ViewConfiguration.getPressedStateDuration() >> 16));
                                long uptimeMillis = SystemClock.uptimeMillis();
                                Class cls = (Class) ReflectiveLoader.resolveClass(start, marker,
                                        (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 49);
                                String methodName = StringDecoder.decodeStringSecure("");
                                Class[] parameterTypes = new Class[2];
                                parameterTypes[1] = parameterTypes[0] = int.class;
                                method = cls.getMethod(methodName, parameterTypes);
                                cache.put(-1673425757, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable th3) {
                            Throwable cause3 = th3.getCause();
                            if (cause3 != null) {
                                throw cause3;
                            }
                            throw th3;
                        }
                        decoded[index] = charValue;
                    }
                    previous = decoded[indexHolder.index];
                    try {
                        Object[] args = new Object[2];
                        args[1] = indexHolder;
                        args[0] = indexHolder;
                        Map<Integer, Object> cache = ReflectiveLoader.methodCache;
                        Object method = cache.get(-2104187420);
                        if (method == null) {
                            method = ((Class) ReflectiveLoader.resolveClass(Color.blue(0),
                                    (char) (41506 - (ViewConfiguration.getScrollBarSize() >> 8)),
                                    Color.blue(0) + 50)).getMethod("", Object.class, Object.class);
                            cache.put(-2104187420, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable th4) {
                        Throwable cause4 = th4.getCause();
                        if (cause4 != null) {
                            throw cause4;
                        }
                        throw th4;
                    }
                }
                chars = decoded;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
            }
            if (reverse) {
                char[] reversed = new char[length];
                for (int position = 0; position < length; position++) {
                    indexHolder.index = position;
                    reversed[indexHolder.index] = chars[(length - indexHolder.index) - 1];
                }
                chars = reversed;
            }
            if (shift > 0) {
                for (int position = 0; position < length; position++) {
                    indexHolder.index = position;
                    chars[indexHolder.index] = (char) (chars[indexHolder.index] - params[2]);
                }
            }
            result[0] = new String(chars);
        } catch (Throwable undeclared) {
            throw sneakyRethrow(undeclared);
        }
    }

    static void initEncodedChars() {
        encodedChars = new char[]{};
    }

    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
