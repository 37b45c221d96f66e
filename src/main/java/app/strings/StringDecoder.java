/*
 * Resolves keys to strings through one shared instance, using the lookup inherited from
 * StringTable over table bytes supplied by a native method. Each public accessor forwards the key
 * to _internal_getString with a pair of boolean flags, and several accessors pass identical flags.
 */
package app.strings;

import app2.StringTable;

/**
 * Looks up encoded strings in the string table supplied by native code.
 */
public class StringDecoder extends StringTable {

  /** Private constructor; use the static accessors. */
  private StringDecoder() {}

  public static String decodeString(String hashedValue) {
    return getInstance()._internal_getString(hashedValue, true, false);
  }

  /**
   * The instance comes from the nested holder class, so it is created once, on the first accessor
   * call.
   */
  private static StringDecoder getInstance() {
    return InstanceHolder.getInstance();
  }

  /**
   * This is the only accessor that passes true for both flags.
   */
  public static String decodeStringSecure(String hashedValue) {
    return getInstance()._internal_getString(hashedValue, true, true);
  }

  public static String decodeStringPlain(String hashedValue) {
    return getInstance()._internal_getString(hashedValue, false, false);
  }

  /**
   * Passes the same flags as decodeString, so it returns the same result for any key.
   */
  public static String decode(String hashedValue) {
    return getInstance()._internal_getString(hashedValue, true, false);
  }

  public static String getString(String hashedValue) {
    return getInstance()._internal_getString(hashedValue, false, false);
  }

  public static String decodeURLEncodedString(String hashedValue) {
    return getInstance()._internal_getString(hashedValue, true, false);
  }

  /** Same lookup as {@link #decodeStringPlain(String)}. */
  public static String decodeStringAlt(String hashedValue) {
    return getInstance()._internal_getString(hashedValue, false, false);
  }

  private static native byte[] zfd0bdd66();

  @Override
  protected byte[] getDb() {
    // Calls the native method each time the table bytes are requested.
    return zfd0bdd66();
  }

  private static class InstanceHolder {
    private static final StringDecoder stringIndexer = new StringDecoder();

    static StringDecoder getInstance() {
      return stringIndexer;
    }
  }
}
