/*
 * Scans /proc/self/status during collect for the TracerPid line and keeps the text after the
 * label, which populate writes under the tracer key. The field is reset to null first, so a failed
 * read or a missing line reports null rather than a value left from an earlier run. Read errors
 * are logged, not thrown.
 */
package com.dalsalio.internal.rl.profiling;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

/**
 * The id of the process that traces the app's process; 0 when none does.
 */
public class ProcessStatusCollector extends BaseCollector {
    private static final String TAG = TdLogger.buildTag(ProcessStatusCollector.class);
    private static final String TRACER_PID = "TracerPid:";

    private String tracerPid;

    public ProcessStatusCollector(long option) {
        super(option);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_PROCESS_STATUS;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        tracerPid = null;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The kernel writes the line as "TracerPid:" followed by a tab and a number.
                // Cutting the label and trimming gives, for example, "1234", or "0" when no
                // process traces this one.
                if (line.startsWith(TRACER_PID)) {
                    tracerPid = line.substring(TRACER_PID.length()).trim();
                    // Only the first matching line matters, so reading stops there.
                    break;
                }
            }
        } catch (IOException e) {
            TdLogger.logInfo(TAG, e.toString());
        }
    }

    @Override
    public void populate(Map<String, String> results) {
        if (results == null) {
            return;
        }
        results.put(ProfileKey.TRACER_PID.getKey(), tracerPid);
    }
}
