package com.dalsalio.internal.risk.profiling;

import android.content.Context;

/**
 * The context a profile is taken in, and the identifier that its signed profile data is made for.
 */
public class ProfileConfig {

    public final Context context;
    public String identifier;

    public ProfileConfig(Context context) {
        this.context = context;
    }
}
