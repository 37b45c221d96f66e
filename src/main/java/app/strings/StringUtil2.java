package app.strings;

import app2.StringTable;

/** Static lookups in the app's string table; a key that the table lacks comes back unchanged. */
public final class StringUtil2 {

  private StringUtil2() {}

  public static String decodeStringSecure(String key) {
    return StringTable.lookup(key);
  }

  public static String decode(String key) {
    return StringTable.lookup(key);
  }

  public static String getString(String key) {
    return StringTable.lookup(key);
  }

  public static String lookup(String key) {
    return StringTable.lookup(key);
  }

  public static String getDecodedString(String key) {
    return StringTable.lookup(key);
  }

  public static String decrypt(String key) {
    return StringTable.lookup(key);
  }

  public static String resolve(String key) {
    return StringTable.lookup(key);
  }
}
