/*
 * Posts the current account's details as a multipart form to the server's registration query
 * endpoint and reports the outcome through an optional callback. It runs as a Runnable.
 * Construction raises the shared NetworkQueue operation count and the outer finally in run lowers
 * it, so the count stays balanced only if each instance is run exactly once. Before sending, run
 * resets the model's registration status, HTML content and deposit limit together. The response is
 * read only after the certificate pin check passes, and RegistrationParser's mError then chooses
 * between onError and onSuccess.
 */
package com.alvetec.rdcframework.network

import android.util.Log
import app.asset.ResourceStreams
import app.strings.StringDecoder
import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.model.DepositModel
import java.net.URL
import java.net.URLConnection
import javax.net.ssl.HttpsURLConnection

/**
 * Queries the registration status of the current account.
 */
internal class RegistrationQueryOperation(
    private val mCallback: NetworkQueue.NetworkQueueCallback?
) : Runnable {

    /**
     * Shared model that supplies the account, server URL, settings and mode flags, and whose
     * registration fields are reset before each query.
     */
    private val mModel: DepositModel = DepositModel.sharedInstance()

    init {
        // Paired with the decrement in run's finally block, so an instance that is created but
        // never run leaves the queue count raised.
        NetworkQueue.sharedInstance().incrementOperationCount()
    }

    override fun run() {
        try {
            try {
                val account = mModel.currentAccount.value
                // A missing or invalid account ends the run with an error before any model field
                // is reset or any request is made.
                if (account == null || !account.isValid) {
                    mCallback?.onError(Exception("Invalid state"))
                } else {
                    // Locks on the DepositModel class object, so code that locks the same object
                    // sees all three fields reset together.
                    synchronized(DepositModel::class.java) {
                        mModel.registrationStatus = DepositModel.RDCRegistrationStatus.UNKNOWN
                        mModel.htmlContent = null // Clear previous first
                        mModel.depositLimit = 0.0
                    }

                    // The same boundary must appear in the Content-Type header and in the body
                    // written by writeFormData, or the parts cannot be separated.
                    val boundary = MultipartForm.createBoundary()
                    // The endpoint URL comes from a decoded format string filled with the server
                    // URL and the registration query setting.
                    val string = String.format(
                        StringDecoder.decodeStringSecure("17315"),
                        mModel.getServerURL(),
                        mModel.getSetting("RDC_SETTING_URL_REGISTRATION_QUERY")
                    )
                    val url = URL(string)
                    val connection = MultipartForm.createConnection(url)
                    connection.setRequestProperty(
                        "Content-Type",
                        MultipartForm.getContentType(boundary)
                    )

                    // The body is written before connect; getOutputStream already opens the
                    // connection, so the later connect call does nothing more.
                    writeFormData(boundary, connection, account)

                    // Send the request
                    connection.connect()

                    val queue = NetworkQueue.sharedInstance()
                    // The cast requires an HTTPS URL; any other connection type throws, and the
                    // catch below reports it through onError.
                    if (!queue.isCertificatePinValid(connection as HttpsURLConnection)) {
                        mCallback?.onError(Exception(StringDecoder.decodeStringSecure("17324")))
                        // Returning here still runs the outer finally, so the operation count is
                        // lowered on this path too.
                        return
                    } else {
                        if (mModel.debugMode) {
                            val message = String.format(
                                StringDecoder.decodeStringSecure("17325"),
                                connection.getURL().toString()
                            )
                            Log.d("RDCFramework", message)
                        }

                        val parser = RegistrationParser()
                        // The stream is closed in the finally block even when parsing throws.
                        val stream = ResourceStreams.getInputStream(connection)
                        try {
                            parser.onParse(stream)
                        } finally {
                            stream.close()
                        }

                        // The parser's error, not the HTTP status, decides whether the callback
                        // gets onError or onSuccess.
                        val error = parser.mError
                        if (error != null) {
                            mCallback?.onError(Exception(error))
                        } else {
                            mCallback?.onSuccess()
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures from URL building, I/O or parsing all end up here; with a null callback
                // they are only printed.
                e.printStackTrace()
                mCallback?.onError(e)
            }
        } finally {
            NetworkQueue.sharedInstance().decrementOperationCount()
        }
    }

    /**
     * Writes the account fields in a fixed order, some under decoded field names, then closes the
     * form to finish the body; any exception propagates to run's catch.
     */
    @Throws(Exception::class)
    private fun writeFormData(boundary: String, connection: URLConnection, account: RDCDepositAccount) {
        val stream = connection.getOutputStream()
        val out = MultipartForm(stream, boundary)

        out.writeField(
            StringDecoder.decodeStringSecure("17317"),
            account.requestor
        )
        out.writeField("session", account.session)
        out.writeField(
            StringDecoder.decodeStringSecure("17318"),
            account.timestamp.toString()
        )

        out.writeField(
            "routing",
            account.routing
        )
        out.writeField(StringDecoder.decodeStringSecure("17319"), account.member)
        out.writeField("account", account.account)

        out.writeField(StringDecoder.decodeStringSecure("17320"), account.MAC)
        out.writeField(
            "membername",
            account.userName
        )
        out.writeField(
            StringDecoder.decodeStringSecure("17321"),
            account.userEmail
        )
        // A null profile omits the field entirely instead of sending it empty.
        val profile = account.profile
        if (profile != null) {
            out.writeField("profile", profile)
        }

        // Add the test mode
        val mode =
            if (mModel.testMode) "test" else StringDecoder.decodeStringSecure("17323")
        // Test mode sends the literal "test"; otherwise a decoded value is sent under the decoded
        // mode field name.
        out.writeField(StringDecoder.decodeStringSecure("17322"), mode)

        // Finish
        out.close()
    }
}
