package com.pelvinex.mobileEnablement.pushProvisioning

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One device of a wallet, with the card's status and token status there.
 */
@Parcelize
data class VPSupportedDevice(
    val deviceStatus: VPDeviceStatus,
    val deviceTokenStatus: VPDeviceTokenStatus,
    val deviceName: String
) : Parcelable
