package obfuscation.strings;

import app2.StringTable;

/** Static lookup in the string table; a key that the table lacks comes back unchanged. */
public final class StringStore {

  private StringStore() {}

  public static String lookup(String key) {
    return StringTable.lookup(key);
  }
}
