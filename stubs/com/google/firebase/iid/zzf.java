// Stand-in for the instance-id library's service binder (the project's copies of that library's
// internals need it; no served library holds it): the binder that the app's own service returns
// to a bind, through which intents reach the service's handler in the background.
package com.google.firebase.iid;

import android.content.Intent;
import android.os.Binder;
import android.os.Process;

import java.util.concurrent.Executor;

public class zzf extends Binder {
  /** What the app's service does with each intent delivered to it. */
  public interface IntentHandler {
    void zzd(Intent intent);
  }

  final IntentHandler zzw;
  private final Executor executor;

  public zzf(IntentHandler handler, Executor executor) {
    this.zzw = handler;
    this.executor = executor;
  }

  /** Only this app's own process may deliver through the binder. */
  final void zza(zzd delivery) {
    if (Binder.getCallingUid() != Process.myUid()) {
      throw new SecurityException("Binding only allowed within app");
    }
    executor.execute(new zzg(this, delivery));
  }
}
