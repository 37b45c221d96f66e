/*
 * Declares an empty final class with no members or behavior.
 */
package app.strings;

public final class Placeholder {}
