package protection.strings;

import app2.StringTable;

/** Static lookup in the string table; a key that the table lacks comes back unchanged. */
public final class StringDecryptor {

  private StringDecryptor() {}

  public static String decrypt(String key) {
    return StringTable.lookup(key);
  }
}
