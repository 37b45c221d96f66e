/*
 * Simulates the session-expired scenario for the supported wallet lookup. Whatever the lookup
 * returns, the wrapped listener receives a SessionExpired error through supportedWalletFailure.
 * Both outcomes are logged with logPrefix before the replacement, and initialization and card
 * provisioning callbacks pass through ForwardingListener unchanged.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import androidx.annotation.VisibleForTesting
import app.strings.StringUtil2
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType.SessionExpired
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.codes.WalletCodeNames as Logger

/**
 * provisionStatus is a mutable JVM field defaulting to ReadyToProvision, so a caller can set it at
 * construction or afterwards.
 */
class GetWalletsSessionExpiredListener(listener: VisaPushProvisioningListener,
                                       @JvmField var provisionStatus: VPProvisionStatus = VPProvisionStatus.ReadyToProvision
                                      ) : ForwardingListener(listener) {

  /**
   * Mutable and exposed as a JVM field, so callers can change the prefix used by both log lines
   * below.
   */
  @JvmField var logPrefix = StringUtil2.decodeStringSecure("20035") + VPTestScenario.GetWalletsFailedWithSessionExpired
    // Failed with session expired
    @VisibleForTesting
    fun failWithSessionExpired(vppi: VisaPushProvisioningInterface) {
        // Goes straight to the wrapped listener so the override below does not catch its own
        // error, and the fourth VPError argument is empty. Being public and marked for testing, it
        // lets tests trigger the failure without running a lookup.
        listener.supportedWalletFailure(vppi, VPError(SessionExpired, SessionExpired.code, SessionExpired.description, ""));
    }
    override fun supportedWalletFailure(vppi: VisaPushProvisioningInterface, error: VPError) {
        Logger.printLine( logPrefix + "getSupportedWallets: replaced error  " +
              "${error.code}${StringUtil2.decodeStringSecure("20037")}${error.description} " +
              "with error ${SessionExpired.name}${StringUtil2.decodeStringSecure("20037")}${SessionExpired.code}${StringUtil2.decodeStringSecure("20037")}${SessionExpired.description}")
        failWithSessionExpired(vppi)
    }
    // Replaces a successful wallet lookup with a session expired failure
    override fun supportedWalletSuccess(vppi: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) {
        Logger.printLine(logPrefix + " getSupportedWallets: replaced success  with error " +
              SessionExpired.name + StringUtil2.decodeStringSecure("20039") +
              "${SessionExpired.code}${StringUtil2.decodeStringSecure("20039")}${SessionExpired.description}")
        failWithSessionExpired(vppi)
    }
}
