package app2;

/**
 * Base of the string tables: a key is looked up in the table that the subclass supplies.
 *
 * <p>The tables themselves are not part of this project, so a lookup finds nothing and returns its
 * key unchanged.
 */
public abstract class StringTable {

  /** The raw table that the subclass supplies. */
  protected abstract byte[] getDb();

  public String _internal_getString(String key, boolean cached, boolean secure) {
    return lookup(key);
  }

  public static String lookup(String key) {
    return key;
  }
}
