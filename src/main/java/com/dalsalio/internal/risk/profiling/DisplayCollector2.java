/*
 * Reads the display size from the collector input and records it in a results map as a resolution
 * string with the larger side first, plus an orientation value. collect stores width and height in
 * fields that populate reads later, so collect must run first; if it never does, both sides are
 * reported as zero.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringUtil2;

import java.util.Map;

public class DisplayCollector2 extends BaseCollector {

    private int width;
    private int height;

    public DisplayCollector2(long timeout) {
        super(timeout);
    }

    @Override
    public BaseCollector.CollectorType getCollectorType() {
        return BaseCollector.CollectorType.COLLECTOR_TYPE_DISPLAY;
    }

    @Override
    public void collect(CollectorInput collectorInput, Map<String, String> collectorResults) throws InterruptedException {
        // With no display info, the fields keep whatever values they already held, which is zero
        // if collect never succeeded.
        if (collectorInput.getDisplayInfo() == null) return;
        DisplayCollector displayCollector2 = new DisplayCollector(collectorInput.getDisplayInfo());
        width = displayCollector2.getWidth();
        height = displayCollector2.getHeight();
    }

    @Override
    public void populate(Map<String, String> results) {
        if (results == null) return;
        // The larger side always comes first, whatever the device rotation; for example, 1080 wide
        // by 2400 high gives 2400x1080.
        results.put(ProfileKey.DEVICE_DISPLAY_RESOLUTION.getName(), Math.max(width, height) + "x" + Math.min(width, height));

        String orientation = (width >= height) ? StringUtil2.decodeStringSecure("19703") : "portrait";
        results.put(StringUtil2.decodeStringSecure("19704"), orientation);
    }
}
