package com.dalsalio.internal.rl.profiling;

import android.content.Context;

/**
 * A strong device id that a loaded module provides, able to sign a profile for an id.
 */
public interface StrongId {

    boolean isUsable();

    SigningResult generateProfile(String id, String extra, Context context);
}
