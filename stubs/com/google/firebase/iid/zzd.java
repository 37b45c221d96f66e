// Stand-in for the instance-id library's pending delivery (the project's copies of that library's
// internals need it; no served library holds it): an intent on its way to the app's service and
// the broadcast that waits for it. The broadcast is finished once, on delivery or when the
// system's time for a broadcast is nearly up.
package com.google.firebase.iid;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class zzd {
  final Intent intent;
  private final BroadcastReceiver.PendingResult pendingResult;
  private final ScheduledFuture<?> timeout;
  private boolean finished;

  zzd(Intent intent, BroadcastReceiver.PendingResult pendingResult, ScheduledExecutorService executor) {
    this.intent = intent;
    this.pendingResult = pendingResult;
    this.timeout = executor.schedule(() -> {
      Log.w("FirebaseInstanceId", "Service took too long to process intent: " + intent.getAction() + " App may get closed.");
      finish();
    }, 9000L, TimeUnit.MILLISECONDS);
  }

  final synchronized void finish() {
    if (!finished) {
      finished = true;
      timeout.cancel(false);
      pendingResult.finish();
    }
  }
}
