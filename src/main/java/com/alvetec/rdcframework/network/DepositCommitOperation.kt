/*
 * Submits a stored deposit to the server as a multipart form request, then reads the XML reply and
 * reports the outcome through the callback. Creating the operation raises the shared network
 * queue's operation count, and run lowers it in its finally block, so each instance is expected to
 * be run once. run first clears the model's last deposit ID, disposition and message, then writes
 * the account and deposit fields, checks the certificate pin and hands the response to the inner
 * SAX handler. That handler writes the deposit ID, disposition and message back into the shared
 * model or records an error string, and on success a broadcast to the app's own package carries
 * those model values.
 */
package com.alvetec.rdcframework.network

import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import app.asset.ResourceStreams
import app.strings.StringDecoder
import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.model.Deposit
import com.alvetec.rdcframework.model.DepositModel
import java.io.InputStream
import java.io.StringReader
import java.net.URL
import java.util.Locale
import java.util.Scanner
import javax.net.ssl.HttpsURLConnection
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import org.xml.sax.XMLReader
import org.xml.sax.helpers.DefaultHandler

/**
 * Both arguments may be null: a null deposit makes run return without calling the callback, and a
 * null callback only means no result is reported.
 */
class DepositCommitOperation(private val mDeposit: Deposit?, private val mCallback: NetworkQueue.NetworkQueueCallback?) : Runnable {
    private val mModel: DepositModel

    init {
        mModel = DepositModel.sharedInstance()
        // The count rises at construction, not in run, and the finally block in run holds the only
        // matching decrement.
        NetworkQueue.sharedInstance().incrementOperationCount()
    }

    override fun run() {
        try {
            // A current account of any other type throws ClassCastException here, which the catch
            // below passes to onError.
            val account = mModel.currentAccount.value as RDCDepositAccount?

            //Anything to do?
            if (mDeposit == null || account == null) return

            //Clear the last deposit ID and disposition
            synchronized(DepositModel::class.java) {
                // The parser fills these in again from the response, so if the reply lacks those
                // elements the broadcast carries 0 and nulls instead of stale values.
                mModel.depositId = 0
                mModel.depositDisposition = null
                mModel.depositDispositionMessage = null
            }
            // Each of these checks fails before any network work is done, and only the generic
            // error is reported.
            if (mModel.registrationStatus != DepositModel.RDCRegistrationStatus.REGISTERED ||
                    !account.isValid || !mDeposit.canSubmit()) {
                mCallback?.onError(Exception(StringDecoder.decodeStringSecure("18050")))
                return
            }

            //Construct our multipart form data request

            //Create a boundary
            val boundary = MultipartForm.createBoundary()

            //Generate URL and connection
            val urlString = String.format(StringDecoder.decodeStringSecure("18030"), mModel.serverURL, mModel.getSetting("RDC_SETTING_URL_DEPOSIT_COMMIT"))
            // The content type header is set before outputStream is requested, because obtaining
            // the stream opens the connection and headers cannot be changed after that.
            val connection = MultipartForm.createConnection(URL(urlString))
            connection.setRequestProperty("Content-Type", MultipartForm.getContentType(boundary))

            //Construct multipart writer
            val form = MultipartForm(connection.outputStream, boundary)

            //Write data
            form.writeField(StringDecoder.decodeStringSecure("18032"), account.requestor)
            form.writeField("session", account.session)
            form.writeField(StringDecoder.decodeStringSecure("18033"), account.timestamp.toString())
            form.writeField("routing", account.routing)
            form.writeField(StringDecoder.decodeStringSecure("18034"), account.member)
            form.writeField("account", account.account)
            form.writeField(StringDecoder.decodeStringSecure("18035"), account.accountType.id)
            form.writeField("MAC", account.MAC)
            // Locale.US with two decimals keeps the separator a point on any device, e.g. 1234.5
            // becomes "1234.50".
            form.writeField(StringDecoder.decodeStringSecure("18036"), String.format(Locale.US, "%.2f", mDeposit.depositAmount))
            form.writeField("deposit_id", String.format(Locale.US,
                    StringDecoder.decodeStringSecure("18038"), mDeposit.deposit!!.depositId))
            form.writeField(StringDecoder.decodeStringSecure("18039"), if (mModel.testMode) "test" else StringDecoder.decodeStringSecure("18040"))

            //Determine deviceStyle
            val `is` = (mModel.applicationContext!!.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE
            val deviceStyle = if (`is`) StringDecoder.decodeStringSecure("18041") else "5"
            form.writeField("source", deviceStyle)

            //Check for optional fields
            mDeposit.deposit?.let {
                // Optional fields are sent only when non-null and non-empty, so an empty memo is
                // left out rather than sent blank.
                if (it.memo != null && it.memo!!.isNotEmpty()) {
                    form.writeField(StringDecoder.decodeStringSecure("18042"), it.memo!!)
                }
                if (it.actionId != null && it.actionId!!.isNotEmpty()) {
                    form.writeField("actionId", it.actionId!!)
                }
                if (it.actionDescription != null && it.actionDescription!!.isNotEmpty()) {
                    form.writeField(StringDecoder.decodeStringSecure("18043"), it.actionDescription!!)
                }
            }
            // The request body has to be complete before connect and before the response is read.
            form.flush()
            form.close()

            // Write data to network stream
            connection.connect()

            // Validate certificate
            val queue = NetworkQueue.sharedInstance()
            // A non-HTTPS connection makes this cast throw, which reaches the catch below.
            if (!queue.isCertificatePinValid(connection as HttpsURLConnection)) {
                mCallback?.onError(Exception(StringDecoder.decodeStringSecure("18044")))
                return
            }
            // Thread.interrupted also clears the interrupt flag while checking it.
            if (Thread.interrupted()) {
                mCallback?.onError(Exception("Thread interrupted"))
                return
            }

            // Read and parse the response
            ResourceStreams.getInputStream(connection).let { inputStream ->
                if (mModel.debugMode) Log.d("RDCFramework", String.format(StringDecoder.decodeStringSecure("18046"), connection.url.toString()))
                // Parsing runs synchronously on this thread and its handlers write into mModel as
                // elements close, so the model already holds the new ID and disposition when error
                // is checked.
                DepositCommitParser().apply {
                    onParse(inputStream)
                    ResourceStreams.getInputStream(connection).close()
                    error.let {
                        // An error response returns here, so neither onSuccess nor the broadcast
                        // happens.
                        if (it != null) { // There was an error... send it back
                            mCallback?.onError(Exception(it))
                            return
                        }

                        // Dispatch success callback
                        mCallback?.onSuccess()

                        // Send broadcast
                        DepositModel.sharedInstance().applicationContext?.let { context ->
                            val intent = Intent(StringDecoder.decodeStringSecure("18047"))
                                    .setPackage(context.packageName)
                            // These extras come from the model values the parser just set, not
                            // from the request.
                            intent.putExtra(StringDecoder.decodeStringSecure("18048"), mModel.depositId)
                            intent.putExtra("depositDisposition", mModel.depositDisposition)
                            intent.putExtra(StringDecoder.decodeStringSecure("18049"), account.account)
                            intent.putExtra("depositAmount", mDeposit.depositAmount)
                            context.sendBroadcast(intent)
                        }
                    }
                }
            }

        } catch (e: Exception) {
            // Network, parse-setup and cast failures all land here; the finally block still lowers
            // the operation count.
            e.printStackTrace()
            mCallback?.onError(e)
        } finally {
            // Decrement operation count
            NetworkQueue.sharedInstance().decrementOperationCount()
        }
    }

    /**
     * An inner class so the handlers can write straight into the outer operation's mModel.
     */
    inner class DepositCommitParser : DefaultHandler() {
        private lateinit var m_XR: XMLReader
        private var m_ElementName: String? = null
        private var m_ElementValue: StringBuilder? = null
        var error: String? = null

        @Throws(SAXException::class)
        override fun startDocument() {
            m_ElementName = null
            m_ElementValue?.setLength(0)
        }

        @Throws(SAXException::class)
        override fun endDocument() {}

        @Throws(SAXException::class)
        override fun startElement(namespaceURI: String, localName: String, qName: String, atts: Attributes) {
            // Starting a new element empties the buffer, so the text at endElement belongs to the
            // innermost element.
            m_ElementName = localName
            m_ElementValue?.setLength(0)
        }

        override fun characters(ch: CharArray, start: Int, length: Int) {
            // SAX may split an element's text over several calls, so chunks are appended while an
            // element is open.
            if (m_ElementName != null && m_ElementValue != null) m_ElementValue!!.append(ch, start, length + start - start)
        }

        @Throws(SAXException::class)
        override fun endElement(namespaceURI: String, localName: String, qName: String) {
            try {
                if (localName == "DepositID") {
                    // A non-numeric ID throws NumberFormatException, caught below; the early
                    // returns here skip the reset at the end, and the next startElement clears the
                    // buffer instead.
                    mModel.depositId = m_ElementValue.toString().toLong()
                    return
                } else if (localName == "DepositDisposition") {
                    mModel.depositDisposition = m_ElementValue.toString()

                    //Set our "Held for Review" notification count
                    if (m_ElementValue.toString() == "Held for Review") {
                        // The !! throws if the count was never set, which the catch absorbs;
                        // postValue is used because this runs off the main thread, e.g. a count of
                        // 2 becomes 3.
                        val heldReviewCount = mModel.heldForReviewDepositCount.value!!
                        mModel.heldForReviewDepositCount.postValue(heldReviewCount + 1)
                    }
                    return
                } else if (localName == "DepositDispositionMessage") {
                    mModel.depositDispositionMessage = m_ElementValue.toString()
                    return
                } else if (m_ElementValue.toString() == "OK" || m_ElementValue.toString() == "Passed" || m_ElementValue.toString() == "Not Tested") { //Ignore
                    return
                } else if (localName == "SystemError") { //Error
                    // error is overwritten each time, so if several error elements appear the last
                    // one wins.
                    error = m_ElementValue.toString()
                } else if (localName == "LoginValidation") { //Login error
                    error = m_ElementValue.toString()
                } else if (localName == "PreProcessing") { //Preprocessing error
                    error = m_ElementValue.toString()
                } else if (localName == "InputValidation") { //Input error
                    error = m_ElementValue.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            m_ElementName = null
            m_ElementValue!!.setLength(0)
        }

        /**
         * Parse failures are only printed, and error keeps whatever value it had when parsing
         * stopped.
         */
        fun onParse(content: InputStream) {
            try {
                if (mModel.debugMode) {
                    // Debug mode: Print document to logs
                    val s = Scanner(content, StringDecoder.decodeStringSecure("17604")).useDelimiter("\\A")
                    val result = StringBuilder(if (s.hasNext()) s.next() else StringDecoder.decodeStringSecure("17605"))
                    // The original stream is closed here because parsing continues from the
                    // in-memory string.
                    content.close()
                    m_XR.parse(InputSource(StringReader(result.toString())))
                    Log.d("RDCFramework", result.toString())
                } else {
                    // Standard mode
                    m_XR.parse(InputSource(content))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        init {
            try {
                // Namespace awareness makes the parser fill localName, which every branch in
                // endElement matches on.
                m_XR = SAXParserFactory.newInstance().apply { isNamespaceAware = true }.newSAXParser().xmlReader
                m_XR.contentHandler = this
                // If setup throws before this line, m_ElementValue stays null and characters
                // stores no text.
                m_ElementValue = StringBuilder(2048)
                error = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
