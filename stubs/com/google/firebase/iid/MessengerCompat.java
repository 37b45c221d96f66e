// Stand-in for the instance-id library's parcelable messenger (the project's copies of that
// library's internals need it; no served library holds it): a remote binder that is not a platform
// Messenger, sent to through the copies' zzw proxy.
package com.google.firebase.iid;

import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public class MessengerCompat implements Parcelable {
  public static final Parcelable.Creator<MessengerCompat> CREATOR =
      new Parcelable.Creator<MessengerCompat>() {
        @Override
        public MessengerCompat createFromParcel(Parcel in) {
          IBinder binder = in.readStrongBinder();
          return binder == null ? null : new MessengerCompat(binder);
        }

        @Override
        public MessengerCompat[] newArray(int size) {
          return new MessengerCompat[size];
        }
      };

  private final zzv remote;

  MessengerCompat(IBinder binder) {
    this.remote = new zzw(binder);
  }

  public void send(Message message) throws RemoteException {
    remote.send(message);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeStrongBinder(remote.asBinder());
  }

  /** Loads the parcelables of a reply with this library's classes. */
  static final class MessengerClassLoader extends ClassLoader {
    MessengerClassLoader() {
      super(MessengerCompat.class.getClassLoader());
    }
  }
}
