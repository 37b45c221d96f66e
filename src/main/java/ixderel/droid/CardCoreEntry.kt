package ixderel.droid

import androidx.activity.ComponentActivity
import com.alvetec.rdcframework.R
import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICInitResponse
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfig
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCore
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreApplicationObserver
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The start menu's entry to the in-app card core, set up from res/values/settings.xml: it configures the core,
 * creates the core's interface with a listener and initializes it, and hands [show] what each step gives back (the
 * signed nonce, the core's error, or what stopped the step). The core follows the activity to the foreground and
 * the background.
 */
object CardCoreEntry {

    fun open(activity: ComponentActivity, show: (String) -> Unit) {
        val environment = VisaInAppEnvironment.valueOf(activity.getString(R.string.settings_card_environment))
        val config = VisaInAppConfig(environment, activity.getString(R.string.settings_card_app_id))
        step("configure", show) {
            VisaInAppCore.configure(activity.applicationContext, config)
            activity.lifecycle.addObserver(VisaInAppCoreApplicationObserver())
        }
        val listener = object : VisaInAppCoreListener {
            override fun initializationSuccess(sdk: VisaInAppCoreInterface, response: VICInitResponse) =
                show("initialized: " + response.signedNonce)

            override fun initializationFailure(sdk: VisaInAppCoreInterface, vICError: VICError) =
                show("initialization failed: " + vICError.errorType)
        }
        val core = step("createCoreInterface", show) { VisaInAppCoreInterfaceFactory.createCoreInterface(listener) }
            ?: return
        CoroutineScope(Dispatchers.Main).launch { step("initialize", show) { core.initialize() } }
    }

    private inline fun <T> step(name: String, show: (String) -> Unit, block: () -> T): T? =
        try {
            block()
        } catch (e: Throwable) {
            show("$name stopped: $e")
            null
        }
}
