package com.pelvinex.mobileEnablement.mepAnalytics.environment

/**
 * The analytics server that events go to: one of the presets below, or a [BaseUrlEnvironment].
 */
abstract class Environment

object QAEnvironment : Environment()

object AAcertEnvironment : Environment()

object SandboxEnvironment : Environment()

object ProductionEnvironment : Environment()
