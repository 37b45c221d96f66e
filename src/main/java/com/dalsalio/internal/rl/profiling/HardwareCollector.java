/*
 * Reads the screen density and the device's total memory from the Android context during collect
 * and keeps both as decimal text. Populate then puts them under the density and total-memory keys.
 * Both fields stay null if collect has not run.
 */
package com.dalsalio.internal.rl.profiling;

import android.app.ActivityManager;
import android.content.Context;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;

/**
 * The hardware: the screen density and the total memory.
 */
public class HardwareCollector extends BaseCollector {
    private String density;
    private String totalMemory;

    public HardwareCollector(long option, boolean needsNative, boolean needsReflection) {
        super(option, needsNative, needsReflection);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_HARDWARE;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        Context context = input.getContext().context;
        // densityDpi is dots per inch, for example "420", not the scale factor.
        density = String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getSystemService can return null. The memory value is then left as it was instead of
        // failing, so it stays null on a first run.
        if (manager != null) {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memory);
            // totalMem counts bytes, so a device with about 4 GiB reports a value near
            // "4294967296".
            totalMemory = String.valueOf(memory.totalMem);
        }
    }

    @Override
    public void populate(Map<String, String> results) {
        if (results == null) {
            return;
        }
        results.put(ProfileKey.SCREEN_DENSITY.getKey(), density);
        results.put(ProfileKey.TOTAL_MEMORY.getKey(), totalMemory);
    }
}
