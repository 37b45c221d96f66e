/*
 * Takes the default time-zone id during collect and writes it in populate under the time-zone key.
 * The value is null until collect runs.
 */
package com.dalsalio.internal.rl.profiling;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;
import java.util.TimeZone;

/**
 * The user's profile of the device: the time zone; its sub-collectors add the app and the hardware.
 */
public class ProfileCollector extends BaseCollector {
    private String timeZone;

    public ProfileCollector(long option, boolean needsNative, boolean needsReflection) {
        super(option, needsNative, needsReflection);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_PROFILE;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        // The id is a zone name such as "Europe/Berlin" or an offset id such as "GMT+01:00", not a
        // localized display name.
        timeZone = TimeZone.getDefault().getID();
    }

    @Override
    public void populate(Map<String, String> results) {
        // A null results map is skipped rather than causing an exception.
        if (results == null) {
            return;
        }
        results.put(ProfileKey.TIME_ZONE.getKey(), timeZone);
    }
}
