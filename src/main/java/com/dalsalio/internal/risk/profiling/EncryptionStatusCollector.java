/*
 * Reads the encryption status and the developer-enabled status from the collector input and keeps
 * both for populate. The developer status string becomes "true" or "false" through an exact
 * compareTo match against one decoded constant, and a null status stays null in the map. The
 * encryption status starts at 0 and is written as that number if collect never runs with data.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringUtil2;

import java.util.Map;

/**
 * Device encryption status collector
 */
public class EncryptionStatusCollector extends BaseCollector {

    private int encryptionStatus;
    private String devEnabledStatus;

    public EncryptionStatusCollector(long collectorTimeout, boolean collectorActive, boolean queueLimited) {
        super(collectorTimeout, collectorActive, queueLimited);
        encryptionStatus = 0;
    }

    @Override
    public BaseCollector.CollectorType getCollectorType() {
        return BaseCollector.CollectorType.COLLECTOR_TYPE_DEVICE_ENCRYPT_AND_STATUS;
    }

    @Override
    public void collect(CollectorInput collectorInput, Map<String, String> toList) throws InterruptedException {

        if (collectorInput.getData() == null) {
            return;
        }

        encryptionStatus = DeviceInfo.getEncryptionStatus(collectorInput.getData());
        devEnabledStatus = DeviceInfo.getDevEnabledStatus(collectorInput.getData());

        if (devEnabledStatus != null) {
            boolean isEnabled = (devEnabledStatus.compareTo(
                    StringUtil2.decodeStringSecure("19170")) == 0);
            devEnabledStatus = String.valueOf(isEnabled);
        }
    }

    @Override
    public void populate(Map<String, String> toList) {
        if (toList == null) {
            return;
        }

        toList.put(ProfileKey.DEVICE_ENCRYPTION_STATUS.getKey(), String.valueOf(encryptionStatus));
        toList.put(ProfileKey.DEVICE_DEV_ENABLED_STATUS.getKey(), devEnabledStatus);
    }
}
