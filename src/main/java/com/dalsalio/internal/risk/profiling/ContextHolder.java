package com.dalsalio.internal.risk.profiling;

import android.content.Context;

/**
 * Holds the application context that the collectors and checks read from. It is a profile
 * configuration too, so the same holder reaches the helpers that take either.
 */
public class ContextHolder extends ProfileConfig {

    public ContextHolder(Context context) {
        super(context);
    }
}
