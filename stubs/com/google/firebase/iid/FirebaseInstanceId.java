// Stand-in for the instance-id library's entry class (the project's copies of that library's
// internals need it; the served firebase-iid 21.1.0 has another shape): one per FirebaseApp, made
// by the copies' FirebaseInstanceIdFactory. It keeps the app's token in the copies' token store
// (zzaw) and fetches it from Play services through their RequestSender while data collection is
// enabled.
package com.google.firebase.iid;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.util.concurrent.NamedThreadFactory;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseInstanceId {
  private static final String SCOPE = "*";
  private static final String SUBTYPE = "";

  private final FirebaseApp app;
  private final AppInfo appInfo;
  private final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("Firebase-InstanceId"));
  private final zzr rpc;
  private final zza dataCollection;
  private zzaw store;

  FirebaseInstanceId(FirebaseApp app, Subscriber subscriber) {
    this.app = app;
    this.appInfo = new AppInfo(app.getApplicationContext());
    this.rpc = new zzr(app.getApplicationContext(), appInfo, executor);
    this.dataCollection = new zza(this, subscriber);
  }

  public static FirebaseInstanceId getInstance() {
    return FirebaseApp.getInstance().get(FirebaseInstanceId.class);
  }

  /**
   * Made on first use. A store that finds restored data resets this instance while it is made; the
   * reset then makes the store again, which finds its marker file in place.
   */
  private zzaw tokenStore() {
    synchronized (this) {
      if (store == null) {
        store = new zzaw(app.getApplicationContext());
      }
      return store;
    }
  }

  /** Drops the tokens and identity kept for this app. */
  final void zzn() {
    tokenStore().zzal();
  }

  /** Fetches a token in the background unless one for this app version is stored. */
  final void zzh() {
    executor.execute(() -> {
      String senderId = AppInfo.getSenderId(app);
      zzaw tokens = tokenStore();
      zzax stored = tokens.zzb(senderId, SCOPE, SUBTYPE);
      String appVersion = appInfo.getAppVersion();
      if (stored != null && appVersion != null && appVersion.equals(stored.appVersion)) {
        return;
      }
      Bundle request = new Bundle();
      request.putString("sender", senderId);
      request.putString("scope", SCOPE);
      request.putString("subtype", SUBTYPE);
      request.putString("appid", AppInfo.getFingerprint(tokens.zzg(SUBTYPE).keyPair));
      request.putString("app_ver", appVersion);
      rpc.zza(request).addOnCompleteListener(executor, task -> {
        if (task.isSuccessful()) {
          tokens.zza(senderId, SCOPE, SUBTYPE, task.getResult(), appVersion);
        } else {
          Log.w("FirebaseInstanceId", "Token fetch failed: " + task.getException());
        }
      });
    });
  }

  /** Whether data collection, and so syncing, is enabled; DataCollectionDefaultChange events reach it. */
  static final class zza {
    final FirebaseInstanceId this$0;

    zza(FirebaseInstanceId instanceId, Subscriber subscriber) {
      this.this$0 = instanceId;
      subscriber.subscribe(DataCollectionDefaultChange.class, new zzq(this));
    }

    final synchronized boolean isEnabled() {
      return this$0.app.isDataCollectionDefaultEnabled();
    }
  }
}
