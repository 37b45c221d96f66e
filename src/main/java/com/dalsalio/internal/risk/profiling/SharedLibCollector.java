/*
 * Scans the process memory maps once and reports a summary as a small JSON object under a single
 * profile key. collect runs the scan only while no summary is held, so later calls reuse the first
 * result. populate builds the JSON by hand and falls back to a decoded string when no summary
 * exists.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringUtil2;

import java.util.Map;

public class SharedLibCollector extends DataCollector {

    private ProcessMaps.Summary sharedLibInfo;

    public SharedLibCollector(long id, boolean shouldRunOnOnceStart, boolean shouldRunOnClose) {
        super(id, shouldRunOnOnceStart, shouldRunOnClose);
    }

    @Override
    public DataCollector.CollectorType getCollectorType() {
        return DataCollector.CollectorType.COLLECTOR_TYPE_SHARED_LIB;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> buffer) throws InterruptedException {
        if (sharedLibInfo != null) {
            return;
        }
        sharedLibInfo = MapsScanner.scanMaps();
    }

    @Override
    public void populate(Map<String, String> buffer) {
        if (buffer == null) {
            return;
        }
        buffer.put(ProfileKey.SHARED_LIB_INFO.getKey(), buildJson());
    }

    private String buildJson() {
        if (sharedLibInfo == null) {
            return StringUtil2.decodeStringSecure("19646");
        }

        StringBuilder jsonBuilder = new StringBuilder();
        boolean isFirst = true;
        jsonBuilder.append("{");
        // Each numeric field is included only when it is non-negative, and a comma goes before
        // every field except the first one written.
        if (sharedLibInfo.primaryValue >= 0) {
            isFirst = false;
            jsonBuilder.append(StringUtil2.decodeStringSecure("19647"));
            jsonBuilder.append(sharedLibInfo.primaryValue);
        }
        if (sharedLibInfo.secondaryValue >= 0) {
            if (isFirst) {
                isFirst = false;
            } else {
                jsonBuilder.append(",");
            }
            jsonBuilder.append(StringUtil2.decodeStringSecure("19648"));
            jsonBuilder.append(sharedLibInfo.secondaryValue);
        }
        if (sharedLibInfo.slc >= 0) {
            if (isFirst) {
                isFirst = false;
            } else {
                jsonBuilder.append(",");
            }
            jsonBuilder.append("\"slc\":");
            jsonBuilder.append(sharedLibInfo.slc);
        }
        if (sharedLibInfo.extraValue >= 0) {
            if (isFirst) {
                isFirst = false;
            } else {
                jsonBuilder.append(",");
            }
            jsonBuilder.append(StringUtil2.decodeStringSecure("19649"));
            jsonBuilder.append(sharedLibInfo.extraValue);
        }
        // tda is written when it is true or when either of the first two values was written. For
        // example, primaryValue 3 with the other values negative and tda false gives the opening
        // brace, the first field with 3, then a comma and tda false.
        if (sharedLibInfo.tda || sharedLibInfo.primaryValue >= 0 || sharedLibInfo.secondaryValue >= 0) {
            if (!isFirst) {
                jsonBuilder.append(",");
            }
            jsonBuilder.append("\"tda\":");
            jsonBuilder.append(sharedLibInfo.tda);
        }
        jsonBuilder.append(StringUtil2.decodeStringSecure("19650"));

        // The built text is kept only when it is longer than two characters. Otherwise the same
        // fallback used for a missing summary is returned.
        return (jsonBuilder.length() > 2) ? jsonBuilder.toString() : StringUtil2.decodeStringSecure("19646");
    }
}
