/*
 * Reacts to any delivered event by locking the shared FirebaseInstanceId.zza state and calling zzh
 * on its outer instance only when enabled.
 */
package com.google.firebase.iid;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

final class zzq implements EventHandler {
    private final FirebaseInstanceId.zza zzbf;

    zzq(FirebaseInstanceId.zza state) {
        this.zzbf = state;
    }

    @Override
    public final void handle(Event event) {
        FirebaseInstanceId.zza identityState = zzbf;
        // Holding the state's lock keeps isEnabled and the call consistent.
        synchronized (identityState) {
            if (identityState.isEnabled()) {
                identityState.this$0.zzh();
            }
        }
    }

}
