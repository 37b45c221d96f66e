// Stand-in for the advertising-id service interface (play-services-ads-identifier, whose served
// version has another shape): the calls the project's zzg proxy makes.
package com.google.android.gms.internal.ads_identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface zze extends IInterface {
  String getId() throws RemoteException;

  boolean zzc() throws RemoteException;

  boolean zzb(boolean value) throws RemoteException;
}
