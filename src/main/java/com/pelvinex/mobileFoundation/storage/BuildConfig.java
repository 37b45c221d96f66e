package com.pelvinex.mobileFoundation.storage;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.pelvinex.mobileEnablement.displayCard.crypto.Cursor2;
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader;

import app.strings.StringUtil2;

import java.lang.reflect.Method;
import java.util.Map;

public final class BuildConfig {

  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE;
  public static final String LIBRARY_PACKAGE_NAME;
  public static byte[] encodedData = null;
  public static int dataSeed = 0;
  private static char keyA;
  private static char keyB;
  private static char keyC;
  private static char keyD;
  private static int counterA;
  private static int counterB;
  private static int counterC;
  private static int counterD;

  static
  {
    initEncodedData();
    counterA = 0;
    counterB = 1;
    counterC = 0;
    counterD = 1;
    initKeys();
    Object[] resultSet = new Object[1];
    decodeString("", 7 - Color.red(0), resultSet);
    BUILD_TYPE = ((String) resultSet[0]).intern();
    Object[] resultSet1 = new Object[1];
    decodeString(StringUtil2.decodeStringSecure(""), Color.green(0) + 33, resultSet1);
    LIBRARY_PACKAGE_NAME = ((String) resultSet1[0]).intern();
    int i = counterC + 15;
    counterD = i % 128;
    int j = i % 2;
  }

  static void initKeys() {
    keyB = '\u2c41';
    keyC = '\u9967';
    keyD = '\u5ef9';
    keyA = '\u8d70';
  }

  private static void decodeString(String encoded, int idx, Object[] resultSet) {
    try {
      Object chars;
      if (encoded != null) {
        chars = encoded.toCharArray();
        int j = counterB + 117;
        counterA = j % 128;
        int m = j % 2;
      } else {
        chars = encoded;
      }
      char[] charArray = (char[]) chars;
      Cursor2 cursor = new Cursor2();
      char[] returnArr = new char[charArray.length];
      cursor.position = 0;
      char[] pair = new char[2];
      while (true) {
        int position = cursor.position;
        if (position >= charArray.length) {
          String str = new String(returnArr, 0, idx);
          int m1 = counterA + 109;
          counterB = m1 % 128;
          if (m1 % 2 != 0) {
            resultSet[0] = str;
            return;
          }
          throw null;
        }
        int n = counterB + 19;
        counterA = n % 128;
        int k = n % 2;
        pair[0] = charArray[position];
        position++;
        pair[1] = charArray[position];

        // TEA decrypt
        int sum = 58224;
        for (int iteration = 0; iteration < 16; iteration++) {
          char right = pair[1];
          char left = pair[0];
          int mixed = left + sum ^ (left << 4) + (char) (int) (keyC ^ 0xeb6b8ba17368abcbL);
          int shifted = left >>> 5;
          char key = keyD;
          Map<Integer, Object> methodCache = ResourceLoader.methodCache;
          char value;
          try {
            Object[] args = new Object[4];
            args[3] = (int) key;
            args[2] = shifted;
            args[1] = mixed;
            args[0] = (int) right;
            Object method = methodCache.get(-220918014);
            if (method == null) {
              Class<?> loaded = (Class<?>) ResourceLoader.loadClass(
                  (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                  android.os.Process.getGidForName("") + 48,
                  1320 - android.os.Process.getGidForName(""));
              Object[] nameResult = new Object[1];
              decodeBytes((byte) 0, (byte) 0, (byte) 1, nameResult);
              method = loaded.getMethod((String) nameResult[0], int.class, int.class, int.class, int.class);
              methodCache.put(-220918014, method);
            }
            value = (Character) ((Method) method).invoke(null, args);
          } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
              throw cause;
            }
            throw t;
          }
          pair[1] = value;
          char left1 = pair[0];
          int mixed1 = value + sum ^ (value << 4) + (char) (int) (keyA ^ 0xeb6b8ba17368abcbL);
          int shifted1 = value >>> 5;
          char key1 = keyB;
          char value1;
          try {
            Object[] args = new Object[4];
            args[3] = (int) key1;
            args[2] = shifted1;
            args[1] = mixed1;
            args[0] = (int) left1;
            Object method = methodCache.get(-220918014);
            if (method == null) {
              Class<?> loaded = (Class<?>) ResourceLoader.loadClass(
                  (char) View.resolveSizeAndState(0, 0, 0),
                  46 - TextUtils.indexOf("", '0', 0),
                  (android.os.Process.myTid() >> 22) + 1321);
              Object[] nameResult = new Object[1];
              decodeBytes((byte) 0, (byte) 0, (byte) 1, nameResult);
              method = loaded.getMethod((String) nameResult[0], int.class, int.class, int.class, int.class);
              methodCache.put(-220918014, method);
            }
            value1 = (Character) ((Method) method).invoke(null, args);
          } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
              throw cause;
            }
            throw t;
          }
          pair[0] = value1;
          sum -= 40503;
        }
        int written = cursor.position;
        returnArr[written] = pair[0];
        returnArr[written + 1] = pair[1];

        // advances the cursor to the next pair
        try {
          Object[] args = new Object[2];
          args[1] = cursor;
          args[0] = cursor;
          Map<Integer, Object> methodCache = ResourceLoader.methodCache;
          Object method = methodCache.get(-657481503);
          if (method == null) {
            long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
            Class<?> loaded = (Class<?>) ResourceLoader.loadClass(
                (char) ((packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 60251),
                47 - (ViewConfiguration.getPressedStateDuration() >> 16),
                (ViewConfiguration.getFadingEdgeLength() >> 16) + 1228);
            Object[] nameResult = new Object[1];
            decodeBytes((byte) 0, (byte) 0, (byte) 0, nameResult);
            method = loaded.getMethod((String) nameResult[0], Object.class, Object.class);
            methodCache.put(-657481503, method);
          }
          ((Method) method).invoke(null, args);
        } catch (Throwable t) {
          Throwable cause = t.getCause();
          if (cause != null) {
            throw cause;
          }
          throw t;
        }
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  static void initEncodedData() {
    encodedData = new byte[]{};
    dataSeed = 108;
  }

  private static void decodeBytes(byte i, short offset, byte idx, Object[] resultSet) {
    int length = i * 4 + 1;
    byte[] data = encodedData;
    int diff = 105 - idx * 8;
    int encodedIdx = 4 - offset * 4;
    byte[] returnArray = new byte[length];
    int decodedIdx;
    if (data == null) {
      diff = encodedIdx + -length;
      decodedIdx = 0;
      encodedIdx++;
    } else {
      decodedIdx = 0;
    }
    while (true) {
      int next = decodedIdx + 1;
      returnArray[decodedIdx] = (byte) diff;
      if (next == length) {
        resultSet[0] = new String(returnArray, 0);
        return;
      }
      diff += -data[encodedIdx];
      decodedIdx = next;
      encodedIdx++;
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
