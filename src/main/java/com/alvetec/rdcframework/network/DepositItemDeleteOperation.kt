/*
 * Deletes one item from a deposit on a server and reports the outcome through an optional
 * callback. When run, it checks the shared model's current account and registration status, then
 * posts a multipart form to a URL built from model settings. It checks the connection's
 * certificate pin and then feeds the XML reply to the nested SAX handler, whose success flag
 * decides between onSuccess and onError. The NetworkQueue operation count is raised when an
 * instance is constructed and lowered only at the end of run, so an operation that is never run
 * leaves the count raised.
 */
package com.alvetec.rdcframework.network

import android.util.Log

import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.model.Deposit
import com.alvetec.rdcframework.model.DepositItem
import com.alvetec.rdcframework.model.DepositModel

import app.strings.StringDecoder
import app.asset.ResourceStreams

import java.io.IOException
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

class DepositItemDeleteOperation(
    private val mDeposit: Deposit?,
    private val mItem: DepositItem,
    private val mCallback: NetworkQueue.NetworkQueueCallback?
) : Runnable {

    /**
     * Fetched once at construction, so run reads whichever account, settings and debug flag the
     * shared model holds when the thread actually executes.
     */
    private val mModel: DepositModel = DepositModel.sharedInstance()

    init {
        // Paired with the decrement in run's finally block; the count therefore covers both queued
        // and running operations.
        NetworkQueue.sharedInstance().incrementOperationCount()
    }

    override fun run() {
        val idFormat = StringDecoder.decode("17996")
        try {
            // A value of any other type throws a ClassCastException, which the outer catch passes
            // to onError.
            val currentAccount = mModel.currentAccount.value as RDCDepositAccount?

            if (mDeposit == null || currentAccount == null) {
                // This return skips the callback entirely, but the finally block still lowers the
                // operation count.
                return
            }

            val registrationStatus = mModel.registrationStatus
            val errorMessage = StringDecoder.decode("17997")
            // Both conditions must hold: registration must be exactly REGISTERED and the account
            // must report itself valid.
            if (registrationStatus != DepositModel.RDCRegistrationStatus.REGISTERED || !currentAccount.isValid) {
                mCallback?.onError(Exception(errorMessage))
                return
            }

            // Thread.interrupted also clears the thread's interrupt flag, so a later check would
            // not see this interrupt.
            if (Thread.interrupted()) {
                mCallback?.onError(Exception("Thread interrupted"))
                return
            }

            // The same boundary goes into the Content-Type header and the form writer; the server
            // can only split the body if the two match.
            val boundary = MultipartForm.createBoundary()
            val urlString = String.format(
                StringDecoder.decode("17998"),
                mModel.serverURL,
                mModel.getSetting("RDC_SETTING_URL_DEPOSIT_ITEM_DELETE")
            )

            val urlConnection = MultipartForm.createConnection(URL(urlString))
            urlConnection.setRequestProperty(
                StringDecoder.decode("17999"),
                MultipartForm.getContentType(boundary)
            )

            val outputStream = urlConnection.outputStream
            val multipart = MultipartForm(outputStream, boundary)

            // Write fields to form
            multipart.writeField("requestor", currentAccount.requestor)
            multipart.writeField(StringDecoder.decode("18000"), currentAccount.session)
            multipart.writeField("timestamp", currentAccount.timestamp.toString())
            multipart.writeField(StringDecoder.decode("18001"), currentAccount.routing)
            multipart.writeField("member", currentAccount.member)
            multipart.writeField(StringDecoder.decode("18002"), currentAccount.account)
            multipart.writeField("MAC", currentAccount.MAC)
            // If the deposit's inner deposit is null, the !! throws and onError receives a
            // NullPointerException. Locale.US keeps digits ASCII whatever the device locale is.
            multipart.writeField(StringDecoder.decode("18003"),
                String.format(Locale.US, idFormat, mDeposit.deposit!!.depositId))
            multipart.writeField("item_id",
                String.format(Locale.US, idFormat, mItem.itemId))

            multipart.flush()
            // The body is completed and closed before connect(), so the request is sent in full
            // before any reply is read.
            multipart.close()

            urlConnection.connect()

            val networkQueue = NetworkQueue.sharedInstance()
            // An http URL would make this cast throw a ClassCastException, which is reported
            // through onError like any other failure.
            if (!networkQueue.isCertificatePinValid(urlConnection as HttpsURLConnection)) {
                mCallback?.onError(Exception("Certificate pinning error"))
                return
            }

            val inputStream = ResourceStreams.getInputStream(urlConnection)

            if (mModel.debugMode) {
                val debugInfo = String.format(StringDecoder.decode("18006"), urlConnection.url.toString())
                Log.d("RDCFramework", debugInfo)
            }

            // The parser records parse failures on the same item that is being deleted.
            val parser = DepositItemDeleteParser(mItem)
            parser.onParse(inputStream)
            ResourceStreams.getInputStream(urlConnection).close()

            mCallback?.let {
                // The callback is only chosen after parsing ends. A parse exception is caught
                // inside onParse, so it leaves whatever value success had at that point.
                if (parser.success) {
                    it.onSuccess()
                } else {
                    it.onError(Exception(errorMessage))
                }
            }
        } catch (x: Exception) {
            // Only I/O failures add a result to the item. Every other exception is printed and
            // passed to onError.
            if (x is IOException) {
                mItem.addResultFront("ConnectionError")
            }
            x.printStackTrace()
            mCallback?.onError(x)
        } finally {
            // Runs after every return inside try as well as after exceptions, so each run lowers
            // the count exactly once.
            NetworkQueue.sharedInstance().decrementOperationCount()
        }
    }

    /**
     * A SAX handler that sets success when certain closing tags appear and adds a result to the
     * item when parsing throws.
     */
    class DepositItemDeleteParser(item: DepositItem) : DefaultHandler() {
        private lateinit var mDepositItem: DepositItem
        private lateinit var mDepositModel: DepositModel
        private lateinit var m_XR: XMLReader
        private var m_ElementName: String? = null
        private var m_ElementValue: StringBuilder? = null
        var success: Boolean = false

        init {
            try {
                mDepositModel = DepositModel.sharedInstance()
                mDepositItem = item
                val spf = SAXParserFactory.newInstance().apply { isNamespaceAware = true }
                val sp = spf.newSAXParser()
                m_XR = sp.xmlReader
                // Refuse external entities in server responses
                try {
                    // Turns off the resolution of external entities. A reader that does not
                    // recognise these features throws a SAXException subclass, which the inner
                    // catch absorbs.
                    m_XR.setFeature("http://xml.org/sax/features/external-general-entities", false)
                    m_XR.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                } catch (x: SAXException) {
                    // Reader does not support the feature; keep its defaults
                }
                m_XR.setContentHandler(this)
                // A single buffer is reused for every element. startElement, endElement and
                // startDocument clear it instead of allocating a new one.
                m_ElementValue = StringBuilder(2048)
                success = false
            } catch (x: Exception) {
                x.printStackTrace()
            }
        }

        override fun characters(ch: CharArray, start: Int, length: Int) {
            // Text is only collected while an element is open, meaning after startElement and
            // before the matching endElement.
            if (m_ElementName != null && m_ElementValue != null) {
                m_ElementValue!!.append(ch, start, length)
            }
        }

        override fun endDocument() {
            // Nothing to do
        }

        override fun endElement(namespaceURI: String, localName: String, qName: String) {
            try {
                when (localName) {
                    "Success" -> {
                        // No branch ever sets success back to false, so once this tag is seen the
                        // flag stays true for the rest of the parse.
                        success = true
                    }
                    "SystemError", "InputValidation" -> {
                        success = true
                    }
                    "LoginValidation", "PreProcessing" -> {
                        // These tags only produce a warning log and leave success unchanged.
                        val error = String.format(StringDecoder.decode("17933"), localName)
                        Log.w("RDCFramework", error)
                    }
                    else -> {}
                }
            } catch (x: Exception) {
                x.printStackTrace()
            }

            // This runs after every closing tag, including unknown ones, so text that follows a
            // closed child element is not collected.
            m_ElementName = null
            m_ElementValue?.setLength(0)
        }

        fun onParse(inputStream: InputStream) {
            try {
                if (mDepositModel.debugMode) {
                    // In debug mode the whole stream is read into one string, using a decoded
                    // delimiter, so the same text can be parsed and then logged. An empty stream
                    // falls back to a decoded default string.
                    val s = Scanner(inputStream, "UTF-8").useDelimiter(StringDecoder.decode("17936"))
                    val sb = StringBuilder(if (s.hasNext()) s.next() else StringDecoder.decode("17937"))
                    inputStream.close()
                    m_XR.parse(InputSource(StringReader(sb.toString())))

                    Log.d("RDCFramework", sb.toString())
                } else {
                    m_XR.parse(InputSource(inputStream))
                }
            } catch (x: Exception) {
                // Any failure during reading or parsing adds a result to the front of the item's
                // results and leaves success as it was.
                mDepositItem.addResultFront(StringDecoder.decode("17938"))
                x.printStackTrace()
            }
        }

        override fun startDocument() {
            m_ElementName = null
            m_ElementValue?.setLength(0)
        }

        override fun startElement(
            namespaceURI: String,
            localName: String,
            qName: String,
            atts: Attributes
        ) {
            // Because the factory is namespace-aware, localName is the tag without its prefix, and
            // endElement matches on that form.
            m_ElementName = localName
            m_ElementValue?.setLength(0)
        }
    }
}
