/*
 * Holds one check: true for null or empty text.
 */
package app2;

public final class StringUtils {

  private StringUtils() {}

  public static boolean isNullOrEmpty(String value) {
    return value == null || value.isEmpty();
  }
}
