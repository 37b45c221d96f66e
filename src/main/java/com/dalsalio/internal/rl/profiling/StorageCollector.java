/*
 * Measures the file system that holds the app's files directory during collect, and stores its
 * total and available size in bytes as decimal text. Populate writes them under the storage keys.
 * Both are null until collect runs.
 */
package com.dalsalio.internal.rl.profiling;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;

/**
 * The total and the available bytes of the app's data storage.
 */
public class StorageCollector extends BaseCollector {
    private String total;
    private String available;

    public StorageCollector(long option) {
        super(option);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_STORAGE;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        StatFsAccessor statFs = new StatFsAccessor(input.getContext().context.getFilesDir().getAbsolutePath());
        // The size is block size times block count. For example, 4096-byte blocks times 1000
        // blocks give "4096000".
        total = String.valueOf(statFs.getBlockSize() * statFs.getBlockCount());
        // Available space uses the same block size, but counts only the blocks the app itself can
        // still use.
        available = String.valueOf(statFs.getBlockSize() * statFs.getAvailableBlocks());
    }

    @Override
    public void populate(Map<String, String> results) {
        if (results == null) {
            return;
        }
        results.put(ProfileKey.STORAGE_TOTAL.getKey(), total);
        results.put(ProfileKey.STORAGE_AVAILABLE.getKey(), available);
    }
}
