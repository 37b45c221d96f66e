/*
 * Deletes one deposit on the server as a queued background task. Building an instance raises the
 * NetworkQueue operation count and run() lowers it again in its finally block, so an instance that
 * is never run leaves the count raised. run() checks registration and account validity, then posts
 * a multipart form with the account credentials and the deposit id. It checks the certificate pin
 * and passes the response to DepositDeleteParser, whose success flag decides between the
 * callback's onSuccess and onError.
 */
package com.alvetec.rdcframework.network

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
import org.xml.sax.XMLReader
import org.xml.sax.helpers.DefaultHandler

class DepositDeleteOperation(
    private val mDeposit: Deposit?,
    private val mCallback: NetworkQueue.NetworkQueueCallback?
) : Runnable {

    /**
     * The shared model supplies the current account, the registration status, the server URL, the
     * delete setting and the debug flag.
     */
    private val mModel: DepositModel = DepositModel.sharedInstance()

    /**
     * SAX handler that reduces the response to the single success flag, set when certain result
     * elements close; LoginValidation and PreProcessing only log a warning.
     */
    class DepositDeleteParser : DefaultHandler() {

        private lateinit var m_XR: XMLReader

        private var m_ElementName: String? = null
        private var m_ElementValue: StringBuilder? = null

        private lateinit var mDepositModel: DepositModel

        // Nothing resets this after init, so a single matching element anywhere in the response
        // leaves it true.
        var success = false

        override fun startDocument() {
            m_ElementName = null
            m_ElementValue?.setLength(0)
        }

        override fun endDocument() {
        }

        override fun startElement(namespaceURI: String, localName: String, qName: String, attributes: Attributes) {
            m_ElementName = localName
            m_ElementValue?.setLength(0)
        }

        override fun endElement(namespaceURI: String, localName: String, qName: String) {
            try {
                when (localName) {
                "Success" -> success = true
                "SystemError" -> {
                    success = true
                }
                "LoginValidation", "PreProcessing" -> {
                    val warning = String.format(StringDecoder.decodeStringSecure("17656"), localName)
                    Log.w("RDCFramework", warning)
                }
                "InputValidation" -> success = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            m_ElementName = null
            m_ElementValue?.setLength(0)
        }

        override fun characters(ch: CharArray, start: Int, length: Int) {
            // Text outside an open element is dropped.
            if (m_ElementName == null) return

            m_ElementValue?.append(ch, start, length)
        }

        fun onParse(stream: InputStream) {
            try {
                // If the try in init failed, m_XR or mDepositModel was never assigned and the
                // access throws, which the catch below swallows, leaving success false.
                if (mDepositModel.debugMode) {
                    // In debug mode the response is buffered so it can be logged after parsing
                    val s = Scanner(stream, "UTF-8").useDelimiter(StringDecoder.decodeStringSecure("17659"))
                    val text = if (s.hasNext()) s.next() else StringDecoder.decodeStringSecure("17660")
                    stream.close()
                    // The text is parsed from a string because the original stream was closed just
                    // above.
                    m_XR.parse(InputSource(StringReader(text)))
                    Log.d("RDCFramework", text)
                } else {
                    m_XR.parse(InputSource(stream))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        init {
            try {
                mDepositModel = DepositModel.sharedInstance()
                // Namespace awareness makes localName the unprefixed element name, which
                // endElement matches against.
                val spf = SAXParserFactory.newInstance().apply { isNamespaceAware = true }
                val sp = spf.newSAXParser()
                m_XR = sp.xmlReader
                m_XR.contentHandler = this
                m_ElementValue = StringBuilder(2048)
                success = false
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    init {
        // The count is raised at construction, not when run() starts.
        NetworkQueue.sharedInstance().incrementOperationCount()
    }

    override fun run() {
        try {
            val account = mModel.currentAccount.value as RDCDepositAccount?
            if (mDeposit == null || account == null) return

            if (mModel.registrationStatus != DepositModel.RDCRegistrationStatus.REGISTERED || !account.isValid) {
                mCallback?.onError(Exception(StringDecoder.decodeStringSecure("17748")))
                return
            }

            // Thread.interrupted() also clears the interrupt flag.
            if (Thread.interrupted()) {
                mCallback?.onError(Exception("Thread interrupted"))
                return
            }

            val boundary = MultipartForm.createBoundary()
            val url = String.format(
                StringDecoder.decodeStringSecure("17749"),
                mModel.serverURL,
                mModel.getSetting("RDC_SETTING_URL_DEPOSIT_DELETE")
            )

            val connection = MultipartForm.createConnection(URL(url))
            // The content type must carry the same boundary the form writes its parts with.
            connection.setRequestProperty(StringDecoder.decodeStringSecure("17750"), MultipartForm.getContentType(boundary))

            val stream = connection.outputStream
            val form = MultipartForm(stream, boundary)

            form.writeField("requestor", account.requestor)
            form.writeField(StringDecoder.decodeStringSecure("17751"), account.session)
            form.writeField("timestamp", account.timestamp.toString())
            form.writeField(StringDecoder.decodeStringSecure("17752"), account.routing)
            form.writeField("member", account.member)
            form.writeField(StringDecoder.decodeStringSecure("17753"), account.account)
            form.writeField("MAC", account.MAC)

            // A null inner deposit throws here, and the outer catch reports it through onError.
            val base = mDeposit.deposit!!
            // Locale.US keeps the id in ASCII digits whatever the device locale.
            form.writeField(StringDecoder.decodeStringSecure("17754"), String.format(Locale.US,"%d", base.depositId))

            form.flush()
            form.close()

            connection.connect()

            // The pin is checked only after the request body has already been sent.
            if (!NetworkQueue.sharedInstance().isCertificatePinValid(connection as HttpsURLConnection)) {
                mCallback?.onError(Exception("Certificate pinning error"))
                return
            }

            val inputStream = ResourceStreams.getInputStream(connection)
            if (mModel.debugMode) {
                Log.d("RDCFramework", String.format(StringDecoder.decodeStringSecure("17757"), connection.url.toString()))
            }

            val parser = DepositDeleteParser()
            // Parse errors are swallowed inside onParse, so a malformed reply leaves success false
            // and ends in onError.
            parser.onParse(inputStream)
            ResourceStreams.getInputStream(connection).close()

            if (mCallback != null) {
                if (parser.success) {
                    mCallback.onSuccess()
                } else {
                    mCallback.onError(Exception(StringDecoder.decodeStringSecure("17748")))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, including a bad URL or I/O error, reaches the caller through onError.
            mCallback?.onError(e)
        } finally {
            // This runs on every path, early returns included, balancing the increment in init.
            NetworkQueue.sharedInstance().decrementOperationCount()
        }
    }
}
