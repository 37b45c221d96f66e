/*
 * Reads the advertising id and the push token in collect and writes them into the results map in
 * populate, so populate must run after collect. Until collect has run, both fields are null and
 * populate writes nulls.
 */
package com.dalsalio.internal.rl.profiling;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.FirebaseTokenProvider;
import com.dalsalio.internal.risk.profiling.GoogleServicesBridge;
import com.dalsalio.internal.risk.profiling.ProfileKey;

import java.util.Map;

/**
 * The ids the device is known by to Google services: the advertising id and the push token.
 */
public class AccountCollector extends BaseCollector {
    private String advertisingId;
    private String pushToken;

    public AccountCollector(long option) {
        super(option);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_ACCOUNT;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        // The Android context comes from the holder inside the collector input; the values map
        // passed in is not read.
        advertisingId = GoogleServicesBridge.getAdvertisingId(input.getContext().context);
        pushToken = FirebaseTokenProvider.getFirebaseToken();
    }

    @Override
    public void populate(Map<String, String> results) {
        // A null results map is ignored, and the ids stay in the fields.
        if (results == null) {
            return;
        }
        results.put(ProfileKey.ADVERTISING_ID.getKey(), advertisingId);
        results.put(ProfileKey.FIREBASE_PUSH_TOKEN.getKey(), pushToken);
    }
}
