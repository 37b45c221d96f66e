package com.pelvinex.mobileEnablement.dms.security

/** The device keys are locked: no live device token, so the device must authenticate again. */
object SecureKeyState
