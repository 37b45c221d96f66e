/*
 * Checks during collect whether a VPN is up and whether the screen is on, and stores each answer
 * as the text "true" or "false". Populate copies both into the results map under the VPN and
 * screen keys. If populate runs before collect, both keys get null.
 */
package com.dalsalio.internal.rl.profiling;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;
import com.dalsalio.internal.risk.profiling.ScreenStateHelper;

import java.util.Map;

/**
 * Device state: whether a VPN is up and whether the screen is on.
 */
public class InfoCollector extends BaseCollector {
    private String vpnActive;
    private String screenOn;

    public InfoCollector(long option, boolean needsNative, boolean needsReflection) {
        super(option, needsNative, needsReflection);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_INFO;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        // Both checks use the same Android context from the input, so they see the device state at
        // the moment of this call.
        vpnActive = String.valueOf(NetworkUtils.isVpnActive(input.getContext().context));
        screenOn = String.valueOf(ScreenStateHelper.isScreenOn(input.getContext().context));
    }

    @Override
    public void populate(Map<String, String> results) {
        // A null results map is skipped rather than causing an exception.
        if (results == null) {
            return;
        }
        results.put(ProfileKey.VPN_ACTIVE.getKey(), vpnActive);
        results.put(ProfileKey.SCREEN_ON.getKey(), screenOn);
    }
}
