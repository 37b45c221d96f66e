/*
 * Routes instance-ID and messaging intents. Static helpers wrap a payload intent as an extra
 * inside an intent addressed to FirebaseInstanceIdReceiver, and send it either as a broadcast or
 * as a PendingIntent. The lazily created singleton takes delivered intents in zzb, parks each
 * payload in one of two queues by action, and starts the app's own service with a bare intent of
 * the same action. The service side drains the queues through zzaj or by reading zzdc. Resolved
 * service classes are cached per action in zzcz, and two permission checks are cached in zzda and
 * zzdb after their first call.
 */
package com.google.firebase.iid;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import androidx.collection.SimpleArrayMap;
import androidx.legacy.content.WakefulBroadcastReceiver;

import app.strings.StringDecoder;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

public final class zzav {

    /**
     * Single shared instance, created on the first zzai call.
     */
    private static zzav zzcy;

    /**
     * Maps an intent action to the fully qualified service class resolved for it. Reads and writes
     * lock on the map itself, so lookups and inserts never overlap.
     */
    @GuardedBy("serviceClassNames")
    private final SimpleArrayMap<String, String> zzcz = new SimpleArrayMap<>();

    /**
     * Cached result of the permission check in zzd(Context). It is null until the first call, then
     * fixed for the instance's lifetime.
     */
    private Boolean zzda = null;

    /**
     * Cached result of the ACCESS_NETWORK_STATE check in zze, filled on first use like zzda.
     */
    private Boolean zzdb = null;

    /**
     * Payloads of INSTANCE_ID_EVENT intents waiting for the started service. It is package-private
     * so other classes in this package can poll it directly.
     */
    final Queue<Intent> zzdc = new ArrayDeque();

    /**
     * Payloads for the other accepted action, handed out one at a time by zzaj.
     */
    private final Queue<Intent> zzdd = new ArrayDeque();

    private zzav() {
    }

    /**
     * Builds a broadcast PendingIntent that delivers the wrapped intent to
     * FirebaseInstanceIdReceiver with the MESSAGING_EVENT action. The flags are the fixed value 1
     * << 30, Android's FLAG_ONE_SHOT, combined with FLAG_IMMUTABLE, so the PendingIntent fires
     * once and its holder cannot alter it.
     */
    public static PendingIntent zza(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, zza(context, "com.google.firebase.MESSAGING_EVENT", intent), 1073741824 | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Shared wrapper for all three senders. The explicit component means only this app's receiver
     * gets the intent, and the caller's intent travels inside it as a parcelable extra.
     */
    private static Intent zza(Context context, String action, Intent wrappedIntent) {
        Intent intent = new Intent(context, FirebaseInstanceIdReceiver.class);
        intent.setAction(action);
        intent.putExtra(StringDecoder.decodeStringSecure("11372"), wrappedIntent);
        return intent;
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot create two instances.
     */
    public static synchronized zzav zzai() {
        if (zzcy == null) {
            zzcy = new zzav();
        }
        return zzcy;
    }

    /**
     * Sends the wrapped intent to the app's own receiver as an INSTANCE_ID_EVENT broadcast.
     */
    public static void zzb(Context context, Intent intent) {
        context.sendBroadcast(zza(context, "com.google.firebase.INSTANCE_ID_EVENT", intent));
    }

    /**
     * Same wrapping as zzb, but with an action taken from a decoded string.
     */
    public static void zzc(Context context, Intent intent) {
        context.sendBroadcast(zza(context, StringDecoder.decodeStringSecure("11373"), intent));
    }

    // Pins the intent to the app's own service for its action (cached per action), then starts it.
    // Returns -1 on success, otherwise an error code.
    private final int zzd(Context context, Intent intent) {
        String targetServiceClass;
        synchronized (this.zzcz) {
            targetServiceClass = this.zzcz.get(intent.getAction());
        }
        // On a cache miss, the package manager resolves the service. A failed or foreign
        // resolution leaves targetServiceClass null and is not cached, so the next call with this
        // action resolves again.
        if (targetServiceClass == null) {
            ResolveInfo resolveInfo = context.getPackageManager().resolveService(intent, 0);
            if (resolveInfo == null || resolveInfo.serviceInfo == null) {
                Log.e("FirebaseInstanceId", StringDecoder.decodeStringSecure("11376"));
            } else {
                ServiceInfo serviceInfo = resolveInfo.serviceInfo;
                // Only a service in this app's own package is accepted for pinning.
                if (context.getPackageName().equals(serviceInfo.packageName) && serviceInfo.name != null) {
                    targetServiceClass = serviceInfo.name;
                    // Manifest names may be relative: package com.example with name .MyService
                    // becomes com.example.MyService.
                    if (targetServiceClass.startsWith(".")) {
                        String packageName = String.valueOf(context.getPackageName());
                        String relativeName = targetServiceClass;
                        targetServiceClass = relativeName.length() != 0 ? packageName.concat(relativeName) : new String(packageName);
                    }
                    synchronized (this.zzcz) {
                        this.zzcz.put(intent.getAction(), targetServiceClass);
                    }
                } else {
                    String resolvedPackage = serviceInfo.packageName;
                    String resolvedName = serviceInfo.name;
                    Log.e(StringDecoder.decodeStringSecure("11374"), new StringBuilder(((String.valueOf(resolvedPackage).length() + 94) + String.valueOf(resolvedName).length())).append("Error resolving target intent service, skipping classname enforcement. Resolved service was: ").append(resolvedPackage).append(StringDecoder.decodeStringSecure("11375")).append(resolvedName).toString());
                }
            }
        }
        // Without a pinned class, the intent carries only its action and package, and the system
        // picks the service.
        if (targetServiceClass != null) {
            if (Log.isLoggable("FirebaseInstanceId", 3)) {
                String tag = StringDecoder.decodeStringSecure("11377");
                String serviceName = String.valueOf(targetServiceClass);
                Log.d(tag, serviceName.length() != 0 ? "Restricting intent to a specific service: ".concat(serviceName) : new String("Restricting intent to a specific service: "));
            }
            intent.setClassName(context.getPackageName(), targetServiceClass);
        }
        try {
            ComponentName componentName;
            // When the permission is held, the start goes through WakefulBroadcastReceiver, which
            // holds a wake lock while the service starts. Otherwise a plain startService is used.
            if (zzd(context)) {
                componentName = WakefulBroadcastReceiver.startWakefulService(context, intent);
            } else {
                componentName = context.startService(intent);
                Log.d("FirebaseInstanceId", StringDecoder.decodeStringSecure("11378"));
            }
            // A null component means no matching service was started, which maps to 404.
            if (componentName == null) {
                Log.e("FirebaseInstanceId", "Error while delivering the message: ServiceIntent not found.");
                return 404;
            }
            return -1;
        } catch (SecurityException e) {
            // A SecurityException while starting maps to 401, and an IllegalStateException maps to
            // 402.
            Log.e("FirebaseInstanceId", StringDecoder.decodeStringSecure("11380"), e);
            return 401;
        } catch (IllegalStateException e) {
            String message = String.valueOf(e);
            Log.e("FirebaseInstanceId", new StringBuilder(message.length() + 45).append(StringDecoder.decodeStringSecure("11379")).append(message).toString());
            return 402;
        }
    }

    /**
     * Removes and returns the oldest queued payload for the second action, or null when the queue
     * is empty.
     */
    public final Intent zzaj() {
        return this.zzdd.poll();
    }

    /**
     * Queues the payload first and then starts the service, so the payload is already waiting when
     * the service runs. Returns zzd's code. An action other than the two accepted ones returns
     * 500, with nothing queued and no service started.
     */
    public final int zzb(Context context, String action, Intent intent) {
        if (Log.isLoggable("FirebaseInstanceId", 3)) {
            String prefix = StringDecoder.decodeStringSecure("11381");
            String actionText = String.valueOf(action);
            Log.d("FirebaseInstanceId", actionText.length() != 0 ? prefix.concat(actionText) : new String(prefix));
        }
        if (action.equals("com.google.firebase.INSTANCE_ID_EVENT")) {
            this.zzdc.offer(intent);
        } else if (action.equals(StringDecoder.decodeStringSecure("11382"))) {
            this.zzdd.offer(intent);
        } else {
            Log.w("FirebaseInstanceId", action.length() != 0 ? "Unknown service action: ".concat(action) : new String("Unknown service action: "));
            return 500;
        }
        // The started intent carries no payload, only the action and this package, which limits
        // resolution to the app itself.
        Intent serviceIntent = new Intent(action);
        serviceIntent.setPackage(context.getPackageName());
        return zzd(context, serviceIntent);
    }

    /**
     * Checks whether the app holds the permission named by the decoded string, where 0 is
     * PackageManager.PERMISSION_GRANTED. The answer is computed once and reused, and a debug note
     * is logged on each call while the permission is missing.
     */
    final boolean zzd(Context context) {
        if (this.zzda == null) {
            this.zzda = context.checkCallingOrSelfPermission(StringDecoder.decodeStringSecure("11383")) == 0;
        }
        if (!this.zzda && Log.isLoggable("FirebaseInstanceId", 3)) {
            Log.d("FirebaseInstanceId", StringDecoder.decodeStringSecure("11384"));
        }
        return this.zzda;
    }

    /**
     * Same cached check for ACCESS_NETWORK_STATE. It logs under a decoded tag only when that tag
     * allows debug output.
     */
    final boolean zze(Context context) {
        if (this.zzdb == null) {
            this.zzdb = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0;
        }
        if (!this.zzdb) {
            String tag = StringDecoder.decodeStringSecure("11385");
            if (Log.isLoggable(tag, 3)) {
                Log.d(tag, "Missing Permission: android.permission.ACCESS_NETWORK_STATE this should normally be included by the manifest merger, but may needed to be manually added to your manifest");
            }
        }
        return this.zzdb;
    }
}
