package com.google.firebase.iid;

import android.util.Log;

import app.strings.StringUtil2;

/**
 * Worker Runnable which is used to run service intent to complete a pending broadcast.
 */
final class zzg implements Runnable {
  private final zzf zzy;
  private final zzd zzx;

  zzg(zzf binder, zzd job) {
    this.zzy = binder;
    this.zzx = job;
  }

  @Override
  public final void run() {
    String tag = StringUtil2.decodeStringSecure("12695");
    if (Log.isLoggable(tag, 3)) {
      Log.d(tag, "bg processing of the intent starting now");
    }
    zzy.zzw.zzd(zzx.intent);
    // Finish only after zzd returns, so the pending broadcast stays open until the intent is
    // processed.
    zzx.finish();
  }
}
