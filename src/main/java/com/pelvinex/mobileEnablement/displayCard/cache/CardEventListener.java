package com.pelvinex.mobileEnablement.displayCard.cache;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2;
import com.pelvinex.mobileEnablement.displayCard.keys.ExpiringToken;
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader;

import app.strings.StringUtil2;

import java.lang.reflect.Method;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CardEventListener {

    void setCallback(@Nullable ExpiringToken forwarder);

    @Nullable
    Object checkReady(@NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object submitCard(@NotNull String cardDetails, @NotNull String track2DataResponse, @NotNull String processingComplete, @NotNull String track3DatActive, @Nullable String platformKey, boolean trackGarbage, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object updateCard(@NotNull String track2DataResponse, @Nullable String trackNData, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object dismiss(@NotNull Continuation<? super Unit> continuation);

    /** Default-argument dispatchers for submitCard and updateCard, and the string decoder they use. */
    final class ReflectiveDispatcher {
        public static byte[] keyBytes = null;
        public static int keySeed;
        private static int decodeFlag;
        private static int decodeCounter;
        private static int counter;
        private static int parity;
        private static char key0;
        private static char key1;
        private static char key2;
        private static char key3;

        static {
            initKeys();

            decodeFlag = 0;
            decodeCounter = 1;
            counter = 0;
            parity = 1;
            key0 = '\u5764';
            key1 = '\ue3ef';
            key2 = '\u9660';
            key3 = '\u913a';
        }

        /** Applies the default arguments selected by mask, then calls submitCard. */
        public static Object submitCardDefault(CardEventListener receiver, String p1, String p2, String p3, String p4, String p5, boolean implicitFlag, Continuation continuation, int mask, Object marker) {
            if (marker == null) {
                int bits = (mask & 16) != 0 ? 20 : 47;
                if (bits != 47) {
                    int next = counter + 59;
                    int mod = next % 128;
                    parity = mod;
                    if (next % 2 == 0) {
                        throw null;
                    }
                    mod += 37;
                    counter = mod % 128;
                    int remainder = mod % 2;
                    p5 = null;
                }
                if ((mask & 32) != 0) implicitFlag = true;
                return receiver.submitCard(p1, p2, p3, p4, p5, implicitFlag, continuation);
            }
            int v = 97 - ExpandableListView.getPackedPositionChild(0L);
            Object[] localArgs = new Object[1];
            decodeString(StringUtil2.decodeStringSecure(""), v, localArgs);
            throw new UnsupportedOperationException(((String) localArgs[0]).intern());
        }

        /** Applies the default arguments selected by mask, then calls updateCard. */
        public static Object updateCardDefault(CardEventListener receiver, String p1, String p2, Continuation continuation, int mask, Object marker) {
            int current = counter;
            int next = current + 81;
            parity = next % 128;
            int remainder = next % 2;
            if (marker == null) {
                if ((mask & 2) != 0) {
                    current += 79;
                    parity = current % 128;
                    if (current % 2 == 0) {
                        throw null;
                    }
                    p2 = null;
                }
                Object ret = receiver.updateCard(p1, p2, continuation);
                int after = parity + 17;
                counter = after % 128;
                if (after % 2 == 0) {
                    return ret;
                }
                throw null;
            }
            int v = ExpandableListView.getPackedPositionGroup(0L) + 89;
            Object[] localArgs = new Object[1];
            decodeString("", v, localArgs);
            throw new UnsupportedOperationException(((String) localArgs[0]).intern());
        }

        // Decodes char pairs with 16 Feistel rounds run through reflectively loaded helpers
        // and stores the first envSecVal chars in out[0].
        private static void decodeString(String source, int envSecVal, Object[] out) {
            try {
                Object chars;
                if (source != null) {
                    int next = decodeCounter + 69;
                    decodeFlag = next % 128;
                    if (next % 2 != 0) {
                        source.toCharArray();
                        throw null;
                    }
                    chars = source.toCharArray();
                    int after = decodeFlag + 11;
                    decodeCounter = after % 128;
                    int remainder = after % 2;
                } else {
                    chars = source;
                }
                char[] arr = (char[]) chars;
                Cursor2 cursor = new Cursor2();
                char[] cPtr = new char[arr.length];
                cursor.position = 0;
                char[] tmp = new char[2];
                outer:
                while (true) {
                    int j = cursor.position;
                    if (j < arr.length) {
                        tmp[0] = arr[j];
                        j++;
                        tmp[1] = arr[j];
                        int p = 58224;
                        int kk = 0;
                        while (true) {
                            if (kk >= 16) {
                                int pos = cursor.position;
                                cPtr[pos] = tmp[0];
                                cPtr[pos + 1] = tmp[1];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = cursor;
                                    args[0] = cursor;
                                    Map<Integer, Object> cache = ResourceLoader.methodCache;
                                    Object method = cache.get(-657481503);
                                    if (method == null) {
                                        char classKey = (char) (60250 - ExpandableListView.getPackedPositionType(0L));
                                        int classLength = ExpandableListView.getPackedPositionType(0L) + 47;
                                        float complexToFloat = TypedValue.complexToFloat(0);
                                        Class owner = (Class) ResourceLoader.loadClass(classKey, classLength,
                                                1228 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
                                        byte first = (byte) 0;
                                        byte second = (byte) first;
                                        Object[] name = new Object[1];
                                        buildString1(first, second, (byte) second, name);
                                        method = owner.getMethod((String) name[0], Object.class, Object.class);
                                        cache.put(-657481503, method);
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable e1) {
                                    Throwable cause = e1.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e1;
                                }
                                int step = decodeFlag + 45;
                                decodeCounter = step % 128;
                                int stepRemainder = step % 2;
                                continue outer;
                            }
                            int roundStep = decodeFlag + 95;
                            decodeCounter = roundStep % 128;
                            int roundRemainder = roundStep % 2;
                            char right = tmp[1];
                            char left = tmp[0];
                            int mixed = left + p ^ (left << 4) + (char) (int) (key1 ^ 0xeb6b8ba17368abcbL);
                            int shifted = left >>> 5;
                            char keyPart = key2;
                            Map<Integer, Object> cache;
                            char charValue;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) keyPart;
                                args[2] = shifted;
                                args[1] = mixed;
                                args[0] = (int) right;
                                cache = ResourceLoader.methodCache;
                                Object method = cache.get(-220918014);
                                if (method == null) {
                                    Class owner = (Class) ResourceLoader.loadClass((char) (android.os.Process.getThreadPriority(0)
                                            + 20 >> 6), Color.alpha(0) + 47, 1321 - Color.argb(0, 0, 0, 0));
                                    byte first = (byte) 0;
                                    byte second = (byte) (first + 1);
                                    Object[] name = new Object[1];
                                    buildString1(first, second, (byte) (second - 1), name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[4];
                                    Class<Integer> intType = int.class;
                                    types[0] = intType;
                                    types[1] = intType;
                                    types[2] = intType;
                                    types[3] = intType;
                                    method = owner.getMethod(methodName, types);
                                    cache.put(-220918014, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                Throwable cause = e1.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e1;
                            }
                            tmp[1] = charValue;
                            char other = tmp[0];
                            int mixed2 = charValue + p ^ (charValue << 4) + (char) (int) (key3 ^ 0xeb6b8ba17368abcbL);
                            int shifted2 = charValue >>> 5;
                            char keyPart2 = key0;
                            char charValue1;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) keyPart2;
                                args[2] = shifted2;
                                args[1] = mixed2;
                                args[0] = (int) other;
                                Object method = cache.get(-220918014);
                                if (method == null) {
                                    Class owner = (Class) ResourceLoader.loadClass((char) (ExpandableListView.getPackedPositionChild(0L)
                                            + 1), 47 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                            1321 - TextUtils.getOffsetAfter(StringUtil2.decodeStringSecure(""), 0));
                                    byte first = (byte) 0;
                                    byte second = (byte) (first + 1);
                                    Object[] name = new Object[1];
                                    buildString1(first, second, (byte) (second - 1), name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[4];
                                    Class<Integer> intType = int.class;
                                    types[0] = intType;
                                    types[1] = intType;
                                    types[2] = intType;
                                    types[3] = intType;
                                    method = owner.getMethod(methodName, types);
                                    cache.put(-220918014, method);
                                }
                                charValue1 = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e1) {
                                Throwable cause = e1.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e1;
                            }
                            tmp[0] = charValue1;
                            p -= 40503;
                            kk++;
                        }
                    }
                    out[0] = new String(cPtr, 0, envSecVal);
                    return;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        // Builds a string from keyBytes; used as a reflective method name
        private static void buildString1(int start, int count, byte readInit, Object[] result) {
            int j = 105 - count * 8;
            byte[] data = keyBytes;
            int k = 4 - readInit * 3;
            int len = start * 3 + 1;
            byte[] out = new byte[len];
            int ki = len - 1;
            int outIdx;
            if (data == null) {
                j += k;
                k++;
                outIdx = 0;
            } else {
                outIdx = 0;
            }
            while (true) {
                out[outIdx] = (byte) j;
                if (outIdx == ki) {
                    result[0] = new String(out, 0);
                    return;
                }
                outIdx++;
                j += data[k];
                k++;
            }
        }

        static void initKeys() {
            keyBytes = new byte[]{};
            keySeed = 231;
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T { throw (T) th; }
    }
}
