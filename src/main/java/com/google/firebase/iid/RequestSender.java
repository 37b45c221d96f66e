/*
 * Sends a request bundle to Google Play services and blocks until the matching reply arrives. send
 * takes the RequestQueue path for Play services version 12000000 and up. Otherwise, or when that
 * path fails with error code 4, it goes through sendWithRetry and sendRequest. sendRequest stores
 * a TaskCompletionSource under a fresh request ID in responseCallbacks, tags the outgoing Intent
 * with that ID and waits up to 30 seconds, while handleMessage parses replies and completes the
 * waiting task through completeRequest. Remote messengers learned from earlier replies are reused
 * for later sends, with a broadcast or service start as the fallback.
 */
package com.google.firebase.iid;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import app.strings.StringUtil2;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.concurrent.GuardedBy;

final class RequestSender {
    /**
     * Process-wide counter shared by all instances. It is read and advanced only inside the
     * class-synchronized nextRequestId, so IDs are unique across instances.
     */
    private static int requestIdCounter;
    /**
     * Created once and shared by every request; see putAppPendingIntent.
     */
    private static PendingIntent pendingIntent;
    private final AppInfo appInfo;
    private final Context context;
    /**
     * Reply channel handed to Play services in each request under "google.messenger"; its handler
     * runs on the main looper.
     */
    private Messenger localMessenger;
    @GuardedBy("responseCallbacks")
    private final SimpleArrayMap<String, TaskCompletionSource<Bundle>> responseCallbacks = new SimpleArrayMap<>();
    /**
     * Learned from replies in handleMessage. When set, sendRequest prefers it over
     * remoteMessengerCompat, and either one is preferred over a broadcast or service start.
     */
    private Messenger remoteMessenger;
    private MessengerCompat remoteMessengerCompat;

    public RequestSender(Context context, AppInfo appInfo) {
        this.context = context;
        this.appInfo = appInfo;
        this.localMessenger = new Messenger(new LocalHandler(this, Looper.getMainLooper()));
    }

    /**
     * Lazily builds one immutable broadcast PendingIntent, aimed at a package name other than this
     * app, and attaches it to every outgoing request as the "app" extra. Class-level
     * synchronization keeps concurrent first calls from building two.
     */
    private static synchronized void putAppPendingIntent(Context context, Intent intent) {
        if (pendingIntent == null) {
            Intent intent2 = new Intent();
            intent2.setPackage("com.google.example.invalidpackage");
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
        }
        intent.putExtra("app", pendingIntent);
    }

    /**
     * Completes and removes the waiting task for a request ID. A reply for an ID with no entry,
     * such as one that already timed out, is logged and dropped. Removing the entry first also
     * keeps a task from being completed twice.
     */
    private final void completeRequest(String str, Bundle bundle) {
        synchronized (this.responseCallbacks) {
            TaskCompletionSource<Bundle> taskCompletionSource = this.responseCallbacks.remove(str);
            if (taskCompletionSource == null) {
                String decodeStringSecure = StringUtil2.decodeStringSecure("11453");
                String valueOf = String.valueOf(str);
                Log.w("FirebaseInstanceId", valueOf.length() != 0 ? decodeStringSecure.concat(valueOf) : new String(decodeStringSecure));
                return;
            }
            taskCompletionSource.setResult(bundle);
        }
    }

    /**
     * Returns 0, 1, 2 and so on as decimal strings. The counter is never reset, so IDs keep rising
     * for the life of the process.
     */
    private static synchronized String nextRequestId() {
        int i = requestIdCounter;
        requestIdCounter = i + 1;
        return Integer.toString(i);
    }

    final void handleMessage(Message message) {
        // A message without an Intent payload is logged and ignored.
        if (message == null || !(message.obj instanceof Intent)) {
            Log.w("FirebaseInstanceId", StringUtil2.decodeStringSecure("11467"));
            return;
        }
        Intent intent = (Intent) message.obj;
        // Lets the Intent unparcel MessengerCompat values in its extras, which is needed before
        // the messenger is read below.
        intent.setExtrasClassLoader(new MessengerCompat.MessengerClassLoader());
        // Any reply may carry a messenger. Keeping it lets later requests go straight to Play
        // services instead of by broadcast or service start.
        if (intent.hasExtra("google.messenger")) {
            Parcelable parcelableExtra = intent.getParcelableExtra(StringUtil2.decodeStringSecure("11454"));
            if (parcelableExtra instanceof MessengerCompat) {
                this.remoteMessengerCompat = (MessengerCompat) parcelableExtra;
            }
            if (parcelableExtra instanceof Messenger) {
                this.remoteMessenger = (Messenger) parcelableExtra;
            }
        }
        Intent intent2 = (Intent) message.obj;
        String action = intent2.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String registrationId = intent2.getStringExtra("registration_id");
            if (registrationId == null) {
                registrationId = intent2.getStringExtra(StringUtil2.decodeStringSecure("11457"));
            }
            if (registrationId != null) {
                // A reply value matching the pattern holds the request ID in group 1 and the
                // payload in group 2. The payload is copied into the extras under a fixed key
                // before the waiting task receives them. A non-matching value is only logged,
                // leaving the sender to time out.
                Matcher matcher = Pattern.compile(StringUtil2.decodeStringSecure("11464")).matcher(registrationId);
                if (matcher.matches()) {
                    String group = matcher.group(1);
                    String value = matcher.group(2);
                    Bundle extras = intent2.getExtras();
                    extras.putString(StringUtil2.decodeStringSecure("11466"), value);
                    completeRequest(group, extras);
                    return;
                }
                if (Log.isLoggable("FirebaseInstanceId", 3)) {
                    Log.d(StringUtil2.decodeStringSecure("11465"), registrationId.length() != 0 ? "Unexpected response string: ".concat(registrationId) : new String("Unexpected response string: "));
                }
                return;
            }
            String stringExtra = intent2.getStringExtra("error");
            if (stringExtra == null) {
                String valueOf = String.valueOf(intent2.getExtras());
                StringBuilder stringBuilder2 = new StringBuilder(49 + valueOf.length());
                stringBuilder2.append("Unexpected response, no error or registration id ");
                stringBuilder2.append(valueOf);
                Log.w(StringUtil2.decodeStringSecure("11458"), stringBuilder2.toString());
                return;
            }
            if (Log.isLoggable(StringUtil2.decodeStringSecure("11459"), 3)) {
                String prefix = StringUtil2.decodeStringSecure("11460");
                Log.d("FirebaseInstanceId", stringExtra.length() != 0 ? prefix.concat(stringExtra) : new String(prefix));
            }
            // Structured errors carry their own request ID: they need at least four fields, with
            // "ID" second, the ID third and the error fourth. Only that one request is completed,
            // with the error, minus a leading marker when present, in the "error" extra.
            if (stringExtra.startsWith("|")) {
                String[] split = stringExtra.split(StringUtil2.decodeStringSecure("11461"));
                if (split.length <= 3 || !"ID".equals(split[1])) {
                    Log.w(StringUtil2.decodeStringSecure("11463"), stringExtra.length() != 0 ? "Unexpected structured response ".concat(stringExtra) : new String("Unexpected structured response "));
                    return;
                }
                String str = split[2];
                String error = split[3];
                if (error.startsWith(StringUtil2.decodeStringSecure("11462"))) {
                    error = error.substring(1);
                }
                completeRequest(str, intent2.putExtra("error", error).getExtras());
                return;
            }
            // An unstructured error names no request, so every pending request receives the same
            // extras.
            synchronized (this.responseCallbacks) {
                // completeRequest removes each entry, so walk from the end
                for (int i = this.responseCallbacks.size() - 1; i >= 0; i--) {
                    completeRequest(this.responseCallbacks.keyAt(i), intent2.getExtras());
                }
            }
            return;
        }
        // Any other action is only logged at debug level.
        if (Log.isLoggable(StringUtil2.decodeStringSecure("11455"), 3)) {
            String prefix = StringUtil2.decodeStringSecure("11456");
            String valueOf = String.valueOf(action);
            Log.d("FirebaseInstanceId", valueOf.length() != 0 ? prefix.concat(valueOf) : new String(prefix));
        }
    }

    /**
     * A reply containing the "google.messenger" key carries no answer, so the request is sent once
     * more. If the second reply is of the same kind, null is returned instead.
     */
    private final Bundle sendWithRetry(Bundle bundle) throws IOException {
        Bundle sendRequest = sendRequest(bundle);
        if (sendRequest == null || !sendRequest.containsKey("google.messenger")) {
            return sendRequest;
        }
        sendRequest = sendRequest(bundle);
        return (sendRequest == null || !sendRequest.containsKey("google.messenger")) ? sendRequest : null;
    }

    /**
     * Blocks the calling thread for up to 30 seconds waiting for the reply routed by
     * handleMessage.
     */
    private final Bundle sendRequest(Bundle bundle) throws IOException {
        String nextRequestId = nextRequestId();
        TaskCompletionSource<Bundle> taskCompletionSource = new TaskCompletionSource<>();
        // The callback is registered before anything is sent, so a fast reply always finds it.
        synchronized (this.responseCallbacks) {
            this.responseCallbacks.put(nextRequestId, taskCompletionSource);
        }
        // Type 0 means Play services is missing or lacks permission. The callback is removed again
        // before failing, so no entry is left behind.
        if (this.appInfo.getIidImplementationType() == 0) {
            synchronized (this.responseCallbacks) {
                this.responseCallbacks.remove(nextRequestId);
            }
            throw new IOException("MISSING_INSTANCEID_SERVICE");
        }
        Intent intent = new Intent();
        intent.setPackage(StringUtil2.decodeStringSecure("11468"));
        // Type 2 uses the broadcast action and any other type the service action. The same choice
        // picks sendBroadcast or startService below.
        if (this.appInfo.getIidImplementationType() == 2) {
            intent.setAction("com.google.iid.TOKEN_REQUEST");
        } else {
            intent.setAction(StringUtil2.decodeStringSecure("11469"));
        }
        intent.putExtras(bundle);
        putAppPendingIntent(this.context, intent);
        StringBuilder stringBuilder = new StringBuilder(5 + String.valueOf(nextRequestId).length());
        stringBuilder.append(StringUtil2.decodeStringSecure("11470"));
        stringBuilder.append(nextRequestId);
        stringBuilder.append("|");
        // The kid extra embeds the request ID so the reply can be routed back to this request.
        intent.putExtra("kid", stringBuilder.toString());
        if (Log.isLoggable(StringUtil2.decodeStringSecure("11471"), 3)) {
            String valueOf = String.valueOf(intent.getExtras());
            StringBuilder stringBuilder2 = new StringBuilder(8 + valueOf.length());
            stringBuilder2.append(StringUtil2.decodeStringSecure("11472"));
            stringBuilder2.append(valueOf);
            Log.d("FirebaseInstanceId", stringBuilder2.toString());
        }
        // Added after the debug log, so the logged extras never include the messenger.
        intent.putExtra("google.messenger", this.localMessenger);
        boolean sent = false;
        // A RemoteException is only logged. sent stays false, so the fallback below still delivers
        // the request.
        if (!(this.remoteMessenger == null && this.remoteMessengerCompat == null)) {
            Message obtain = Message.obtain();
            obtain.obj = intent;
            try {
                if (this.remoteMessenger != null) {
                    this.remoteMessenger.send(obtain);
                } else {
                    this.remoteMessengerCompat.send(obtain);
                }
                sent = true;
            } catch (RemoteException e) {
                if (Log.isLoggable(StringUtil2.decodeStringSecure("11473"), 3)) {
                    Log.d("FirebaseInstanceId", StringUtil2.decodeStringSecure("11474"));
                }
            }
        }
        // Fall back to a broadcast or service call when no messenger delivered the request
        if (!sent) {
            if (this.appInfo.getIidImplementationType() == 2) {
                this.context.sendBroadcast(intent);
            } else {
                this.context.startService(intent);
            }
        }
        Bundle bundle2;
        try {
            // Interruption and timeout both become an IOException, and a failed task is wrapped in
            // one as well.
            bundle2 = Tasks.await(taskCompletionSource.getTask(), 30000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | TimeoutException e) {
            Log.w("FirebaseInstanceId", "No response");
            throw new IOException(StringUtil2.decodeStringSecure("11475"));
        } catch (ExecutionException e2) {
            throw new IOException(e2);
        } finally {
            // Always drops the entry, so a reply arriving after a timeout is logged as unknown by
            // completeRequest instead of completing a stale task.
            synchronized (this.responseCallbacks) {
                this.responseCallbacks.remove(nextRequestId);
            }
        }
        return bundle2;
    }

    /**
     * Returns the reply bundle, or null when the newer path fails with anything but error code 4
     * or when sendWithRetry yields null. An IOException comes only from the older path.
     */
    final Bundle send(Bundle bundle) throws IOException {
        if (this.appInfo.getGmsVersionCode() >= 12000000) {
            // Sends as request type 1 on the queue. This wait has no timeout of its own.
            Task<Bundle> task = RequestQueue.getInstance(this.context).sendRequest(1, bundle);
            try {
                return Tasks.await(task);
            } catch (InterruptedException | ExecutionException e) {
                String tag = StringUtil2.decodeStringSecure("11476");
                if (Log.isLoggable(tag, 3)) {
                    String valueOf = String.valueOf(e);
                    StringBuilder stringBuilder = new StringBuilder(22 + valueOf.length());
                    stringBuilder.append("Error making request: ");
                    stringBuilder.append(valueOf);
                    Log.d(tag, stringBuilder.toString());
                }
                // Error code 4, which OneWayRequest uses for an invalid response, sends the same
                // bundle again through the older messenger or broadcast path.
                if ((e.getCause() instanceof RequestException) && ((RequestException) e.getCause()).getErrorCode() == 4) {
                    return sendWithRetry(bundle);
                }
                return null;
            }
        }
        return sendWithRetry(bundle);
    }
}
