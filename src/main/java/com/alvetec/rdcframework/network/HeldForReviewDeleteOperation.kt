/*
 * Sends a request to delete one held-for-review deposit on the server and reports the outcome
 * through an optional callback. Creating an instance raises the shared NetworkQueue operation
 * count, and run lowers it in a finally block, so an instance that is never run leaves the count
 * raised. run checks the account, opens a multipart connection, verifies the certificate pin,
 * writes the account fields and deposit id, and then hands the reply to the inner DeleteParser.
 * The parser's SAX callbacks remove the local history item when a Deleted element appears and
 * store an Error element's text, which run then turns into onError or onSuccess.
 */
package com.alvetec.rdcframework.network

import android.util.Log
import app.asset.ResourceStreams
import app.strings.StringDecoder
import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.model.DepositModel
import java.io.InputStream
import java.io.StringReader
import java.net.URL
import java.util.Scanner
import javax.net.ssl.HttpsURLConnection
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.XMLReader
import org.xml.sax.helpers.DefaultHandler

class HeldForReviewDeleteOperation(private val mAccount: RDCDepositAccount, private val mDepositId: Long, private val mCallback: NetworkQueue.NetworkQueueCallback?) : Runnable {
    /**
     * Shared model that supplies the server URL, the review-delete setting, and the test and debug
     * flags.
     */
    private val mModel: DepositModel = DepositModel.sharedInstance()

    init {
        NetworkQueue.sharedInstance().incrementOperationCount()
    }

    override fun run() {
        try {
            // return@run leaves only this block, so the outer finally still lowers the count.
            run {
                try {
                    // An invalid account reports an error without making any network call.
                    if (!mAccount.isValid) {
                        mCallback?.onError(Exception("Invalid state"))
                        return@run
                    }
                    val boundary = MultipartForm.createBoundary()
                    // The request URL is formatted from the server URL and the review-delete path
                    // setting.
                    val urlString = String.format(StringDecoder.decodeStringSecure("18349"), mModel.serverURL, mModel.getSetting("RDC_SETTING_URL_REVIEW_DELETE"))
                    val connection = MultipartForm.createConnection(URL(urlString))
                    // The content type carries the same boundary that the MultipartForm writer
                    // below uses to separate fields.
                    connection.setRequestProperty(StringDecoder.decodeStringSecure("18350"), MultipartForm.getContentType(boundary))
                    connection.connect()
                    // The pin is checked after connecting and before any field is written, so on a
                    // mismatch nothing is sent and the reply is never parsed.
                    if (!NetworkQueue.sharedInstance().isCertificatePinValid(connection as HttpsURLConnection)) {
                        mCallback?.onError(Exception("Certificate pinning error"))
                        return@run
                    }
                    val output = connection.outputStream
                    val writer = MultipartForm(output, boundary)
                    writer.writeField("requestor", mAccount.requestor)
                    writer.writeField(StringDecoder.decodeStringSecure("18351"), mAccount.session)
                    writer.writeField("timestamp", mAccount.timestamp.toString())
                    writer.writeField(StringDecoder.decodeStringSecure("18352"), mAccount.routing)
                    writer.writeField("member", mAccount.member)
                    writer.writeField(StringDecoder.decodeStringSecure("18353"), mAccount.account)
                    writer.writeField("MAC", mAccount.MAC)
                    // Sends "test" when the model is in test mode and another fixed value
                    // otherwise.
                    writer.writeField(StringDecoder.decodeStringSecure("18354"), if (mModel.testMode) "test" else StringDecoder.decodeStringSecure("18355"))
                    writer.writeField("deposit_id", mDepositId)
                    // close finishes the multipart body, and it has to happen before the response
                    // is read.
                    writer.close()
                    if (mModel.debugMode) {
                        Log.d(StringDecoder.decodeStringSecure("18357"), String.format("HeldForReviewDeleteOperation: post %s", connection.getURL().toString()))
                    }
                    val parser = DeleteParser()
                    val input = ResourceStreams.getInputStream(connection)
                    // Parsing fills parser.mError and may delete the local history item as a side
                    // effect.
                    parser.onParse(input)
                    ResourceStreams.getInputStream(connection).close()
                    if (mCallback != null) {
                        // mError comes either from an Error element or from a parse exception.
                        // Without one, onSuccess is called even if no Deleted element was seen.
                        if (parser.mError != null) {
                            mCallback.onError(Exception(parser.mError))
                        } else {
                            mCallback.onSuccess()
                        }
                    }
                } catch (ex: Exception) {
                    // Connection, write and read failures all go to onError. Validity and pin
                    // failures were already reported above.
                    ex.printStackTrace()
                    mCallback?.onError(ex)
                }
            }
        } finally {
            // Runs on every exit path, which balances the increment made at construction.
            NetworkQueue.sharedInstance().decrementOperationCount()
        }
    }

    /**
     * Inner class, so its callbacks can use the outer mAccount and mDepositId.
     */
    inner class DeleteParser : DefaultHandler() {
        private lateinit var mDepositModel: DepositModel
        /**
         * Stays null unless the reply has an Error element or parsing throws.
         */
        var mError: String? = null
        private lateinit var m_XR: XMLReader
        private var m_ElementValue: StringBuilder? = null
        private var m_ElementName: String? = null

        /**
         * If setup throws here, m_XR stays uninitialised, and the exception later raised in
         * onParse becomes mError.
         */
        init {
            try {
                mDepositModel = DepositModel.sharedInstance()
                mError = null
                // Turning off external entities keeps the parser from loading entity content from
                // outside the reply.
                val factory = SAXParserFactory.newInstance().apply { isNamespaceAware = true }
                try {
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                } catch (ex: Exception) {
                    // the platform parser may not recognise these features
                }
                val parser = factory.newSAXParser()
                m_XR = parser.getXMLReader()
                m_XR.setContentHandler(this)
                m_ElementValue = StringBuilder(8192)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        override fun startDocument() {
            m_ElementName = null
            m_ElementValue?.setLength(0)
        }

        /**
         * Each start tag clears the buffer, so only text after the latest start tag is collected.
         */
        override fun startElement(namespaceURI: String, localName: String, qName: String, attributes: Attributes) {
            m_ElementName = localName
            m_ElementValue?.setLength(0)
        }

        override fun endElement(namespaceURI: String, localName: String, qName: String) {
            try {
                // For example, <Error>Not found</Error> sets mError to "Not found", while a
                // Deleted element removes the local item for mDepositId.
                if (localName.equals("Deleted", ignoreCase = true)) {
                    mDepositModel.deleteDepositHistoryItem(mAccount, mDepositId)
                } else if (localName.equals("Error", ignoreCase = true)) {
                    mError = m_ElementValue.toString()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // Clearing the name makes characters ignore any text until the next start tag.
            m_ElementName = null
            m_ElementValue?.setLength(0)
        }

        override fun endDocument() {
        }

        /**
         * SAX may split one text node over several calls, so the pieces are appended.
         */
        override fun characters(ch: CharArray, start: Int, length: Int) {
            if (m_ElementName != null) {
                m_ElementValue?.append(ch, start, start + length - start)
            }
        }

        /**
         * Exceptions are not rethrown; they become mError, using toString when the message is
         * null.
         */
        fun onParse(returnedDataStream: InputStream) {
            var xmlData: String? = null
            try {
                if (mDepositModel.debugMode) {
                    // read the whole response so it can be logged after parsing
                    val s = Scanner(returnedDataStream, "UTF-8").useDelimiter(StringDecoder.decodeStringSecure("18316"))
                    xmlData = if (s.hasNext()) s.next() else StringDecoder.decodeStringSecure("18317")
                    returnedDataStream.close()
                    m_XR.parse(InputSource(StringReader(xmlData)))
                    Log.d("RDCFramework", xmlData)
                } else {
                    // Outside debug mode the stream is parsed directly, without being buffered
                    // into a string.
                    m_XR.parse(InputSource(returnedDataStream))
                }
            } catch (ex: Exception) {
                println(ex.message)
                mError = ex.message ?: ex.toString()
            }
        }
    }
}
