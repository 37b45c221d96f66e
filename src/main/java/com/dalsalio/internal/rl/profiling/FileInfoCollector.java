/*
 * Finds the app's installed package file through its application info and measures it during
 * collect. Populate then puts the size, in bytes as decimal text, under the file-size key. Collect
 * has to come first, because until then the field is null.
 */
package com.dalsalio.internal.rl.profiling;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;
import com.dalsalio.internal.risk.profiling.ProfilingHelper;

import java.io.File;
import java.util.Map;

/**
 * The size of the app's installed package file.
 */
public class FileInfoCollector extends BaseCollector {
    private String fileSize;

    public FileInfoCollector(long option) {
        super(option);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_FILE_INFO;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        String sourceDir = new ProfilingHelper.ApplicationInfoHolder(input.getContextHolder()).getSourceDir();
        File file = new File(sourceDir);
        // For a missing path or a directory, File.length would give 0. The isFile check reports
        // null there instead, so an unknown size is not mistaken for an empty file.
        fileSize = file.isFile() ? String.valueOf(file.length()) : null;
    }

    @Override
    public void populate(Map<String, String> results) {
        if (results == null) {
            return;
        }
        results.put(ProfileKey.APP_FILE_SIZE.getKey(), fileSize);
    }
}
