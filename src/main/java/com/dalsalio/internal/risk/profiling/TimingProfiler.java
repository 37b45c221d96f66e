/*
 * Measures the time between successive steps and builds a text report of the slowest ones. Each
 * instance keeps its own start time and stores each split in a static table that all instances
 * share. buildReport sorts that table by duration, largest first, and formats at most ten entries,
 * but only when a positive threshold has been set and the overall run exceeded it. clearTimings
 * empties the shared table.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringDecoder;

import com.dalsalio.internal.rl.profiling.TdLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TimingProfiler {
    private static final String TAG = TdLogger.buildTag(TimingProfiler.class);
    private static final boolean DEBUG = false;

    private static final int MILLIS_PER_SECOND = 1000;

    private static final Hashtable<String, Long> timings = new Hashtable<>();
    /**
     * Zero means unset, which suppresses every report; the setter ignores non-positive values, so
     * once set it never returns to zero.
     */
    private static volatile int reportThresholdSeconds = 0;

    private long startTime;

    public TimingProfiler() {
        super();
        startTime = ProfilingHelper.ClockHelper.getUptimeMillis();
    }

    @Nullable
    public static String buildReport(long overallStartTime) {
        long milliSeconds = ProfilingHelper.ClockHelper.getUptimeMillis() - overallStartTime;

        // Example: with a 5 second threshold the cutoff is 5000 ms, so a 5000 ms run returns null
        // and a 5001 ms run builds a report.
        if (reportThresholdSeconds <= 0 || milliSeconds <= TimeUnit.MILLISECONDS.convert(reportThresholdSeconds, TimeUnit.SECONDS)) {
            return null;
        }

        final List<Map.Entry<String, Long>> aList = new ArrayList<>(timings.entrySet());

        class DescendingValueComparator implements Comparator<Map.Entry<String, Long>> {
            public int compare(Map.Entry<String, Long> aObj, Map.Entry<String, Long> bObj) {
                return bObj.getValue().compareTo(aObj.getValue());
            }
        }
        Collections.sort(aList, new DescendingValueComparator());

        final DecimalFormat df = new DecimalFormat("#.###");

        StringBuilder out = new StringBuilder();

        out.append(String.format(StringDecoder.decodeStringSecure("17848"), df.format(milliSeconds / (double)MILLIS_PER_SECOND)));

        int count = 0;

        for (Map.Entry<String, Long> aList2 : aList) {
            String name = aList2.getKey();
            Long duration = aList2.getValue();
            // Only the last colon-separated segment, normally the step, is printed; the index and
            // wrapper prefixes are dropped.
            String[] parts = name.split(":");
            out.append(String.format(StringDecoder.decodeStringSecure("17849"), parts[parts.length - 1], df.format(duration / (double)MILLIS_PER_SECOND)));
            // Given the descending sort, this keeps the ten longest durations.
            if (++count >= 10) {
                break;
            }
        }

        return out.toString();
    }

    public static void clearTimings() {
        timings.clear();
    }

    public static void setReportThresholdSeconds(int seconds) {
        if (seconds > 0) {
            reportThresholdSeconds = seconds;
        }
    }

    public void recordSplit(@Nonnull String wrapper, @Nonnull String step) {
        long whetherMillis = ProfilingHelper.ClockHelper.getUptimeMillis() - startTime;
        // Key is prefixed with the insertion index so repeated steps stay distinct
        timings.put(String.format(Locale.getDefault(), "%03d:%s:%s", timings.size(), wrapper, step), whetherMillis);
        // Resetting after storing makes each split measure from the previous one, not from
        // construction.
        startTime = ProfilingHelper.ClockHelper.getUptimeMillis();
    }
}
