/*
 * Describes one wallet entry with its provisioning status and optional reason, category, logo and
 * devices; omitted fields take the defaults shown.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so every field type must itself be parcelable.
 */
@Parcelize
data class VPSupportedWallet(
    val code: VPSupportedWalletCode,
    val status: VPProvisionStatus,
    val name: String,
    val reason: VPReason? = null,
    val category: String = "",
    val logoImageUrlString: String? = null,
    val isDefaultCard: Boolean = false,
    val supportedDevices: List<VPSupportedDevice>? = null) : Parcelable
