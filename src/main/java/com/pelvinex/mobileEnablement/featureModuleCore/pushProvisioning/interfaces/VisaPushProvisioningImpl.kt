/*
 * Turns each public push-provisioning call into an item that is handed to one
 * ProvisioningController through dispatchAction. Every item carries an anonymous callback that
 * maps its results onto either the listener given at construction or the listener passed with the
 * call, and each forward passes this instance as the source. When a test scenario is set,
 * token-details and token-status listeners are wrapped before use. Activity results reach the same
 * controller through a callback object that is registered with WeakListenerHolder during
 * construction. In every action except setupWallet, onSdkCrashed becomes a failure that carries an
 * internal SDK error.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import android.content.Context
import android.content.Intent

import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.items.CardProvisioningItem
import com.pelvinex.mobileEnablement.pushProvisioning.items.SupportedWalletCodeItem
import com.pelvinex.mobileEnablement.pushProvisioning.items.SupportedWalletRequestItem
import com.pelvinex.mobileEnablement.pushProvisioning.items.TokenDetailsItem
import com.pelvinex.mobileEnablement.pushProvisioning.items.UpdateTokenStatusItem
import com.pelvinex.mobileEnablement.pushProvisioning.items.VerifyWalletItem
import com.pelvinex.mobileEnablement.pushProvisioning.items.WalletConfigItem
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ActionDispatcher
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisioningController
import com.pelvinex.mobileEnablement.pushProvisioning.holder.ProvisionCallback
import com.pelvinex.mobileEnablement.pushProvisioning.holder.WeakListenerHolder
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.ActivationListener
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.CardDataProvider
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.CardProvider
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.SupportedWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.TokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.TokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.listeners.WalletCodeProvider
import com.pelvinex.mobileEnablement.pushProvisioning.scenario.ScenarioTokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.scenario.ScenarioUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.wallets.FetchWalletListener
import com.pelvinex.mobileFoundation.dataProvider.NetworkError

/**
 * _listener receives the results of initialize, getSupportedWallets and startCardProvisioning.
 * _scenario is a public mutable field that getTokenDetails and updateTokenStatus read each time
 * they are called, so setting it changes only later calls, not actions already dispatched.
 */
class VisaPushProvisioningImpl(
    private val _listener: VisaPushProvisioningListener,
    @JvmField var _scenario: VPTestScenario? = null,
) : VisaPushProvisioningInterface {
    /**
     * The controller is built with this instance and the listener. It is declared before
     * activityListener and the init block, so it already exists when they are initialized and when
     * they use it.
     */
    private val dispatcher = ProvisioningController(this, _listener)

    /**
     * Forwards every activity and spinner event unchanged to the controller, viewed as a
     * ProvisionCallback. It is kept in a field, so this instance holds a reference to the same
     * object it registers with the holder.
     */
    private val activityListener: ProvisionCallback = object : ProvisionCallback {

        override fun onActivityResult(
            requestCode: Int, data: Intent?,
            isSpinnerScreenAutoLaunched: Boolean, isWalletAppLaunchedOnce: Boolean,
        ) {
            // The arguments pass straight through in the same order. The spinner and wallet-launch
            // flags are not read or changed here.
            getActivityCallback().onActivityResult(
                requestCode, data,
                isSpinnerScreenAutoLaunched, isWalletAppLaunchedOnce
            )
        }

        override fun onActivityResultUI(error: VPError?) {
            getActivityCallback().onActivityResultUI(error)
        }

        override fun onSpinnerResumeCalled(listener: FetchWalletListener) {
            getActivityCallback().onSpinnerResumeCalled(listener)
        }

        override fun onSpinnerScreenFailure(
            vpErrorType: VPErrorType,
            error: NetworkError?,
        ) {
            getActivityCallback().onSpinnerScreenFailure(vpErrorType, error)
        }


        override fun onVCEHCardProvisionFailure(
            vpErrorType: VPErrorType,
            error: NetworkError?,
        ) {
            getActivityCallback().onVCEHCardProvisionFailure(vpErrorType, error)
        }

        override fun onVCEHCardProvisionSuccess(isWalletAppLaunchedOnce: Boolean) {
            getActivityCallback().onVCEHCardProvisionSuccess(isWalletAppLaunchedOnce)
        }

    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order. Because of that,
     * activityListener is already set when it is registered here. Moving this block above that
     * property would register an uninitialized value.
     */
    init {
        // Activity results are forwarded to the dispatcher through this listener
        WeakListenerHolder.setListener(activityListener)
    }

    /**
     * Returns the same controller that getActivityCallback returns, typed as an ActionDispatcher.
     * Every public action goes out through this view.
     */
    private fun getDispatcher(): ActionDispatcher {
        return dispatcher
    }

    /**
     * Returns the same controller typed as a ProvisionCallback, for incoming activity results.
     * This compiles only because ProvisioningController implements both types.
     */
    private fun getActivityCallback(): ProvisionCallback {
        return dispatcher
    }

    override fun getListener(): VisaPushProvisioningListener {
        return _listener
    }

    /**
     * Requests the supported wallets; the result is delivered to the listener.
     *
     * @param supportedWalletRequest This is input parameter object.
     */
    override fun getSupportedWallets(supportedWalletRequest: VPSupportedWalletRequest) {
        // The controller runs the item and reports through this SupportedWalletListener. The
        // listener relays each outcome to _listener and names this instance as the source.
        getDispatcher().dispatchAction(
            SupportedWalletRequestItem(supportedWalletRequest,
                object : SupportedWalletListener {
                    override fun supportedWalletSuccess(response: VPSupportedWalletResponse) {
                        this@VisaPushProvisioningImpl.getListener().supportedWalletSuccess(
                            this@VisaPushProvisioningImpl,
                            response
                        )
                    }

                    override fun supportedWalletFailure(error: VPError) {
                        this@VisaPushProvisioningImpl.getListener().supportedWalletFailure(
                            this@VisaPushProvisioningImpl,
                            error
                        )
                    }

                    // A crash is sent through supportedWalletFailure, so the listener gets it as
                    // an ordinary failure carrying an internal SDK error.
                    override fun onSdkCrashed() {
                        supportedWalletFailure(
                            SdkErrorFactory.createSdkInternalError()
                        )
                    }
                })
        )
    }

    /**
     * This will provide details of a token.
     *
     * @param getCardDetailsRequest This is input parameter object.
     * @param getCardDetailsListener This is a callback Listener will notify completion of the action.
     */
    override fun getTokenDetails(
        getCardDetailsRequest: VPTokenDetailsRequest,
        getCardDetailsListener: VPTokenDetailsListener,
    ) {
        // When _scenario is set, the caller's listener is wrapped by ScenarioTokenDetailsListener,
        // which gets the scenario and the request's wallet code. When _scenario is null, the
        // caller's listener is used directly and receives results unchanged.
        val updatedListener: VPTokenDetailsListener =
            _scenario?.let { ScenarioTokenDetailsListener.create(it, getCardDetailsListener, getCardDetailsRequest.walletCode) } ?: getCardDetailsListener
        // Success, failure and crash all go to updatedListener, so when a scenario is set the
        // wrapper sees every outcome.
        getDispatcher().dispatchAction(TokenDetailsItem(getCardDetailsRequest,
            object : TokenDetailsListener {
                override fun onSdkCrashed() {
                    updatedListener.getTokenDetailsFailure(
                        this@VisaPushProvisioningImpl,
                        SdkErrorFactory.createSdkInternalError()
                    )
                }

                override fun getTokenDetailsSuccess(response: VPTokenDetailsResponse) {
                    updatedListener.getTokenDetailsSuccess(
                        this@VisaPushProvisioningImpl,
                        response
                    )
                }

                override fun getTokenDetailsFailure(error: VPError) {
                    updatedListener.getTokenDetailsFailure(this@VisaPushProvisioningImpl, error)
                }
            })
        )
    }

    /**
     * Dispatches a WalletConfigItem. Both success and failure go to the constructor listener
     * rather than to a listener passed with the call.
     */
    override fun initialize() {
        getDispatcher().dispatchAction(
            WalletConfigItem(object : CardDataProvider {
                override fun initializationSuccess(response: VPInitResponse) {
                    this@VisaPushProvisioningImpl.getListener().initializationSuccess(
                        this@VisaPushProvisioningImpl,
                        response
                    )
                }

                override fun initializationFailure(error: VPError) {
                    this@VisaPushProvisioningImpl.getListener().initializationFailure(
                        this@VisaPushProvisioningImpl,
                        error
                    )
                }

                // The crash path reuses initializationFailure, so the listener cannot tell a crash
                // apart from a normal initialization failure, except by the error it receives.
                override fun onSdkCrashed() {
                    initializationFailure(SdkErrorFactory.createSdkInternalError())
                }
            })
        )
    }

    /**
     * This action has no success or failure callback. A crash during it is dropped, and nothing
     * reaches any listener.
     */
    override fun setupWallet(walletCode: VPSupportedWalletCode) {
        getDispatcher().dispatchAction(
            SupportedWalletCodeItem(walletCode, object : WalletCodeProvider {
                override fun onSdkCrashed() {
                    // no listener to notify for this action
                }
            })
        )
    }

    /**
     * Results go to the constructor listener, the same way as for initialize and
     * getSupportedWallets.
     */
    override fun startCardProvisioning(
        context: Context,
        cardProvisioningRequest: VPCardProvisioningRequest,
    ) {
        getDispatcher().dispatchAction(CardProvisioningItem(cardProvisioningRequest,
            object : CardProvider {

                override fun cardProvisioningSuccess(response: VPCardProvisioningResponse) {
                    this@VisaPushProvisioningImpl.getListener().cardProvisioningSuccess(
                        this@VisaPushProvisioningImpl,
                        response
                    )
                }

                override fun cardProvisioningFailure(error: VPError) {
                    this@VisaPushProvisioningImpl.getListener().cardProvisioningFailure(
                        this@VisaPushProvisioningImpl,
                        error
                    )
                }

                // Calls the listener directly rather than through cardProvisioningFailure, with
                // the same result: a failure that carries an internal SDK error.
                override fun onSdkCrashed() {
                    this@VisaPushProvisioningImpl.getListener().cardProvisioningFailure(
                        this@VisaPushProvisioningImpl,
                        SdkErrorFactory.createSdkInternalError()
                    )
                }
            })
        )

    }

    /**
     * This will update the token status.
     *
     * @param updateTokenStatusRequest This is input parameter object.
     * @param updateTokenStatusListener This is a callback Listener will notify completion of the action.
     */
    override fun updateTokenStatus(
        updateTokenStatusRequest: VPUpdateTokenStatusRequest,
        updateTokenStatusListener: VPUpdateTokenStatusListener,
    ) {
        // When _scenario is set, the wrapper takes its wallet code from
        // WalletSessionHolder.walletCode at the moment of the call, not from the request as
        // getTokenDetails does. So the code in effect is whatever the session holder has when this
        // call is made.
        val updatedListener: VPUpdateTokenStatusListener = _scenario?.run {
            ScenarioUpdateTokenStatusListener.create(this, updateTokenStatusListener, WalletSessionHolder.walletCode)
        } ?: updateTokenStatusListener
        // Each outcome goes to updatedListener, and the success callback carries no response
        // object.
        getDispatcher().dispatchAction(UpdateTokenStatusItem(updateTokenStatusRequest,
            object : TokenStatusListener {
                override fun onSdkCrashed() {
                    updatedListener.updateTokenStatusFailure(
                        this@VisaPushProvisioningImpl,
                        SdkErrorFactory.createSdkInternalError()
                    )
                }

                override fun updateTokenStatusSuccess() {
                    updatedListener.updateTokenStatusSuccess(this@VisaPushProvisioningImpl)
                }

                override fun updateTokenStatusFailure(error: VPError) {
                    updatedListener.updateTokenStatusFailure(this@VisaPushProvisioningImpl, error)
                }

            })
        )
    }

    /**
     * No scenario wrapping happens here; the caller's listener is always used as given.
     */
    override fun verifyWallet(
        verifyWalletRequest: VPVerifyWalletRequest,
        verifyWalletListener: VPVerifyWalletListener,
    ) {
        getDispatcher().dispatchAction(VerifyWalletItem(verifyWalletRequest,
            object : ActivationListener {

                override fun onSdkCrashed() {
                    verifyWalletListener.verifyWalletFailure(
                        this@VisaPushProvisioningImpl,
                        SdkErrorFactory.createSdkInternalError()
                    )
                }

                // The activation callbacks of the item's ActivationListener are mapped onto the
                // verifyWallet success and failure methods of the caller's listener.
                override fun activateTokenSuccess(response: VPVerifyWalletResponse) {
                    verifyWalletListener.verifyWalletSuccess(this@VisaPushProvisioningImpl, response)
                }

                override fun activateTokenFailure(error: VPError) {
                    verifyWalletListener.verifyWalletFailure(this@VisaPushProvisioningImpl, error)
                }

            })
        )

    }
}
