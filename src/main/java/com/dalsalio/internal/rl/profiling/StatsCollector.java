/*
 * Collects a description of the permissions the app was refused, taken from
 * PermissionDenialTracker, and the milliseconds since boot. Populate writes both under their keys.
 * Both are null until collect runs.
 */
package com.dalsalio.internal.rl.profiling;

import android.os.SystemClock;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.PermissionDenialTracker;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;

/**
 * Run statistics: the permissions the app was refused and the time since boot.
 */
public class StatsCollector extends BaseCollector {
    private String deniedPermissions;
    private String uptime;

    public StatsCollector(long option) {
        super(option);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_STATS;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        deniedPermissions = PermissionDenialTracker.describeDeniedPermissions();
        // elapsedRealtime counts milliseconds since boot, including deep sleep, so "3600000" means
        // the device booted an hour ago.
        uptime = String.valueOf(SystemClock.elapsedRealtime());
    }

    @Override
    public void populate(Map<String, String> results) {
        // A null results map is skipped.
        if (results == null) {
            return;
        }
        results.put(ProfileKey.DENIED_PERMISSIONS.getKey(), deniedPermissions);
        results.put(ProfileKey.SYSTEM_UPTIME.getKey(), uptime);
    }
}
