package com.dalsalio.internal.risk.profiling;

import javax.annotation.Nullable;

/**
 * Values kept between runs, in the app's private preferences, one preferences file per store.
 */
public final class ValueStorage {

    private ValueStorage() {
    }

    @Nullable
    public static String readValue(ProfileConfig config, String store, String key) {
        return ProfilingHelper.SharedPreferencesHelper.getFileStringPreference(new ContextHolder(config.context), store,
                key, null);
    }

    public static void writeValue(ProfileConfig config, String store, String key, String value) {
        ProfilingHelper.SharedPreferencesHelper.putFileStringPreference(new ContextHolder(config.context), store, key,
                value);
    }
}
