// Stand-in for the advertising-id library's parcel helpers (play-services-ads-identifier, whose
// served version has another shape): a boolean travels as an int, 1 for true.
package com.google.android.gms.internal.ads_identifier;

import android.os.Parcel;

public final class zzc {
  private zzc() {}

  public static boolean zza(Parcel parcel) {
    return parcel.readInt() != 0;
  }

  public static void zza(Parcel parcel, boolean value) {
    parcel.writeInt(value ? 1 : 0);
  }
}
