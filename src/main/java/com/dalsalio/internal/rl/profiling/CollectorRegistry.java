/*
 * Holds the process-wide list of profiling collectors and drives them in two passes under one
 * shared lock. registerCollectors rebuilds the list. collectAll runs each non-null collector
 * against one input and gathers their crash logs. collectResults asks each collector to write into
 * a fresh map and then adds the accumulated crash log. Because collectAll resets crashLog and
 * collectResults only reads it, calling them in that order after registration ties the reported
 * crash log to that run. The list and lock are static, while crashLog lives on the single instance
 * returned by getInstance.
 */
package com.dalsalio.internal.rl.profiling;

import com.dalsalio.internal.risk.profiling.AppInstallCollector;
import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ConnectionsCollector;
import com.dalsalio.internal.risk.profiling.DeviceInfoCollector;
import com.dalsalio.internal.risk.profiling.DeviceNameCollector;
import com.dalsalio.internal.risk.profiling.DisplayCollector2;
import com.dalsalio.internal.risk.profiling.EncryptionStatusCollector;
import com.dalsalio.internal.risk.profiling.FontCollector;
import com.dalsalio.internal.risk.profiling.ProfileKey;
import com.dalsalio.internal.risk.profiling.TamperCodeCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nonnull;

public class CollectorRegistry {
    /**
     * Shared by registration, collection and result gathering, so none of the three methods runs
     * while another is rebuilding or iterating the list.
     */
    private static final Lock LOCK = new ReentrantLock();
    // List<BaseCollector> not List<? extends BaseCollector>
    public static final List<BaseCollector> collectors = new ArrayList<>();
    // singleton
    private static final CollectorRegistry INSTANCE = new CollectorRegistry();

    /**
     * Concatenation of the non-empty crash logs from the last collectAll; it is not capped while
     * it grows, only when it is written out.
     */
    public String crashLog;

    private CollectorRegistry() {
        // prevent instantiation
    }

    private void appendCrashLog(@Nonnull final BaseCollector collector) {
        final String crashLog = collector.getCrashLog();
        if (StringChecks.isNotEmpty(crashLog)) {
            this.crashLog += crashLog;
        }
    }

    private void putCrashLog(@Nonnull final Map<String, String> results) {
        if (StringChecks.isNotEmpty(this.crashLog)) {
            // Before being stored under the crash log key, the log is passed through
            // StringChecks.truncate with a limit of 1024.
            results.put(ProfileKey.CRASH_LOG_STRING.getKey(), StringChecks.truncate(this.crashLog,
                    1024));
        }
    }

    public static CollectorRegistry getInstance() {
        return INSTANCE;
    }

    public void collectAll(final long startNanos, @Nonnull final CollectorInput input,
                                      final boolean disableNative, final boolean disableReflection)
            throws InterruptedException {
        try {
            LOCK.lock();
            // Resetting here keeps crash logs from a previous run out of this one.
            this.crashLog = "";

            for (final BaseCollector collector : collectors) {
                // Null entries in the list are skipped rather than failing the whole pass.
                if (null == collector) {
                    continue;
                }
                collector.run(startNanos, input, disableNative, disableReflection);
                appendCrashLog(collector);
            }

        } finally {
            LOCK.unlock();
        }
    }

    @Nonnull
    public Map<String, String> collectResults(final long startNanos,
                                                 final boolean isDevice) {
        try {
            LOCK.lock();
            final Map<String, String> results = new HashMap<>();

            for (final BaseCollector collector : collectors) {
                if (null == collector) {
                    continue;
                }
                collector.runInto(startNanos, results, isDevice);
            }

            // The crash log is added only after every collector has written, so it is the last
            // value put under its key.
            putCrashLog(results);
            return results;
        } finally {
            LOCK.unlock();
        }
    }

    public void registerCollectors() {
        try {
            LOCK.lock();
            // Clearing first makes repeated calls replace the list instead of duplicating each
            // collector.
            collectors.clear();
            // The first constructor argument is the collector's mask. Every nonzero mask used here
            // is a distinct power of two; for example, 2048 is 2^11 and 4294967296 is 2^32.
            collectors.add(new ProcessCollector(0L));
            collectors.add(new CpuCollector(8L));
            collectors.add(new DeviceNameCollector(0L));
            collectors.add(new DisplayCollector2(16L));
            collectors.add(new BuildCollector(0L));
            collectors.add(new AppSelfHashCollector(2048L));
            collectors.add(new FontCollector(0L));
            collectors.add(
                    new SystemPropertyCollector(0L));
            collectors.add(new FileInfoCollector(32768L));
            collectors.add(new StorageCollector(2251799813685248L));
            collectors.add(new StatsCollector(262144L));
            collectors.add(new InfoCollector(8388608L, false, false));
            collectors.add(new ConnectionsCollector(536870912L));
            collectors.add(new AppInstallCollector(4294967296L));
            collectors.add(new SensorCollector(1125899906842624L));
            collectors.add(new AccountCollector(0L));
            collectors.add(new DeviceInfoCollector(0L));
            collectors.add(new KernelCollector(36028797018963968L));
            collectors.add(new EncryptionStatusCollector(
                    0L, false, false));
            // ResultCollector and ProfileCollector receive their children through addSubCollector,
            // and only the parents go into the list, so the registry reaches the children solely
            // through them.
            final BaseCollector resultCollector = new ResultCollector(
                    67108864L, false, false);
            resultCollector.addSubCollector(
                    new ProcessTreeCollector(131072L));
            resultCollector.addSubCollector(
                    new ProcessStatusCollector(0L));
            collectors.add(resultCollector);
            collectors.add(new AudioCollector(33554432L, false, false));
            collectors.add(new TamperCodeCollector(0L, true, false));
            collectors.add(new LocationCollector(4194304L, true, false));
            collectors.add(new SettingsCollector(0L, true, false));
            collectors.add(new SecureSettingsCollector(
                    16384L, true, false));

            final BaseCollector profileCollector = new ProfileCollector(
                    134217728L, true, true);
            profileCollector.addSubCollector(
                    new ExtraProfileCollector(0L, true, true));
            profileCollector.addSubCollector(
                    new HardwareCollector(2097152L, true, true));
            collectors.add(profileCollector);
        } finally {
            LOCK.unlock();
        }
    }
}
