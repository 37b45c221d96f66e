// Stand-in for the instance-id library's receiver (the project's copies of that library's
// internals need it; no served library holds it): takes the broadcasts that the copies' zzav sends
// and delivers the intent they carry to the app's own service for the broadcast's action, by the
// copies' bind strategy (zzh) from Android O on, else by a service start (zzav).
package com.google.firebase.iid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.util.PlatformVersion;

import app.strings.StringDecoder;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseInstanceIdReceiver extends BroadcastReceiver {
  private static final Map<String, zzh> connections = new HashMap<>();

  @Override
  public void onReceive(Context context, Intent intent) {
    // zzav wraps the payload under this key.
    Intent wrapped = intent.getParcelableExtra(StringDecoder.decodeStringSecure("11372"));
    Intent payload = wrapped != null ? wrapped : intent;
    String action = intent.getAction();
    if (PlatformVersion.isAtLeastO()) {
      zzh connection;
      synchronized (connections) {
        connection = connections.get(action);
        if (connection == null) {
          connection = new zzh(context, action);
          connections.put(action, connection);
        }
      }
      connection.zza(payload, goAsync());
    } else {
      int result = zzav.zzai().zzb(context, action, payload);
      if (isOrderedBroadcast()) {
        setResultCode(result);
      }
    }
  }
}
