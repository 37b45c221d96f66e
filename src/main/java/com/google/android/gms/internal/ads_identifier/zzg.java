/*
 * Proxy that forwards each zze call over an IBinder as a numbered transaction (1, 6 or 2) and
 * reads a string or boolean back from the reply Parcel.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.strings.StringDecoder;

public final class zzg extends zza implements zze {
    zzg(IBinder binder) {
        super(binder, StringDecoder.decodeStringSecure("8987"));
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel request = this.obtainAndWriteInterfaceToken();
        // The transaction code selects the remote method, so 1 here and 6 and 2 below must match
        // the remote side's numbering.
        Parcel reply = this.transactAndReadException(1, request);
        String id = reply.readString();
        // The reply is recycled only after its value has been read.
        reply.recycle();
        return id;
    }

    @Override
    public final boolean zzc() throws RemoteException {
        Parcel reply = this.transactAndReadException(6, this.obtainAndWriteInterfaceToken());
        boolean result = zzc.zza(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean zzb(boolean value) throws RemoteException {
        Parcel request = this.obtainAndWriteInterfaceToken();
        zzc.zza(request, true);
        Parcel reply = this.transactAndReadException(2, request);
        boolean result = zzc.zza(reply);
        reply.recycle();
        return result;
    }
}
