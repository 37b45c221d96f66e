package com.dalsalio.internal.rl.profiling;

import android.os.Process;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;

/**
 * Whether a debugger is attached to the app's process, as the native library sees it; its sub-collectors look at the process itself.
 */
public class ResultCollector extends BaseCollector {
    private String debugStatus;

    public ResultCollector(long option, boolean needsNative, boolean needsReflection) {
        super(option, needsNative, needsReflection);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_RESULT;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        debugStatus = NativeGatherer.getInstance().getDebugStatus(String.valueOf(Process.myPid()));
    }

    @Override
    public void populate(Map<String, String> results) {
        if (results == null) {
            return;
        }
        results.put(ProfileKey.DEBUG_STATUS.getKey(), debugStatus);
    }
}
