package protection.strings;

import app2.StringTable;

/** Static lookup in the string table; a key that the table lacks comes back unchanged. */
public final class StringUnscrambler {

  private StringUnscrambler() {}

  public static String unscramble(String key) {
    return StringTable.lookup(key);
  }
}
