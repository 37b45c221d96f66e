/*
 * Reads the Android id from the secure settings through the app's content resolver during collect,
 * and populate writes it under the Android-id key. The field is null until collect runs. The
 * lookup goes through ProfilingHelper.SettingsHelper rather than calling Settings.Secure directly.
 */
package com.dalsalio.internal.rl.profiling;

import android.provider.Settings;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;
import com.dalsalio.internal.risk.profiling.ProfilingHelper;

import java.util.Map;

/**
 * The Android id, from the secure settings.
 */
public class SecureSettingsCollector extends BaseCollector {
    private String androidId;

    public SecureSettingsCollector(long option, boolean needsNative, boolean needsReflection) {
        super(option, needsNative, needsReflection);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_SECURE_SETTINGS;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        // ANDROID_ID is a 64-bit value shown as hex text, and from Android 8.0 it differs for each
        // app signing key.
        androidId = ProfilingHelper.SettingsHelper.getSecureSetting(input.getContext().context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public void populate(Map<String, String> results) {
        if (results == null) {
            return;
        }
        results.put(ProfileKey.ANDROID_ID.getKey(), androidId);
    }
}
