/*
 * Adapts the VisaInAppConfigInterface contract onto shared singletons: every method delegates to
 * InAppSdkManager.INSTANCE or, for the context, to ApplicationContextProvider.INSTANCE. The class
 * therefore holds no state of its own. Each read reflects whatever the manager holds at call time,
 * and the clear methods change that shared manager for every other user of it.
 */
package com.pelvinex.mobileEnablement.displayCard.analytics2;

import android.content.Context;

import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfigInterface;
import com.pelvinex.mobileEnablement.module.inAppCore.ApplicationContextProvider;
import com.pelvinex.mobileEnablement.module.inAppCore.InAppSdkManager;
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration;
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration;

import org.jetbrains.annotations.NotNull;

public final class VisaInAppConfigProvider implements VisaInAppConfigInterface {
    @Override
    public void clearAppConfig() {
        // Resets the stored in-app config before dropping the session key, whereas
        // clearSessionData only clears the merchant ID.
        InAppSdkManager inAppSdkManager = InAppSdkManager.INSTANCE;
        inAppSdkManager.resetInAppConfig();
        inAppSdkManager.clearSessionKey();
    }
    @Override
    public void clearSessionData() {
        InAppSdkManager.INSTANCE.clearMerchantId();
    }
    @Override
    public @NotNull Context getApplicationContext() {
        return ApplicationContextProvider.INSTANCE.getContext();
    }
    @Override
    public @NotNull String getCorrelationId() {
        // The correlation ID is the manager's client ID, not a separately generated value.
        return InAppSdkManager.INSTANCE.getClientId();
    }
    @Override
    public @NotNull String getDeviceId() {
        return InAppSdkManager.INSTANCE.getDeviceId();
    }
    @Override
    public @NotNull String getEnvironment() {
        return InAppSdkManager.INSTANCE.getInAppConfig().getEnvironment();
    }
    @Override
    public @NotNull EnvironmentConfiguration getEnvironmentConfiguration(boolean selected) {
        // true picks the selected environment, false the primary one.
        if (selected) {
            return InAppSdkManager.INSTANCE.getSelectedEnvironment();
        } else {
            return InAppSdkManager.INSTANCE.getPrimaryEnvironment();
        }
    }
    @Override
    public @NotNull HttpConfiguration getHttpConfiguration() {
        return InAppSdkManager.INSTANCE.getHttpConfiguration();
    }
}
