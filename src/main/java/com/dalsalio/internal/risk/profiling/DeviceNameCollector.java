/*
 * Reads the device name from the collector input and keeps it for populate to write under the
 * device-name profile key. A null name is replaced by a fixed default string. When the input data
 * is null, collect does nothing, so populate writes the earlier value, which is null at first.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringUtil2;

import java.util.Map;

/**
 * Device name collector
 */
public class DeviceNameCollector extends BaseCollector {

    private String deviceName;

    /**
     * Construct the collector with critical collection information.
     *
     * @param collectorTimeout collection timeout
     */
    public DeviceNameCollector(long collectorTimeout) {
        super(collectorTimeout);
    }

    @Override
    public BaseCollector.CollectorType getCollectorType() {
        return BaseCollector.CollectorType.COLLECTOR_TYPE_DEVICE_NAME;
    }

    @Override
    public void collect(CollectorInput collectorInput, Map<String, String> toList) {
        if (collectorInput.getData() == null) {
            return;
        }

        deviceName = DeviceInfo.getDeviceName(collectorInput.getData());
        if (deviceName == null) {
            deviceName = StringUtil2.decodeStringSecure("18657");
        }
    }

    @Override
    public void populate(Map<String, String> toList) {
        if (toList == null) {
            return;
        }

        toList.put(ProfileKey.DEVICE_NAME.getKey(), deviceName);
    }
}
