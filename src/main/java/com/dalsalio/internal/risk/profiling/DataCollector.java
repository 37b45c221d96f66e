package com.dalsalio.internal.risk.profiling;

/**
 * A collector of network, library and key data; it runs like every other collector.
 */
public abstract class DataCollector extends BaseCollector {

    public DataCollector(long option) {
        super(option);
    }

    public DataCollector(long option, boolean needsNative, boolean needsReflection) {
        super(option, needsNative, needsReflection);
    }
}
