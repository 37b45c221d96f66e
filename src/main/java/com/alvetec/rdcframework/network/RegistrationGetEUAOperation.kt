/*
 * Posts the current account's identifying fields to the endpoint named by the
 * RDC_SETTING_URL_GET_EUA setting and reports the parsed result through the optional callback. The
 * constructor increments the NetworkQueue operation count and run's finally block decrements it,
 * so each constructed instance needs to be run once for the count to balance. Unlike the accept
 * operation, the form carries only the seven account fields.
 */
package com.alvetec.rdcframework.network

import android.util.Log

import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.model.DepositModel

import app.strings.StringDecoder
import app.asset.ResourceStreams

import java.net.URL

import javax.net.ssl.HttpsURLConnection

class RegistrationGetEUAOperation(private val mCallback: NetworkQueue.NetworkQueueCallback?) : Runnable {
    private val mModel: DepositModel

    init {
        this.mModel = DepositModel.sharedInstance()
        NetworkQueue.sharedInstance().incrementOperationCount()
    }

    override fun run() {
        try {
            // A null account returns silently with no callback, while the finally block still
            // decrements the count.
            val account = mModel.currentAccount.value as RDCDepositAccount? ?: return

            if (!account.isValid) {
                if (mCallback != null)
                    mCallback.onError(Exception("Invalid state"))
                return
            }

            // Boundary for the multi-part form, derived from the current time.
            val boundary = MultipartForm.createBoundary()

            var url = StringDecoder.decodeStringSecure("17001")
            url = String.format(url, mModel.serverURL, mModel.getSetting("RDC_SETTING_URL_GET_EUA"))

            val conn = MultipartForm.createConnection(URL(url))
            // The header's boundary must match the one given to the form, so the server can split
            // the parts.
            conn.setRequestProperty(StringDecoder.decodeStringSecure("17002"), MultipartForm.getContentType(boundary))
            val os = conn.getOutputStream()

            val form = MultipartForm(os, boundary)
            form.writeField("requestor", account.requestor)
            form.writeField(StringDecoder.decodeStringSecure("17003"), account.session)
            form.writeField("timestamp", account.timestamp.toString())
            form.writeField(StringDecoder.decodeStringSecure("17004"), account.routing)
            form.writeField("member", account.member)
            form.writeField(StringDecoder.decodeStringSecure("17005"), account.account)
            form.writeField("MAC", account.MAC)
            // close appends the closing delimiter and closes the request stream before connect is
            // called.
            form.close()

            conn.connect()

            // A non-HTTPS connection fails this cast with ClassCastException, which reaches
            // onError through the catch block. A failed pin check reports onError and skips
            // parsing.
            if (!NetworkQueue.sharedInstance().isCertificatePinValid(conn as HttpsURLConnection)) {
                if (mCallback != null) mCallback.onError(Exception("Certificate pinning error"))
                return
            }

            if (mModel.debugMode)
                Log.d(StringDecoder.decodeStringSecure("17007"), String.format("RegistrationGetEUAOperation: post %s", conn.getURL().toString()))

            // Parse the registration data.
            val parser = RegistrationParser()
            parser.onParse(ResourceStreams.getInputStream(conn))

            ResourceStreams.getInputStream(conn).close()

            // A parser error string becomes onError; success is reported only without one.
            if (parser.mError != null) mCallback?.onError(Exception(parser.mError)) else mCallback?.onSuccess()
        } catch (ex: Exception) {
            // Every exception in run is printed and forwarded to onError.
            ex.printStackTrace()
            if (mCallback != null)
                mCallback.onError(ex)
        } finally {
            NetworkQueue.sharedInstance().decrementOperationCount()
        }
    }
}
