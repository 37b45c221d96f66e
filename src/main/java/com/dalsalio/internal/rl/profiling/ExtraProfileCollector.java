/*
 * Reads the app's version name during collect and keeps it in a field until populate copies it
 * into the results map under the app-version key. If populate runs before collect, the key gets
 * null.
 */
package com.dalsalio.internal.rl.profiling;

import android.content.Context;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;
import com.dalsalio.internal.risk.profiling.ProfilingHelper;

import java.util.Map;

/**
 * The version name of the app.
 */
public class ExtraProfileCollector extends BaseCollector {
    private String appVersion;

    public ExtraProfileCollector(long option, boolean needsNative, boolean needsReflection) {
        super(option, needsNative, needsReflection);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_EXTRA_PROFILE;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        Context context = input.getContext().context;
        // The version name comes from the package info of this app's own package, found through
        // the context's package name.
        appVersion = new ProfilingHelper().new PackageInfoHolder(context, context.getPackageName(), 0).getVersionName();
    }

    @Override
    public void populate(Map<String, String> results) {
        // A null results map is skipped, so populate does nothing rather than throw.
        if (results == null) {
            return;
        }
        results.put(ProfileKey.APP_VERSION.getKey(), appVersion);
    }
}
