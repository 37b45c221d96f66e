/*
 * Records latitude, longitude, accuracy and a numeric mock-location status from the location and
 * device info in collect, then copies these four strings into the profile map in populate. The
 * status packs three yes/no checks into one bitmask. The fields carry state between the two calls,
 * so populate only reports what the most recent successful collect stored.
 */
package com.dalsalio.internal.rl.profiling;

import app.strings.StringUtil2;

import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;

public class LocationCollector extends BaseCollector {

    /**
     * Distinct powers of two, so every combination of the three checks gives a different number.
     */
    public static final int MOCK_LOCATION_FLAG = 0x02;
    public static final int LOCATION_MOCK_PROVIDER_FLAG = 0x04;
    public static final int LOCATION_SETTINGS_FLAG = 0x01;

    private String latitude;
    private String longitude;
    private String accuracy;
    private String mockStatus;

    public LocationCollector(long maxExecutionTime, boolean mTcpEnabled, boolean isRemoteConfigEnabled) {
        super(maxExecutionTime, mTcpEnabled, isRemoteConfigEnabled);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_LOCATION;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> config) throws InterruptedException {

        // Either input missing leaves all four fields as they were, which may be null.
        if (input.getDeviceInfo() == null || input.getLocationInfo() == null) return;

        latitude = String.valueOf(input.getLocationInfo().latitude);
        longitude = String.valueOf(input.getLocationInfo().longitude);
        // A missing accuracy becomes a decoded placeholder rather than the text "null" that
        // String.valueOf would give.
        accuracy = (input.getLocationInfo().accuracy == null ? StringUtil2.decodeStringSecure("15728") : String.valueOf(input.getLocationInfo().accuracy));
        // Bitmask of the mock-location related flags
        int locationStatus = 0x0000;
        if (DeviceHelper.isMockLocationAllowed(input.getDeviceInfo())) {
            locationStatus = locationStatus | MOCK_LOCATION_FLAG;
        }
        if (input.getLocationInfo().locationSettingsEnabled) {
            locationStatus = locationStatus | LOCATION_SETTINGS_FLAG;
        }
        if (input.getLocationInfo().mockProviderEnabled) {
            locationStatus = locationStatus | LOCATION_MOCK_PROVIDER_FLAG;
        }
        // For example, mock locations allowed plus location settings enabled gives 0x02 | 0x01 =
        // 3, stored as "3"; no checks true gives "0".
        mockStatus = String.valueOf(locationStatus);
    }

    @Override
    public void populate(Map<String, String> data) {

        if (data == null) return;

        // Values go in unchanged, so keys may map to null if collect never filled the fields.
        data.put(ProfileKey.LOCATION_LATITUDE.getKey(), latitude);
        data.put(ProfileKey.LOCATION_LONGITUDE.getKey(), longitude);
        data.put(ProfileKey.LOCATION_ACCURACY.getKey(), accuracy);
        data.put(ProfileKey.LOCATION_MOCK_STATUS.getKey(), mockStatus);
    }

}
