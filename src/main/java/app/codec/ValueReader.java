package app.codec;

import android.util.Base64;

/** Reads the bytes of a Base64 value. */
public final class ValueReader {

  private ValueReader() {}

  /** The decoded bytes, or {@code defaultValue} when the value is not Base64. */
  public static byte[] getBytes(String value, byte[] defaultValue) {
    try {
      return Base64.decode(value, Base64.DEFAULT);
    } catch (IllegalArgumentException e) {
      return defaultValue;
    }
  }
}
