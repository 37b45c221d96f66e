/*
 * Copies the build id, type and tags from ProfilingHelper.BuildInfo in collect, and populate
 * writes them under their profile keys. Populate must follow collect; before that, the three
 * fields are null.
 */
package com.dalsalio.internal.rl.profiling;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;
import com.dalsalio.internal.risk.profiling.ProfilingHelper;

import java.util.Map;

/**
 * The system build: its id, type and tags, as far as the platform checks can read them.
 */
public class BuildCollector extends BaseCollector {
    private String buildId;
    private String buildType;
    private String buildTags;

    public BuildCollector(long option) {
        super(option);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_BUILD;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        // The values come from static fields; neither the input nor the values map passed in is
        // used.
        buildId = ProfilingHelper.BuildInfo.BUILD_ID;
        buildType = ProfilingHelper.BuildInfo.BUILD_TYPE;
        buildTags = ProfilingHelper.BuildInfo.BUILD_TAGS;
    }

    @Override
    public void populate(Map<String, String> results) {
        if (results == null) {
            // A null results map is ignored, and the build values stay in the fields.
            return;
        }
        results.put(ProfileKey.BUILD_ID.getKey(), buildId);
        results.put(ProfileKey.BUILD_TYPE.getKey(), buildType);
        results.put(ProfileKey.BUILD_TAGS.getKey(), buildTags);
    }
}
