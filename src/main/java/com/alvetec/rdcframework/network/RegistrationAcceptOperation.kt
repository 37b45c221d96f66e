/*
 * Sends the current account's registration-accept request as a multipart POST and reports the
 * parsed outcome through the optional callback. The constructor increments the NetworkQueue
 * operation count and run's finally block decrements it, so the count balances only once run
 * executes. run reads the account, builds the URL and form, connects, checks the certificate pin,
 * then hands the response to RegistrationParser.
 */
package com.alvetec.rdcframework.network

import android.util.Log

import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.model.DepositModel

import app.strings.StringDecoder
import app.asset.ResourceStreams

import java.net.URL

import javax.net.ssl.HttpsURLConnection

class RegistrationAcceptOperation(private val mCallback: NetworkQueue.NetworkQueueCallback?) : Runnable {
    private val mModel: DepositModel

    init {
        this.mModel = DepositModel.sharedInstance()
        NetworkQueue.sharedInstance().incrementOperationCount()
    }

    override fun run() {
        try {
            // A missing account ends run with no callback at all, though the finally block still
            // decrements the count.
            val account = mModel.currentAccount.value as RDCDepositAccount? ?: return

            if (!account.isValid) {
                if (mCallback != null)
                    mCallback.onError(Exception("Invalid state"))
                return
            }

            val boundary = MultipartForm.createBoundary()

            var url = StringDecoder.decodeStringSecure("16913")
            // The URL is a decoded format string filled with the server URL and the
            // registration-accept setting.
            url = String.format(url, mModel.serverURL, mModel.getSetting("RDC_SETTING_URL_REGISTRATION_ACCEPT"))

            val conn = MultipartForm.createConnection(URL(url))
            // This header must carry the same boundary that is passed to the form below.
            conn.setRequestProperty(StringDecoder.decodeStringSecure("16914"), MultipartForm.getContentType(boundary))
            val os = conn.getOutputStream()

            val form = MultipartForm(os, boundary)
            form.writeField("requestor", account.requestor)
            form.writeField(StringDecoder.decodeStringSecure("16915"), account.session)
            form.writeField("timestamp", account.timestamp.toString())
            form.writeField(StringDecoder.decodeStringSecure("16916"), account.routing)
            form.writeField("member", account.member)
            form.writeField(StringDecoder.decodeStringSecure("16917"), account.account)
            form.writeField("MAC", account.MAC)
            form.writeField(StringDecoder.decodeStringSecure("16918"), account.userName)
            form.writeField("email", account.userEmail)

            // The profile field is sent only when the account has one. mode is always sent, and is
            // prod outside test mode.
            val profile = account.profile
            if (profile != null)
                form.writeField(StringDecoder.decodeStringSecure("16919"), profile)

            val environment = if (mModel.testMode)
                StringDecoder.decodeStringSecure("16920")
            else
                "prod"
            form.writeField("mode", environment)

            // close writes the closing delimiter and closes the request stream, so the body is
            // complete before connect.
            form.close()

            conn.connect()

            // The cast throws ClassCastException for a non-HTTPS connection, and the catch block
            // turns that into onError.
            if (!NetworkQueue.sharedInstance().isCertificatePinValid(conn as HttpsURLConnection)) {
                if (mCallback != null) mCallback.onError(Exception("Certificate pinning error"))
                return
            }

            // Thread.interrupted also clears the interrupt flag, so an interrupt seen here is
            // reported once, as an error.
            if (Thread.interrupted()) {
                if (mCallback != null) mCallback.onError(Exception(StringDecoder.decodeStringSecure("16922")))
                return
            }

            if (mModel.debugMode)
                Log.d("RDCFramework", String.format(StringDecoder.decodeStringSecure("16923"), conn.getURL().toString()))

            val parser = RegistrationParser()
            parser.onParse(ResourceStreams.getInputStream(conn))

            ResourceStreams.getInputStream(conn).close()

            if (mCallback != null) {
                // The parser's error string becomes onError, and onSuccess is sent only when
                // mError is null.
                if (parser.mError != null)
                    mCallback.onError(Exception(parser.mError))
                else
                    mCallback.onSuccess()
            }
        } catch (ex: Exception) {
            // Any exception in run, including connection IOExceptions, is printed and forwarded to
            // onError.
            ex.printStackTrace()
            if (mCallback != null)
                mCallback.onError(ex)
        } finally {
            NetworkQueue.sharedInstance().decrementOperationCount()
        }
    }
}
