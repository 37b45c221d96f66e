package app.strings;

import app2.StringTable;

/** Static lookup in the app's string table; a key that the table lacks comes back unchanged. */
public final class w55f5cb5f {

  private w55f5cb5f() {}

  public static String k9e76b79c(String key) {
    return StringTable.lookup(key);
  }
}
