package com.google.firebase.iid;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.GuardedBy;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.stats.ConnectionTracker;
import com.google.android.gms.common.util.concurrent.NamedThreadFactory;

import app.strings.StringUtil2;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * A ServiceConnection that allows its clients to deliver intents which are queued pending the
 * system connection to the target service.
 */
public final class zzh implements ServiceConnection {
  /**
   * Intents we have received, waiting for the service to bind.
   */
  private final Queue<zzd> zzac;
  /**
   * Stored binder for the binding to the target service.
   */
  private zzf zzad;
  /**
   * Base Context we use to bind to the target service.
   */
  private final Context zzz;
  /**
   * Intent we use to bind to the target service.
   */
  private final Intent zzaa;
  /**
   * Whether we are currently binding.
   */
  @GuardedBy("this")
  private boolean zzae;
  /**
   * executor for any pending broadcast deliveries
   */
  private final ScheduledExecutorService zzab;

  /**
   * Constructor for zzh.
   *
   * @param context     - base context to bind with/.
   * @param bindAction- intent to bind to the service with (via setAction).
   */
  public zzh(Context context, String bindAction) {
    this(context, bindAction, new ScheduledThreadPoolExecutor(0,
        new NamedThreadFactory(StringUtil2.decodeStringSecure("12603"))));
  }

  @VisibleForTesting
  private zzh(Context context, String bindAction,
      ScheduledExecutorService executor) {
    this.zzac = new ArrayDeque<>();
    this.zzae = false;
    // The application context is used so the binding is not tied to the caller's lifetime.
    this.zzz = context.getApplicationContext();
    // The bind is limited to this app's own package.
    this.zzaa = new Intent(bindAction).setPackage(this.zzz.getPackageName());
    this.zzab = executor;
  }

  /**
   * Flush any pending Intents for the current bind. This happens if we are bound, and after
   * connection for any intents which have come in while we were connecting.
   */
  private final synchronized void zzd() {
    if (Log.isLoggable("EnhancedIntentService", 3)) {
      Log.d(StringUtil2.decodeStringSecure("12604"), "flush queue called");
    }
    while (!zzac.isEmpty()) {
      if (Log.isLoggable(StringUtil2.decodeStringSecure("12605"), 3)) {
        Log.d("EnhancedIntentService", StringUtil2.decodeStringSecure("12606"));
      }
      // With no binder, or a dead one, the queue cannot drain until a new bind completes.
      if (zzad == null || !zzad.isBinderAlive()) {
        if (Log.isLoggable(StringUtil2.decodeStringSecure("12608"), 3)) {
          Log.d("EnhancedIntentService",
              StringUtil2.decodeStringSecure("12609") + (!zzae));
        }
        // A bind is already in flight, and onServiceConnected will flush the queue.
        if (zzae) {
          return;
        }
        zzae = true;
        try {
          if (!ConnectionTracker.getInstance()
              .bindService(zzz, zzaa, this, 65)) {
            Log.e("EnhancedIntentService",
                StringUtil2.decodeStringSecure("12610"));
            // Clear the flag so a later zza can retry the bind, and finish the queued entries so
            // their broadcasts complete.
            zzae = false;
            zze();
          }
        } catch (SecurityException e) {
          Log.e("EnhancedIntentService", StringUtil2.decodeStringSecure("12611"),
              e);
          zzae = false;
          zze();
        }
        // Delivery resumes from onServiceConnected once the bind succeeds.
        return;
      } else {
        if (Log.isLoggable("EnhancedIntentService", 3)) {
          Log.d(StringUtil2.decodeStringSecure("12607"),
              "binder is alive, sending the intent.");
        }
        // Poll only after the binder is known to be alive, so an entry never leaves the queue
        // undelivered.
        zzd toDeliver = zzac.poll();
        zzad.zza(toDeliver);
      }
    }
  }

  /**
   * Signal failure for any pending Intents due to inability to connect.
   */
  @GuardedBy("this")
  private final void zze() {
    // Callers must hold this lock. Every entry is finished, so none stays pending after a failed
    // connect.
    while (!zzac.isEmpty()) {
      zzd toFail = zzac.poll();
      toFail.finish();
    }
  }

  /**
   * Service connection call back for system binder connection.
   */
  @Override
  public final synchronized void onServiceConnected(ComponentName name, IBinder service) {
    if (Log.isLoggable("EnhancedIntentService", 3)) {
      Log.d(StringUtil2.decodeStringSecure("12612"),
          "onServiceConnected: " + name);
    }
    // The bind attempt is over whether or not the binder is usable.
    zzae = false;
    if (service instanceof zzf) {
      zzad = (zzf) service;
      zzd();
      return;
    }
    Log.e("EnhancedIntentService",
        StringUtil2.decodeStringSecure("12613") + service);
    // For an unexpected binder type, zzad keeps its old value and the queued entries are failed.
    zze();
  }

  /**
   * Service connection call back for system binder disconnection.
   */
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    if (Log.isLoggable("EnhancedIntentService", 3)) {
      Log.d("EnhancedIntentService",
          StringUtil2.decodeStringSecure("12614") + name);
    }
    // zzd takes the lock itself. With the binder dead, the flush starts a fresh bind.
    zzd();
  }

  /**
   * Public interface for enqueueing intents pending a service connection.
   *
   * @param intent - intent to enqueue
   * @param pending- result pending broadcast, which we need to complete after delivery.
   */
  public final synchronized void zza(Intent intent, BroadcastReceiver.PendingResult pending) {
    if (Log.isLoggable("EnhancedIntentService", 3)) {
      Log.d(StringUtil2.decodeStringSecure("12615"),
          "new intent queued in the bind-strategy delivery");
    }
    // Queue before flushing, so the new entry is delivered in order or finished on failure.
    zzac.add(new zzd(intent, pending, zzab));
    zzd();
  }
}
