/*
 * Continuation that reads the Bundle a finished task produced and passes it, with the stored zzr,
 * to zzr.access$3300 for the next result.
 */
package com.google.firebase.iid;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

final class zzu implements Continuation {

    private final zzr zzbo;

    zzu(zzr requester) {
        zzbo = requester;
    }

    @Override
    public final Object then(@NonNull Task task) throws Exception {
        // An IOException failure is rethrown as itself; other failures surface as runtime
        // exceptions.
        Bundle bundle = (Bundle) ((Task<?>) task).getResult(IOException.class);
        return zzr.access$3300(this.zzbo, bundle);
    }
}
