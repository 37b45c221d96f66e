// Stand-in for the messaging library's suppressed-exception helper (not in any served library):
// records the second throwable as suppressed by the first.
package com.google.android.gms.internal.firebase_messaging;

public final class zzg {
  private zzg() {}

  public static void zza(Throwable primary, Throwable suppressed) {
    primary.addSuppressed(suppressed);
  }
}
