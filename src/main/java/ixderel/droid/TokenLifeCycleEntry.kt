/*
 * Calls the token life-cycle SDK's create, initialize and listTokenDetails methods in turn. Each
 * call has its own listener that reports through onScreen, and step reports anything thrown
 * through show. A failed creation ends open; other failures do not stop the steps after them.
 */
package ixderel.droid

import androidx.activity.ComponentActivity
import com.alvetec.rdcframework.R
import com.pelvinex.mobileEnablement.tlcmFeature.VTLInitialisationListener
import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface
import com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterfaceFactory
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLInitResponse
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLListTokenDetailsRequest
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetailsResponse
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenMetaData

/**
 * The start menu's entry to the token life cycle: it creates the SDK's interface, initializes it and lists
 * the tokens of the card of res/values/settings.xml, and hands [show] what comes back (the signed nonce,
 * the tokens, the SDK's error, or what stopped a step).
 */
object TokenLifeCycleEntry {

    fun open(activity: ComponentActivity, show: (String) -> Unit) {
        // Moves each listener report onto the UI thread before the toast is shown.
        val onScreen: (String) -> Unit = { text -> activity.runOnUiThread { show(text) } }
        // The factory is reached through its INSTANCE field, and a null result from step ends
        // open.
        val tlcm = step("createTLCMInterface", show) { VisaTLCMInterfaceFactory.INSTANCE.createTLCMInterface() } ?: return
        step("initialize", show) {
            // The initialisation outcome arrives only through this listener.
            tlcm.initialize(object : VTLInitialisationListener {
                override fun initialisationSuccess(sdk: VisaTLCMInterface, response: VTLInitResponse) =
                    onScreen("initialized: " + response.signedNonce)

                override fun initialisationFailure(sdk: VisaTLCMInterface, error: VTLError) =
                    onScreen("initialization failed: " + error.type)
            })
        }
        // Pairs the encrypted card payload with the token's metadata, which is the wallet account
        // id and the token's last four digits, all from settings.
        val request = VTLListTokenDetailsRequest(
            activity.getString(R.string.settings_card_enc_payload),
            VTLTokenMetaData(
                activity.getString(R.string.settings_card_wallet_account_id),
                activity.getString(R.string.settings_card_token_last4)
            )
        )
        // Called right after initialize returns, without waiting for initialisationSuccess.
        step("listTokenDetails", show) {
            tlcm.listTokenDetails(request, object : VTLTokenDetailsListener {
                override fun listTokenDetailsSuccess(sdk: VisaTLCMInterface, response: VTLTokenDetailsResponse) =
                    onScreen("token details: " + response.joinToString { it.tokenReferenceId + " " + it.tokenStatus })

                override fun listTokenDetailsFailure(sdk: VisaTLCMInterface, error: VTLError) =
                    onScreen("token details failed: " + error.type)
            })
        }
    }

    /**
     * Catches any Throwable, reports "name stopped: ..." and gives null, so one failing step does
     * not end open unless creation fails.
     */
    private inline fun <T> step(name: String, show: (String) -> Unit, block: () -> T): T? =
        try {
            block()
        } catch (e: Throwable) {
            show("$name stopped: $e")
            null
        }
}
