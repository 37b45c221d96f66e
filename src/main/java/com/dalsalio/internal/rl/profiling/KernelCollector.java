/*
 * Reads the kernel version from the os.version system property during collect, and populate writes
 * it under the kernel-version key. The value is null until collect runs, and also null if the
 * property is unset.
 */
package com.dalsalio.internal.rl.profiling;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;

/**
 * The version of the kernel.
 */
public class KernelCollector extends BaseCollector {
    private String kernelVersion;

    public KernelCollector(long option) {
        super(option);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_KERNEL;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        // On Android, os.version holds the running kernel's release string.
        kernelVersion = System.getProperty("os.version");
    }

    @Override
    public void populate(Map<String, String> results) {
        if (results == null) {
            return;
        }
        results.put(ProfileKey.KERNEL_VERSION.getKey(), kernelVersion);
    }
}
