/*
 * Counts the threads of the app's process by listing /proc/self/task, which has one entry per
 * thread. Populate writes that count under the thread key.
 */
package com.dalsalio.internal.rl.profiling;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.io.File;
import java.util.Map;

/**
 * The number of threads of the app's process.
 */
public class ProcessTreeCollector extends BaseCollector {
    private String threads;

    public ProcessTreeCollector(long option) {
        super(option);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_PROCESS_TREE;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        String[] tasks = new File("/proc/self/task").list();
        // File.list returns null when the directory cannot be read. That is passed on as null
        // instead of a count of 0. For example, 23 entries give "23".
        threads = tasks == null ? null : String.valueOf(tasks.length);
    }

    @Override
    public void populate(Map<String, String> results) {
        if (results == null) {
            return;
        }
        results.put(ProfileKey.PROCESS_THREADS.getKey(), threads);
    }
}
