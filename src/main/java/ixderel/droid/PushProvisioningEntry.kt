/*
 * Calls the push provisioning SDK's create, initialize and supported-wallets methods in turn on
 * the caller's thread. A step that throws is reported directly through show, while listener
 * callbacks go through onScreen. Each call is wrapped by step, so a failing initialize does not
 * prevent getSupportedWallets from running; only a failed creation ends open early.
 */
package ixderel.droid

import androidx.activity.ComponentActivity
import com.alvetec.rdcframework.R
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener

/**
 * The start menu's entry to push provisioning: it creates the SDK's interface with a listener, initializes
 * it and asks for the wallets that take the card of res/values/settings.xml, and hands [show] what comes
 * back (the signed nonce, the wallets, the SDK's error, or what stopped a step).
 */
object PushProvisioningEntry {

    fun open(activity: ComponentActivity, show: (String) -> Unit) {
        // Posts to the UI thread, so show, which makes a toast, runs there whatever thread the SDK
        // calls back on.
        val onScreen: (String) -> Unit = { text -> activity.runOnUiThread { show(text) } }
        val listener = object : VisaPushProvisioningListener {
            override fun initializationSuccess(sdk: VisaPushProvisioningInterface, response: VPInitResponse) =
                onScreen("initialized: " + response.signedNonce)

            override fun initializationFailure(sdk: VisaPushProvisioningInterface, vpError: VPError) =
                onScreen("initialization failed: " + vpError.type)

            // Lists each wallet as "name status", with entries separated by ", " as joinToString
            // does by default.
            override fun supportedWalletSuccess(sdk: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) =
                onScreen("supported wallets: " + response.wallets.joinToString { it.name + " " + it.status })

            override fun supportedWalletFailure(sdk: VisaPushProvisioningInterface, vpError: VPError) =
                onScreen("supported wallets failed: " + vpError.type)

            // open makes no provisioning call itself; these two report any provisioning outcome
            // the listener receives.
            override fun cardProvisioningSuccess(sdk: VisaPushProvisioningInterface, response: VPCardProvisioningResponse) =
                onScreen("card provisioned: " + response.walletStatus)

            override fun cardProvisioningFailure(sdk: VisaPushProvisioningInterface, vpError: VPError) =
                onScreen("card provisioning failed: " + vpError.type)
        }
        // step gives null when creation throws, and the elvis then ends open with nothing more
        // run.
        val sdk = step("createPushProvisioningInterface", show) {
            VisaPushProvisioningInterfaceFactory.createPushProvisioningInterface(listener)
        } ?: return
        // The outcome is not waited for here: the listener reports it, and the wallet request
        // follows at once.
        step("initialize", show) { sdk.initialize() }
        step("getSupportedWallets", show) {
            // The request carries the encrypted card payload read from settings.
            sdk.getSupportedWallets(VPSupportedWalletRequest(activity.getString(R.string.settings_card_enc_payload)))
        }
    }

    /**
     * Catches every Throwable, errors included, and reports "name stopped: ..." through show on
     * the caller's thread.
     */
    private inline fun <T> step(name: String, show: (String) -> Unit, block: () -> T): T? =
        try {
            block()
        } catch (e: Throwable) {
            show("$name stopped: $e")
            // For a call that may itself return null, a null result looks the same as a failure.
            null
        }
}
