/*
 * Sends debug messages to the Android log under one fixed tag.
 */
package app2;

import android.util.Log;

public final class AppLogger {

  private static final String TAG = "App";

  private AppLogger() {}

  public static void log(String message) {
    Log.d(TAG, message);
  }
}
