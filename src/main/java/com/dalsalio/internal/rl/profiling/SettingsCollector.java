/*
 * Reads two system settings through the app's content resolver during collect: the screen-off
 * timeout and the 12- or 24-hour time format. Populate writes them under their keys.
 * Settings.System.getString returns null for a setting that is absent, and that null is passed on
 * unchanged.
 */
package com.dalsalio.internal.rl.profiling;

import android.content.ContentResolver;
import android.provider.Settings;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;

/**
 * System settings: the screen-off timeout and the time format.
 */
public class SettingsCollector extends BaseCollector {
    private String screenOffTimeout;
    private String timeFormat;

    public SettingsCollector(long option, boolean needsNative, boolean needsReflection) {
        super(option, needsNative, needsReflection);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_SETTINGS;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        ContentResolver resolver = input.getContext().context.getContentResolver();
        // The timeout is in milliseconds as text, for example "30000" for thirty seconds.
        screenOffTimeout = Settings.System.getString(resolver, Settings.System.SCREEN_OFF_TIMEOUT);
        // TIME_12_24 holds "12" or "24", or null when the device follows its locale's default
        // format.
        timeFormat = Settings.System.getString(resolver, Settings.System.TIME_12_24);
    }

    @Override
    public void populate(Map<String, String> results) {
        if (results == null) {
            return;
        }
        results.put(ProfileKey.SCREEN_OFF_TIMEOUT.getKey(), screenOffTimeout);
        results.put(ProfileKey.TIME_FORMAT.getKey(), timeFormat);
    }
}
