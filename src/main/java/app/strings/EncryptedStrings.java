package app.strings;

import app2.StringTable;

/** Static lookup in the app's string table; a key that the table lacks comes back unchanged. */
public final class EncryptedStrings {

  private EncryptedStrings() {}

  public static String get(String key) {
    return StringTable.lookup(key);
  }
}
