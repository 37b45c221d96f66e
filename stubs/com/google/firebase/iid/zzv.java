// Stand-in for the instance-id library's remote messenger interface (the project's copies of that
// library's internals need it; no served library holds it).
package com.google.firebase.iid;

import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;

interface zzv extends IInterface {
  void send(Message message) throws RemoteException;
}
