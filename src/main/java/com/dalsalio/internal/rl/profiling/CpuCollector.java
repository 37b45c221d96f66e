/*
 * Reads the number of processor cores and the architecture, preferring the native library and
 * falling back to the Java runtime for each value. Populate writes both as text under their
 * profile keys and must follow collect.
 */
package com.dalsalio.internal.rl.profiling;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;

/**
 * The processor: its number of cores and the architecture the app runs on.
 */
public class CpuCollector extends BaseCollector {
    private String cores;
    private String architecture;

    public CpuCollector(long option) {
        super(option);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_CPU;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        int count = NativeGatherer.getInstance().getCpuCores();
        // The native count is used only when above zero; for example, a native value of 0 on a
        // runtime reporting 8 processors stores "8".
        cores = String.valueOf(count > 0 ? count : Runtime.getRuntime().availableProcessors());
        String arch = NativeGatherer.getInstance().getBinaryArch();
        // A null from the native library falls back to the os.arch system property.
        architecture = arch != null ? arch : System.getProperty("os.arch");
    }

    @Override
    public void populate(Map<String, String> results) {
        if (results == null) {
            // A null results map is ignored.
            return;
        }
        results.put(ProfileKey.CPU_CORES.getKey(), cores);
        results.put(ProfileKey.CPU_ARCH.getKey(), architecture);
    }
}
