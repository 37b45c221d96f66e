/*
 * Posts a report request for one deposit to the server and turns the XML reply into a callback
 * result. The constructor raises the shared NetworkQueue operation count, and the finally block in
 * run() lowers it again on every exit path, including early returns. run() takes the current
 * account, picks a page setting from the deposit status, opens a multipart connection, checks the
 * certificate pin, writes the account and deposit fields, then hands the response stream to
 * ReportParser. A parsed Error takes priority, a reply without a URL is reported as an error, and
 * otherwise the URL goes to onSuccess inside a JSON object.
 */
package com.alvetec.rdcframework.network

import android.util.Log

import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.model.DepositModel

import app.strings.StringDecoder
import app.asset.ResourceStreams

import java.io.InputStream
import java.io.StringReader
import java.net.URL
import java.util.Scanner

import javax.net.ssl.HttpsURLConnection
import javax.xml.parsers.SAXParserFactory

import org.json.JSONObject
import org.xml.sax.Attributes
import org.xml.sax.EntityResolver
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import org.xml.sax.XMLReader
import org.xml.sax.helpers.DefaultHandler

class DepositReportOperation(private val mDepositId: Long,
                             private val mDepositStatus: String,
                             private val mCallback: NetworkQueue.NetworkQueueCallbackWithResults?) : Runnable {

    private val mModel: DepositModel = DepositModel.sharedInstance()

    /**
     * SAX handler that gathers element text into one reused buffer and keeps only the URL and
     * Error elements, matched by local name with case ignored; if either appears twice, the later
     * one wins.
     */
    class ReportParser : DefaultHandler() {
        private lateinit var m_XR: XMLReader
        private var m_ElementName: String? = null
        private var m_ElementValue: StringBuilder? = null

        var mUrl: URL? = null
        var mError: String? = null

        private lateinit var mDepositModel: DepositModel

        // SAX may deliver one element's text in several chunks, so each chunk is appended; text is
        // kept only between a start tag and the next end tag.
        override fun characters(ch: CharArray, start: Int, length: Int) {
            if ((m_ElementName != null) && (m_ElementValue != null)) {
                m_ElementValue!!.append(ch, start, length + start - start)
            }
        }

        @Throws(SAXException::class)
        override fun startElement(namespaceURI: String, elementName: String, qName: String, attributes: Attributes) {
            m_ElementName = elementName
            // Clearing here means a parent's text written before a child element is dropped, and
            // only the innermost element's text is read.
            m_ElementValue?.setLength(0)
        }

        @Throws(SAXException::class)
        override fun endElement(namespaceURI: String, localName: String, qName: String) {
            try {
                if (localName.equals("URL", ignoreCase = true)) {
                    // A malformed URL throws, is caught and printed below, and mUrl keeps its
                    // earlier value, which is null on a fresh parser.
                    mUrl = URL(m_ElementValue.toString())
                } else if (localName.equals("Error", ignoreCase = true)) {
                    mError = m_ElementValue.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Resetting the name stops whitespace between elements from being appended to the next
            // element's text.
            m_ElementName = null
            m_ElementValue?.setLength(0)
        }

        @Throws(SAXException::class)
        override fun startDocument() {
            m_ElementName = null
            m_ElementValue?.setLength(0)
        }

        @Throws(SAXException::class)
        override fun endDocument() {
            // do nothing
        }

        // Parse failures are printed, not thrown; mUrl keeps whatever was read before the failure,
        // and mError records the failure unless an Error element was already read.
        fun onParse(stream: InputStream) {
            try {
                if (mDepositModel.debugMode) {
                    // In debug mode the reply is read into one string with Scanner so it can be
                    // both parsed and logged; if the scanner has no token, a fallback string is
                    // used instead.
                    val s = Scanner(stream, "UTF-8").useDelimiter(StringDecoder.decodeStringSecure("18234"))
                    val output = StringBuilder(if (s.hasNext()) s.next() else StringDecoder.decodeStringSecure("18235"))
                    stream.close()

                    m_XR.parse(InputSource(StringReader(output.toString())))

                    // Logging comes after parsing, so a reply that fails to parse is not logged.
                    Log.d("RDCFramework", output.toString())
                } else {
                    m_XR.parse(InputSource(stream))
                }
            } catch (e: Exception) {
                println(e.message)
                // An Error element read before the failure keeps its message; otherwise the
                // exception's message, or its toString when the message is null, is recorded.
                mError = mError ?: (e.message ?: e.toString())
            }
        }

        // If setup throws, m_XR stays uninitialized; onParse then throws on its first use of m_XR,
        // and that failure ends up in mError.
        init {
            try {
                mDepositModel = DepositModel.sharedInstance()
                mError = null

                val factory = SAXParserFactory.newInstance().apply { isNamespaceAware = true }
                val saxParser = factory.newSAXParser()
                m_XR = saxParser.xmlReader
                m_XR.contentHandler = this
                // Resolve external entities to empty content instead of fetching them
                m_XR.entityResolver = EntityResolver { _, _ -> InputSource(StringReader("")) }
                m_ElementValue = StringBuilder(8192)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    init {
        NetworkQueue.sharedInstance().incrementOperationCount()
    }

    override fun run() {
        try {
            // With no current account the method returns without any callback, but the finally
            // block still lowers the operation count.
            val account = mModel.currentAccount.value as RDCDepositAccount?

            if (account == null) {
                return
            }

            if (!account.isValid) {
                if (mCallback != null) {
                    mCallback.onError(Exception(StringDecoder.decodeStringSecure("18269")))
                }

                return
            }

            val boundary = MultipartForm.createBoundary()

            // An unknown status or a missing setting makes run() return silently, again with no
            // callback.
            val page: String = when (mDepositStatus) {
                "Accepted" -> mModel.getSetting(StringDecoder.decodeStringSecure("18272"))

                "Held for Review" -> mModel.getSetting(StringDecoder.decodeStringSecure("18271"))

                "Deleted" -> mModel.getSetting(StringDecoder.decodeStringSecure("18270"))

                else -> return
            } ?: return

            val postURL = String.format("%s/%s", mModel.serverURL, page)
            val url = URL(postURL)
            val conn = MultipartForm.createConnection(url)

            conn.setRequestProperty(StringDecoder.decodeStringSecure("18273"), MultipartForm.getContentType(boundary))

            conn.connect()

            // The pin is checked after connecting and before any field is written.
            if (!NetworkQueue.sharedInstance().isCertificatePinValid(conn as HttpsURLConnection)) {
                conn.disconnect()
                if (mCallback != null) {
                    mCallback.onError(Exception("Certificate pinning error"))
                }
                return
            }

            val output = conn.outputStream
            val form = MultipartForm(output, boundary)

            form.writeField("requestor", account.requestor)
            form.writeField(StringDecoder.decodeStringSecure("18274"), account.session)
            form.writeField("timestamp", account.timestamp.toString())
            form.writeField(StringDecoder.decodeStringSecure("18275"), account.routing)
            form.writeField("member", account.member)
            form.writeField(StringDecoder.decodeStringSecure("18276"), account.account)
            form.writeField("MAC", account.MAC)
            form.writeField(StringDecoder.decodeStringSecure("18277"), if (mModel.testMode) "test" else StringDecoder.decodeStringSecure("18278"))
            form.writeField("deposit_id", mDepositId)
            // The form is closed so the whole body is sent before the response is read.
            form.close()

            if (true ==  mModel.debugMode) {
                Log.d(StringDecoder.decodeStringSecure("18280"), String.format("DepositReportOperation: post %s", conn.url.toString()))
            }

            val parser = ReportParser()

            parser.onParse(ResourceStreams.getInputStream(conn))

            ResourceStreams.getInputStream(conn).close()

            // A server Error is checked before the URL, so a reply that has both is reported as a
            // failure.
            if (parser.mError != null) {
                if (mCallback != null) {
                    mCallback.onError(Exception(parser.mError))
                }
            } else if (parser.mUrl == null) {
                mCallback?.onError(Exception("No URL in reply"))
            } else {
                val jsonObj = JSONObject()
                jsonObj.put("URL", parser.mUrl.toString())

                mCallback?.onSuccess(jsonObj)
            }
        } catch (e: Exception) {
            // Any exception thrown along the way, such as a bad URL or a failed cast to
            // HttpsURLConnection, reaches the callback as onError.
            e.printStackTrace()

            mCallback?.onError(e)
        } finally {
            // This runs after every return above, so each constructed operation lowers the count
            // exactly once, provided run() is called.
            NetworkQueue.sharedInstance().decrementOperationCount()
        }
    }
}
