/*
 * Sends Message objects through one stored remote IBinder, writing each into a freshly obtained
 * Parcel and dispatching it as a one-way transaction.
 */
package com.google.firebase.iid;

import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import app.strings.StringUtil2;

/**
 * A proxy that sends messages over a remote binder.
 */
public final class zzw implements zzv {

    private final IBinder zzbp;

    zzw(IBinder remote) {
        this.zzbp = remote;
    }

    @Override
    public final IBinder asBinder() {
        return zzbp;
    }

    @Override
    public final void send(Message msg) throws RemoteException {
        Parcel parcel = android.os.Parcel.obtain();
        parcel.writeInterfaceToken(
                StringUtil2.decodeStringSecure("10926"));
        parcel.writeInt(1);
        msg.writeToParcel(parcel, 0);
        try {
            // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed and the call does not
            // wait.
            this.zzbp.transact(1, parcel, null, 1);
        } finally {
            // Runs in finally so the parcel is recycled even when transact throws.
            parcel.recycle();
        }
    }

}
