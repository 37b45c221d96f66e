package com.dalsalio.internal.risk.profiling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A collector of profile values. run collects and records the values of the current profile run;
 * runInto writes them into the results. A collector is skipped when its option is disabled, or when
 * it needs native code or reflection and the run disables that.
 */
public abstract class BaseCollector {

    /**
     * The collector types, one per collector.
     */
    public enum CollectorType {
        COLLECTOR_TYPE_ACCOUNT,
        COLLECTOR_TYPE_APP_INSTALLATION,
        COLLECTOR_TYPE_AUDIO,
        COLLECTOR_TYPE_BUILD,
        COLLECTOR_TYPE_CONNECTIONS,
        COLLECTOR_TYPE_CPU,
        COLLECTOR_TYPE_DEVICE,
        COLLECTOR_TYPE_DEVICE_ENCRYPT_AND_STATUS,
        COLLECTOR_TYPE_DEVICE_NAME,
        COLLECTOR_TYPE_DISPLAY,
        COLLECTOR_TYPE_EXTRA_PROFILE,
        COLLECTOR_TYPE_FILE_INFO,
        COLLECTOR_TYPE_FONT,
        COLLECTOR_TYPE_HARDWARE,
        COLLECTOR_TYPE_INFO,
        COLLECTOR_TYPE_KERNEL,
        COLLECTOR_TYPE_LOCATION,
        COLLECTOR_TYPE_MALICIOUS_APPS,
        COLLECTOR_TYPE_NETWORK,
        COLLECTOR_TYPE_PROCESS,
        COLLECTOR_TYPE_PROCESS_STATUS,
        COLLECTOR_TYPE_PROCESS_TREE,
        COLLECTOR_TYPE_PROFILE,
        COLLECTOR_TYPE_RESULT,
        COLLECTOR_TYPE_ROOT_DETECTION,
        COLLECTOR_TYPE_SECURE_SETTINGS,
        COLLECTOR_TYPE_SELF_HASH,
        COLLECTOR_TYPE_SELINUX_MODE,
        COLLECTOR_TYPE_SENSOR,
        COLLECTOR_TYPE_SETTINGS,
        COLLECTOR_TYPE_SHARED_LIB,
        COLLECTOR_TYPE_STATS,
        COLLECTOR_TYPE_STORAGE,
        COLLECTOR_TYPE_STRONG_ID,
        COLLECTOR_TYPE_SUBSCRIBER,
        COLLECTOR_TYPE_SYSTEM_PROPERTY,
        COLLECTOR_TYPE_TAMPER_CODE
    }

    /** The option bit that disables this collector; 0 for a collector that cannot be disabled. */
    private final long option;
    private final boolean needsNative;
    private final boolean needsReflection;
    private final List<BaseCollector> subCollectors = new ArrayList<>();
    private String crashLog = "";
    /** The start of the profile run that this collector last collected in. */
    private long collectedAt;

    public BaseCollector(long option) {
        this(option, false, false);
    }

    public BaseCollector(long option, boolean needsNative, boolean needsReflection) {
        this.option = option;
        this.needsNative = needsNative;
        this.needsReflection = needsReflection;
    }

    public abstract CollectorType getCollectorType();

    /**
     * Collects this collector's values.
     *
     * @param input  what the profile run knows
     * @param values the values collected so far in this run
     */
    public abstract void collect(CollectorInput input, Map<String, String> values) throws InterruptedException;

    /**
     * Writes the collected values into the map.
     */
    public abstract void populate(Map<String, String> results);

    public void addSubCollector(BaseCollector collector) {
        subCollectors.add(collector);
    }

    /**
     * What failed in the last run, this collector's and its sub-collectors'; empty when nothing did.
     */
    public String getCrashLog() {
        return crashLog;
    }

    /**
     * Collects, unless the collector is skipped, and adds its values to the input's values so that
     * later collectors see them. A failure of collect is kept in the crash log and ends only this
     * collector; an interrupt ends the run.
     */
    public void run(long startNanos, CollectorInput input, boolean disableNative, boolean disableReflection)
            throws InterruptedException {
        crashLog = "";
        if (input.isOptionDisabled(option) || (needsNative && disableNative) || (needsReflection && disableReflection)) {
            return;
        }
        try {
            collect(input, input.getValues());
            populate(input.getValues());
            collectedAt = startNanos;
        } catch (RuntimeException e) {
            crashLog = getCollectorType() + ": " + e + "\n";
        }
        for (BaseCollector collector : subCollectors) {
            collector.run(startNanos, input, disableNative, disableReflection);
            crashLog += collector.getCrashLog();
        }
    }

    /**
     * Writes the values collected in the run that started at startNanos; a collector that was skipped
     * in that run writes nothing.
     */
    public void runInto(long startNanos, Map<String, String> results, boolean isDevice) {
        if (collectedAt == startNanos) {
            populate(results);
        }
        for (BaseCollector collector : subCollectors) {
            collector.runInto(startNanos, results, isDevice);
        }
    }
}
