/*
 * Asks DeviceHelper which of the candidate root paths from the root info exist on the device, then
 * stores how many were found and a joined list of them. Populate writes both values into the
 * profile map, cutting the list to 2048 characters, so collect must run before populate.
 */
package com.dalsalio.internal.rl.profiling;

import app.strings.StringUtil2;

import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.List;
import java.util.Map;

public class RootDetectionCollector extends BaseCollector {

    /**
     * Public and reset nowhere, so values persist across calls and can be changed from outside the
     * class.
     */
    public String rootPathCount;
    public String rootPathStr;

    public RootDetectionCollector(long maxExecutionTime, boolean mTcpEnabled, boolean isRemoteConfigEnabled) {
        super(maxExecutionTime, mTcpEnabled, isRemoteConfigEnabled);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_ROOT_DETECTION;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> config) throws InterruptedException {
        if (input.getDeviceInfo() == null || input.getRootInfo() == null) {
            return;
        }
        // An empty candidate list skips the lookup, leaving the count and list unset.
        if (input.getRootInfo().paths.isEmpty()) {
            return;
        }
        List<String> paths = DeviceHelper.findRootPaths(input.getDeviceInfo(), input.getRootInfo().paths);
        rootPathCount = String.valueOf(paths.size());
        // The found paths are joined into one string with a decoded separator.
        rootPathStr = TextHelper.join(paths, StringUtil2.decodeStringSecure("15939"), true);
    }

    @Override
    public void populate(Map<String, String> data) {
        if (data == null) {
            return;
        }

        data.put(ProfileKey.ROOT_DETECTION_PATH_COUNT.getKey(), rootPathCount);
        data.put(ProfileKey.ROOT_DETECTION_PATH_STR.getKey(), StringChecks.truncate(rootPathStr, 2048));
    }
}
