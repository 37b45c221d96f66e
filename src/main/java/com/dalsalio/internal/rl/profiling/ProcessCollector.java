/*
 * Records the app process's id and name in collect and writes both into the results under the
 * process keys in populate. The id is turned into decimal text, while the name is used exactly as
 * the platform returns it.
 */
package com.dalsalio.internal.rl.profiling;

import android.app.Application;
import android.os.Process;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;

/**
 * The app's process: its id and name.
 */
public class ProcessCollector extends BaseCollector {
    private String processId;
    private String processName;

    public ProcessCollector(long option) {
        super(option);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_PROCESS;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        processId = String.valueOf(Process.myPid());
        // Application.getProcessName is a static method available from API level 28, so this
        // collector needs that level.
        processName = Application.getProcessName();
    }

    @Override
    public void populate(Map<String, String> results) {
        // A null results map is skipped.
        if (results == null) {
            return;
        }
        results.put(ProfileKey.PROCESS_ID.getKey(), processId);
        results.put(ProfileKey.PROCESS_NAME.getKey(), processName);
    }
}
