package com.pelvinex.mobileEnablement.module.inAppCore

class SuspendCallbacks internal constructor() : InAppSessionController  {
    override suspend fun startInAppSession()
    {
        Analytics.record("")
    }

    override suspend fun stopInAppSession()
    {
        if (InAppCoreInitializer.isActive() || InAppCoreInitializer.isInitializing())
        {
            InAppCoreInitializer.callback.stopInAppSession()
        }
    }
}
