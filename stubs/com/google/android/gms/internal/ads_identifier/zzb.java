// Stand-in for the advertising-id library's local binder base (play-services-ads-identifier, whose
// served version has another shape): a binder that is its own interface.
package com.google.android.gms.internal.ads_identifier;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class zzb extends Binder implements IInterface {
  @Override
  public IBinder asBinder() {
    return this;
  }
}
