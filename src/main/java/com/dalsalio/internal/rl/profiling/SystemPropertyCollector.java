/*
 * Reads the system proxy through NetworkUtils, and the runtime's version from the java.vm.version
 * property, during collect. Populate writes both under their keys. Each is null until collect
 * runs, or when that value is absent.
 */
package com.dalsalio.internal.rl.profiling;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;

/**
 * System properties: the proxy the system uses and the version of the runtime.
 */
public class SystemPropertyCollector extends BaseCollector {
    private String proxy;
    private String vmVersion;

    public SystemPropertyCollector(long option) {
        super(option);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_SYSTEM_PROPERTY;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        proxy = NetworkUtils.getSystemProxy(input.getContextHolder());
        // On Android, java.vm.version gives the version of the ART or Dalvik runtime, for example
        // "2.1.0".
        vmVersion = System.getProperty("java.vm.version");
    }

    @Override
    public void populate(Map<String, String> results) {
        // A null results map is skipped rather than causing an exception.
        if (results == null) {
            return;
        }
        results.put(ProfileKey.SYSTEM_PROXY.getKey(), proxy);
        results.put(ProfileKey.VM_VERSION.getKey(), vmVersion);
    }
}
