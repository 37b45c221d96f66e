/*
 * Reads the subscriber's cell description and cell identifier from the device info in collect,
 * holds them in fields, and writes them into the profile map in populate, so collect must run
 * first for real values to appear.
 */
package com.dalsalio.internal.rl.profiling;

import app.strings.StringUtil2;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.ProfileKey;
import com.dalsalio.internal.risk.profiling.CollectorInput;

import java.util.Map;

public class CellInfoCollector extends BaseCollector {

    private String cellInfo;

    private String cellId;

    public CellInfoCollector(long maxExecutionTime) {
        super(maxExecutionTime);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_SUBSCRIBER;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> config) throws InterruptedException {
        // Without device info nothing is read, so the fields keep whatever an earlier collect
        // stored, or stay null.
        if (input.getDeviceInfo() == null) {
            return;
        }
        cellInfo = DeviceHelper.getCellInfoString(input.getDeviceInfo());
        cellId = DeviceHelper.getCellId(input.getDeviceInfo());
    }

    @Override
    public void populate(Map<String, String> data) {
        if (data == null) {
            return;
        }

        // A null value is replaced by a decoded placeholder, and the cell description is capped at
        // 2048 characters.
        data.put(ProfileKey.SUBSCRIBER_CELL_INFO.getKey(), cellInfo != null ? StringChecks.truncate(cellInfo, 2048) : StringUtil2.decodeStringSecure("16080"));
        data.put(ProfileKey.SUBSCRIBER_CELL_ID.getKey(), cellId != null ? cellId : StringUtil2.decodeStringSecure("16080"));
    }
}
