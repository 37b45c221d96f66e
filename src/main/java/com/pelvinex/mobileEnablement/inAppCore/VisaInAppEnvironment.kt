package com.pelvinex.mobileEnablement.inAppCore

/**
 * The environment that [VisaInAppConfig] selects; its [name] picks the environment configuration.
 */
enum class VisaInAppEnvironment {
    Sandbox,
    Production
}
