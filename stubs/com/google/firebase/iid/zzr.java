// Stand-in for the instance-id library's token RPC (the project's copies of that library's
// internals need it; no served library holds it): sends a token request through RequestSender on
// a background executor and reads the token, or the error, from the reply.
package com.google.firebase.iid;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.strings.StringUtil2;

import java.io.IOException;
import java.util.concurrent.Executor;

final class zzr {
  private final RequestSender requestSender;
  private final Executor executor;

  zzr(Context context, AppInfo appInfo, Executor executor) {
    this.requestSender = new RequestSender(context, appInfo);
    this.executor = executor;
  }

  @SuppressWarnings("unchecked")
  final Task<String> zza(Bundle request) {
    return Tasks.call(executor, () -> requestSender.send(request)).continueWith(executor, new zzu(this));
  }

  /** The token stands in the reply under the key that RequestSender gives it. */
  static String access$3300(zzr rpc, Bundle reply) throws IOException {
    if (reply == null) {
      throw new IOException("SERVICE_NOT_AVAILABLE");
    }
    String token = reply.getString(StringUtil2.decodeStringSecure("11466"));
    if (token != null) {
      return token;
    }
    String error = reply.getString("error");
    throw new IOException(error != null ? error : "SERVICE_NOT_AVAILABLE");
  }
}
