/*
 * Shows a bare progress spinner while one wallet flow runs, chosen by the wallet-code extra that
 * launch writes. The phone wallet path drives an ActivityLauncher from a coroutine and hears back
 * in onActivityResult, which hands the outcome to the listener in WeakListenerHolder and closes.
 * The Samsung and click-to-pay paths run a BaseViewModel whose first event closes the screen.
 * launch and onCreate share the companion's extra keys, so both must change together.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.WalletSessionHolder
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.activityhost.ActivityLauncher
import com.pelvinex.mobileEnablement.pushProvisioning.activityhost.ProvisioningController
import com.pelvinex.mobileEnablement.pushProvisioning.cardProvisioning.BaseViewModel
import com.pelvinex.mobileEnablement.pushProvisioning.cardProvisioning.CardProvisionViewModel
import com.pelvinex.mobileEnablement.pushProvisioning.cardProvisioning.SamsungPayPresenter
import com.pelvinex.mobileEnablement.pushProvisioning.holder.WeakListenerHolder
import com.pelvinex.mobileEnablement.pushProvisioning.provisioning.CardProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayManager
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.viewmodel.ProvisionViewModelFactory
import com.pelvinex.mobileEnablement.pushProvisioningService.model.CardModel
import kotlinx.coroutines.launch

/**
 * The screen that shows a spinner while a wallet takes the card: the phone wallet's screens (push the card,
 * create a wallet, open the card's token to verify it), the Samsung wallet's update and activation pages,
 * or a click-to-pay wallet's page. What the wallet answers goes back to the SDK through its ProvisionCallback.
 */
class SpinnerActivity : ComponentActivity() {

    /**
     * Rebuilt from the extras on every onCreate, before startPhoneWallet or any presenter reads
     * it.
     */
    private lateinit var card: CardModel.CardDetails
    /**
     * Switches startPhoneWallet to the showError call and is passed back to the listener on a
     * successful result.
     */
    private var restart = false
    /**
     * Set before it is read in onActivityResult, so the listener always receives true.
     */
    private var walletAppLaunchedOnce = false
    /**
     * Set only by show, so it stays null on the phone wallet path and after a recreation, and
     * onResume then does nothing.
     */
    private var presenter: BaseViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(this))
        // A missing brand falls back to VISA, but an unknown brand name makes valueOf throw;
        // missing last digits or payload become empty strings.
        card = CardModel.CardDetails(
            intent.getStringExtra(EXTRA_LAST4).orEmpty(),
            CardModel.CardBrand.valueOf(intent.getStringExtra(EXTRA_BRAND) ?: CardModel.CardBrand.VISA.name),
            intent.getStringExtra(EXTRA_PAYLOAD_OF_CARD).orEmpty()
        )
        restart = intent.getBooleanExtra(EXTRA_RESTART, false)
        // A saved state means this is a recreation; returning here keeps the wallet flow from
        // being started a second time, while the card and restart flag are still rebuilt.
        if (savedInstanceState != null) return
        val payload = intent.getStringExtra(EXTRA_PAYLOAD).orEmpty()
        // A null or unrecognised code reaches else and closes the screen without telling the
        // listener.
        when (intent.getStringExtra(EXTRA_WALLET_CODE)) {
            VPSupportedWalletCode.GooglePayPushProvision.name -> startPhoneWallet(payload)
            VPSupportedWalletCode.SamsungPayPushProvision.name -> {
                val provisioner = SamsungPayProvisioner(
                    this, card, WalletSessionHolder.configService.getPartnerIds(),
                    SamsungPayManager(WalletSessionHolder.configService)
                )
                show(SamsungPayPresenter(application, provisioner, ProvisioningController(provisioner)))
            }
            VPSupportedWalletCode.VCEHPushProvision.name -> show(
                ViewModelProvider(
                    this,
                    ProvisionViewModelFactory(
                        application, card.encPayload, intent.getStringExtra(EXTRA_WALLET_NAME).orEmpty(),
                        intent.getStringExtra(EXTRA_CATEGORY), payload
                    )
                )[CardProvisionViewModel::class.java]
            )
            else -> finish()
        }
    }

    /** Pushes the card into the phone wallet, creating a wallet first where there is none; opens the card's token to verify it. */
    private fun startPhoneWallet(payload: String) {
        // A new provisioner and host are built on each call, including the second run after a
        // wallet was created.
        val provisioner = CardProvisioner(this, card, WalletSessionHolder.configService)
        val host = ActivityLauncher(this, provisioner)
        lifecycleScope.launch {
            when {
                // With restart set, the encrypted payload result (empty when null) goes to
                // showError with REQUEST_SELECT_TOKEN, and no token check is made.
                restart -> host.showError(provisioner.fetchEncryptedPayloadResult().orEmpty(), card.cardBrand, REQUEST_SELECT_TOKEN)
                // A null or empty card token closes the screen; otherwise the payload's bytes are
                // pushed with an empty AddressInfo, the last four digits and the brand.
                provisioner.fetchCardToken().isNullOrEmpty() -> host.closeScreen()
                else -> host.pushData(payload.toByteArray(), CardModel.AddressInfo(), card.last4digits, card.cardBrand)
            }
        }
    }

    /** Runs the wallet's screen logic, and closes when it is done. */
    private fun show(model: BaseViewModel) {
        presenter = model
        // Any event, whatever its value, finishes the activity; the observer is tied to this
        // activity's lifecycle and is in place before execute runs.
        model.eventChannel.observe(this) { finish() }
        model.execute()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate and each return from a
        // wallet screen.
        presenter?.reset()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The listener is held weakly and may be gone; the result is then dropped, but the screen
        // still finishes.
        val callback = WeakListenerHolder.listenerRef.get()
        walletAppLaunchedOnce = true
        // A created wallet restarts the push with the original payload and keeps the screen open;
        // a cancelled create falls through to onActivityResultUI(null).
        if (requestCode == REQUEST_CREATE_WALLET && resultCode == RESULT_OK) {
            startPhoneWallet(intent.getStringExtra(EXTRA_PAYLOAD).orEmpty())
            return
        }
        // Any other RESULT_OK, including one for REQUEST_SELECT_TOKEN, is forwarded with its
        // request code and data.
        if (resultCode == RESULT_OK) {
            callback?.onActivityResult(requestCode, data, restart, walletAppLaunchedOnce)
        } else {
            callback?.onActivityResultUI(null)
        }
        finish()
    }

    companion object {
        /**
         * A key changed on only one side reads back as null or the default, which for the wallet
         * code closes the screen.
         */
        private const val EXTRA_LAST4 = "last4"
        private const val EXTRA_BRAND = "cardBrand"
        private const val EXTRA_PAYLOAD_OF_CARD = "encPayload"
        private const val EXTRA_WALLET_CODE = "walletCode"
        private const val EXTRA_WALLET_NAME = "walletName"
        private const val EXTRA_CATEGORY = "category"
        private const val EXTRA_PAYLOAD = "payload"
        private const val EXTRA_RESTART = "restart"
        /** The phone wallet's create-wallet screen, as ActivityLauncher opens it. */
        private const val REQUEST_CREATE_WALLET = 1001
        private const val REQUEST_SELECT_TOKEN = 1002

        /** Opens the screen for [walletCode]'s wallet over the card, from any context. */
        fun launch(
            context: Context,
            card: CardModel.CardDetails,
            walletCode: String?,
            walletName: String?,
            category: String?,
            payload: String?,
            restart: Boolean = false
        ) {
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context such as the application start
            // this screen; null arguments go in as null extras.
            context.startActivity(
                Intent(context, SpinnerActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_LAST4, card.last4digits)
                    .putExtra(EXTRA_BRAND, card.cardBrand.name)
                    .putExtra(EXTRA_PAYLOAD_OF_CARD, card.encPayload)
                    .putExtra(EXTRA_WALLET_CODE, walletCode)
                    .putExtra(EXTRA_WALLET_NAME, walletName)
                    .putExtra(EXTRA_CATEGORY, category)
                    .putExtra(EXTRA_PAYLOAD, payload)
                    .putExtra(EXTRA_RESTART, restart)
            )
        }

        /**
         * Same as launch, with a non-null payload and restart left false.
         */
        fun start(
            context: Context,
            card: CardModel.CardDetails,
            walletCode: String?,
            walletName: String?,
            category: String?,
            payload: String
        ) = launch(context, card, walletCode, walletName, category, payload)
    }
}
