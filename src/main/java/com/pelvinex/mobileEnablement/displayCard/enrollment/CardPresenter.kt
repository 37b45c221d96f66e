package com.pelvinex.mobileEnablement.displayCard.enrollment

import com.pelvinex.mobileEnablement.displayCard.cache.CardActionHandler
import com.pelvinex.mobileEnablement.displayCard.cache.CardCallback
import com.pelvinex.mobileEnablement.displayCard.cache.CardEventListener
import com.pelvinex.mobileEnablement.displayCard.cache.DisplayCardError
import com.pelvinex.mobileEnablement.displayCard.keys.ExpiringToken
import com.pelvinex.mobileEnablement.service.utils.NetworkErrorException
import com.pelvinex.mobileFoundation.dataProvider.Logger
import app.strings.StringUtil2

class CardPresenter(
    private val service: CardActionHandler,
    private val handler: CardCallback
) : CardEventListener {

    /**
     * set event listener to receive processing events
     */
    override fun setCallback(callback: ExpiringToken?) {
        this.service.setListener(callback)
    }

    /**
     * Let application process check if display card is ready
     * @return <b>true</b> it is ready, <b>false</b> otherwise
     */
    override suspend fun checkReady(): Boolean = checkWithService(false)

    /**
     * Provide card information after submitting a new card
     * @param cardNumber card number
     * @param expiry card expiry date
     * @param cvv card verification value
     * @param holder Account Holder's name
     * @param postalCode card postal code
     * @param skipVerify skip verification in the ready check
     */
    override suspend fun submitCard(
        cardNumber: String,
        expiry: String,
        cvv: String,
        holder: String,
        postalCode: String?,
        skipVerify: Boolean
    ) {

        try {
            // store the card details
            service.onSubmit(cardNumber, expiry, cvv, holder, postalCode)

            // call is ready after submit
            checkWithService(verify = skipVerify.not())
        } catch (err: Exception) {
            Logger.log(err.message ?: StringUtil2.lookup(""))

            handler.onDismissWith(this, this.toResult(err))
        }
    }

    /**
     * update card information
     * @param key card property name
     * @param value card property value
     */
    override suspend fun updateCard(key: String, value: String?) {

        try {
            // update the information
            service.onUpdate(key, value)

            handler.onHide(this)
        } catch (err: Exception) {
            Logger.log(err.message ?: StringUtil2.lookup(""))

            handler.onShowWith(this, this.toResult(err))
        }
    }

    /**
     * restart the service and dismiss
     */
    override suspend fun dismiss() {

        try {
            service.onStart()

            handler.onDismiss(this)
        } catch (err: Exception) {
            Logger.log(err.message ?: StringUtil2.lookup(""))

            handler.onHideWith(this, this.toResult(err))
        }
    }

    // private methods

    /**
     * execute ready checker
     */
    private suspend fun checkWithService(verify: Boolean): Boolean {

        try {
            // check with verify
            service.onToggle(verify)

            handler.onShow(this)
        } catch (err: Exception) {
            Logger.log(err.message ?: StringUtil2.lookup(""))

            handler.onDismissWith(this, this.toResult(err))
            return false // exit on error
        }

        return true
    }

    // map an exception to a display card error
    private fun toResult(err: Exception) = when (err) {
        is NetworkErrorException -> DisplayCardError.ErrorMapper.map(err.error)
        else -> DisplayCardError.MessageError(err.message ?: "")
    }
}
