package com.pelvinex.mobileEnablement.pushProvisioning;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState6;

import app.strings.StringDecoder;

import java.lang.reflect.Method;
import java.util.Map;

public final class BuildConfig {
    private static int sequenceIndex;
    private static int sequenceCount = 1;
    public static final boolean DEBUG = false;
    private static long keyMask;
    private static int seedOffset;
    public static final String BUILD_TYPE;
    public static final String LIBRARY_PACKAGE_NAME;
    private static int initCounter;

    static {
        initCounter = 1;
        initKeyMask();
        int buildTypeSeed = 14851 - KeyEvent.getDeadChar(0, 0);
        Object[] buildTypeResult = new Object[1];
        decodeString("\u150c\u2f18\u6114\ubb12\ufd13\u3702\u4909", buildTypeSeed, buildTypeResult);
        BUILD_TYPE = ((String) buildTypeResult[0]).intern();
        int nameIndex = View.MeasureSpec.getSize(0) + 34123;
        Object[] nameResult = new Object[1];
        decodeString(StringDecoder.decodeStringSecure("20174"), nameIndex, nameResult);
        LIBRARY_PACKAGE_NAME = ((String) nameResult[0]).intern();
        int counter = seedOffset + 13;
        initCounter = counter % 128;
        int parity = counter % 2;
    }

    // Decodes an obfuscated string via reflectively loaded helpers and stores the result in target[0]
    private static void decodeString(String encoded, int offset, Object[] target) {
        try {
            Object source;
            if (encoded != null) {
                int counter = sequenceCount + 43;
                sequenceIndex = counter % 128;
                if ((counter % 2 != 0 ? 40 : 45) == 40) {
                    encoded.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                source = encoded.toCharArray();
            } else {
                source = encoded;
            }
            char[] input = (char[]) source;
            DecodeState6 state = new DecodeState6();
            state.seedOffset = offset;
            int length = input.length;
            long[] buffer = new long[length];
            state.cursor = 0;
            while (true) {
                int index = state.cursor;
                int branch = index < input.length ? 22 : 80;
                String result = StringDecoder.decodeStringSecure("20175");
                if (branch != 22) {
                    char[] chars = new char[length];
                    state.cursor = 0;
                    while (true) {
                        int outIndex = state.cursor;
                        if (outIndex < input.length) {
                            chars[outIndex] = (char) (int) buffer[outIndex];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map<Integer, Object> methodCache = ReflectiveLoader.methodCache;
                                Object method = methodCache.get(-1497967375);
                                if (method == null) {
                                    method = ((Class) ReflectiveLoader.invokeWithArgs(ViewConfiguration.getDoubleTapTimeout() >> 16,
                                            (char) (41506 - (ViewConfiguration.getTouchSlop() >> 8)),
                                            50 - TextUtils.getOffsetBefore(result, 0)))
                                            .getMethod("u", Object.class, Object.class);
                                    methodCache.put(-1497967375, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable th) {
                                Throwable throwable = th.getCause();
                                if (throwable != null) {
                                    throw throwable;
                                }
                                throw th;
                            }
                            int counter = sequenceCount + 3;
                            sequenceIndex = counter % 128;
                            int parity = counter % 2;
                            continue;
                        }
                        target[0] = new String(chars);
                        return;
                    }
                }
                int counter = sequenceIndex + 57;
                sequenceCount = counter % 128;
                if ((counter % 2 == 0 ? 14 : 95) != 95) {
                    char data = input[index];
                    Map<Integer, Object> methodCache;
                    long value;
                    try {
                        Object[] args = new Object[3];
                        args[2] = state;
                        args[1] = state;
                        args[0] = (int) data;
                        methodCache = ReflectiveLoader.methodCache;
                        Object method = methodCache.get(2118262480);
                        if (method == null) {
                            method = ((Class) ReflectiveLoader.invokeWithArgs(TextUtils.getOffsetBefore(result, 0),
                                    (char) (41506 - KeyEvent.keyCodeFromString(result)),
                                    (ViewConfiguration.getJumpTapTimeout() >> 16) + 50))
                                    .getMethod("y", int.class, Object.class, Object.class);
                            methodCache.put(2118262480, method);
                        }
                        value = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable th) {
                        Throwable throwable = th.getCause();
                        if (throwable != null) {
                            throw throwable;
                        }
                        throw th;
                    }
                    buffer[index] = value * (keyMask / 6849877170738411060L);
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = methodCache.get(-1497967375);
                        if (method == null) {
                            int capsMode = TextUtils.getCapsMode(result, 0, 0);
                            long timeout = ViewConfiguration.getZoomControlsTimeout();
                            method = ((Class) ReflectiveLoader.invokeWithArgs(capsMode,
                                    (char) (41507 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1)),
                                    50 - Color.blue(0))).getMethod("u", Object.class, Object.class);
                            methodCache.put(-1497967375, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable th) {
                        Throwable throwable = th.getCause();
                        if (throwable != null) {
                            throw throwable;
                        }
                        throw th;
                    }
                }
                char data = input[index];
                Map<Integer, Object> methodCache;
                long value;
                try {
                    Object[] args = new Object[3];
                    args[2] = state;
                    args[1] = state;
                    args[0] = (int) data;
                    methodCache = ReflectiveLoader.methodCache;
                    Object method = methodCache.get(2118262480);
                    if (method == null) {
                        method = ((Class) ReflectiveLoader.invokeWithArgs(TextUtils.getOffsetBefore(result, 0),
                                (char) (41506 - Color.green(0)),
                                (ViewConfiguration.getKeyRepeatDelay() >> 16) + 50))
                                .getMethod("y", int.class, Object.class, Object.class);
                        methodCache.put(2118262480, method);
                    }
                    value = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    Throwable throwable = th.getCause();
                    if (throwable != null) {
                        throw throwable;
                    }
                    throw th;
                }
                buffer[index] = value ^ (keyMask ^ 0x5f0fa6fe9cebb634L);
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = methodCache.get(-1497967375);
                    if (method == null) {
                        method = ((Class) ReflectiveLoader.invokeWithArgs(KeyEvent.keyCodeFromString(result),
                                (char) (41506 - KeyEvent.normalizeMetaState(0)),
                                (ViewConfiguration.getKeyRepeatDelay() >> 16) + 50))
                                .getMethod("u", Object.class, Object.class);
                        methodCache.put(-1497967375, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    Throwable throwable = th.getCause();
                    if (throwable != null) {
                        throw throwable;
                    }
                    throw th;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static void initKeyMask() {
        keyMask = 4163272003649512266L;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
