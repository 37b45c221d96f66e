/*
 * Sends the current deposit account's credentials as a multipart form request to a history-query
 * endpoint and turns the XML reply into deposit history records. run() checks the account, writes
 * the form, connects, checks the certificate pin through NetworkQueue, and hands the response
 * stream to the nested SAX handler. The handler builds DepositHistory items, counts those held for
 * review, and at document end pushes both into the shared DepositModel. The callback then gets
 * onSuccess or onError, depending on whether the parser recorded an error.
 */
package com.alvetec.rdcframework.network

import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.model.DepositHistory
import com.alvetec.rdcframework.model.DepositModel

import app.strings.StringDecoder
import app.asset.ResourceStreams

import java.io.InputStream
import java.io.StringReader
import java.net.URL
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import javax.net.ssl.HttpsURLConnection
import javax.xml.parsers.SAXParserFactory

import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.XMLReader
import org.xml.sax.helpers.DefaultHandler

/**
 * The queue's operation count is raised when an instance is built and lowered only in run's
 * finally block, so an instance that is never run leaves the count raised.
 */
class HistoryAuditQueryOperation(private val mCallback: NetworkQueue.NetworkQueueCallback?) : Runnable {

    private val mModel: DepositModel = DepositModel.sharedInstance()

    init {
        NetworkQueue.sharedInstance().incrementOperationCount()
    }

    /**
     * SAX handler used once per response: m_ElementName marks the open element and m_ElementValue
     * collects its text until the matching end tag.
     */
    private class HistoryParser : DefaultHandler() {

        private lateinit var mHistory: MutableList<DepositHistory>
        private lateinit var mDepositModel: DepositModel
        private lateinit var m_XR: XMLReader
        private var m_ElementName: String? = null
        private var m_ElementValue: StringBuilder? = null
        var mError: String? = null
        private var mItem: DepositHistory? = null

        lateinit var mCalendar: Calendar
        lateinit var mdfOut: SimpleDateFormat

        /**
         * Counts items whose status text is exactly "Held for Review"; the total is posted to the
         * model in endDocument.
         */
        private var heldForReviewDepositCount = 0

        /**
         * SAX may deliver one element's text in several chunks, so they are appended; text
         * arriving while no element is open is dropped.
         */
        override fun characters(ch: CharArray, start: Int, length: Int) {
            if (m_ElementName == null || m_ElementValue == null) {
                return
            }
            m_ElementValue!!.append(ch, start, length + start - start)
        }

        override fun endDocument() {
            // postValue delivers the count to observers without needing the main thread.
            mDepositModel.insertDepositHistoryList(mHistory)
            mDepositModel.heldForReviewDepositCount.postValue(heldForReviewDepositCount)
        }

        /**
         * A Deposit close tag appends the current item; any other name is matched against the
         * item's fields, ignoring case.
         */
        override fun endElement(uri: String, localName: String, qName: String) {
            try {
                if (localName.equals("Deposit", ignoreCase = true)) {
                    if (mItem != null) {
                        mHistory.add(mItem!!)
                    }
                }

                // mItem exists only after startElement created one for an account with a member,
                // so field tags seen before that are ignored.
                if (m_ElementName != null && mItem != null) {
                    if (localName.equals("Deposit_ID", ignoreCase = true)) {
                        // Non-numeric or empty text throws here; the catch below leaves the field
                        // unset and the buffer is still cleared.
                        mItem!!.depositId = m_ElementValue.toString().toLong()
                    } else if (localName.equals(StringDecoder.decodeStringSecure("18434"), ignoreCase = true)) {
                        mItem!!.depositStatus = m_ElementValue.toString()
                        if (mItem!!.depositStatus == "Held for Review") {
                            ++heldForReviewDepositCount
                        }
                    } else if (localName.equals(StringDecoder.decodeStringSecure("18435"), ignoreCase = true)) {
                        mItem!!.accountNumber = m_ElementValue.toString()
                    } else if (localName.equals("Items", ignoreCase = true)) {
                        mItem!!.items = m_ElementValue.toString().toInt()
                    } else if (localName.equals(StringDecoder.decodeStringSecure("18436"), ignoreCase = true)) {
                        mItem!!.amount = m_ElementValue.toString().toDouble()
                    } else if (localName.equals("Release_Timestamp_UTC", ignoreCase = true)) {
                        if (m_ElementValue?.length ?: 0 > 0) {
                            // The value is seconds and may be fractional: "12.7" becomes 12.7,
                            // truncates to 12 and gives 12000 ms. Empty text leaves the timestamp
                            // unset.
                            mCalendar.timeInMillis = m_ElementValue.toString().toDouble().toLong() * 1000
                            // The formatter uses the device's default time zone, with a 12-hour
                            // clock and an AM/PM marker.
                            mItem!!.releaseTimestamp = mdfOut.format(mCalendar.time)
                        }
                    } else if (localName.equals("Admin_Release_Timestamp_UTC", ignoreCase = true)) {
                        if (m_ElementValue?.length ?: 0 > 0) {
                            mCalendar.timeInMillis = m_ElementValue.toString().toDouble().toLong() * 1000
                            mItem!!.adminReleaseTimestamp = mdfOut.format(mCalendar.time)
                        }
                    }  else if (localName.equals(StringDecoder.decodeStringSecure("18438"), ignoreCase = true)) {
                        mItem!!.memo = m_ElementValue.toString()
                    } else if (localName.equals("Notes", ignoreCase = true)) {
                        mItem!!.notes = m_ElementValue.toString()
                    } else if (localName.equals(StringDecoder.decodeStringSecure("18439"), ignoreCase = true)) {
                        // The text is kept in mError, which makes run report onError. The history
                        // list is still posted in endDocument.
                        mError = m_ElementValue.toString()
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            // Clearing the name after every end tag makes characters ignore whitespace between
            // sibling elements.
            m_ElementName = null
            m_ElementValue!!.setLength(0)
        }

        /**
         * Parse failures end up in mError unless an error is already set, falling back to the
         * exception's toString when it has no message.
         */
        fun onParse(stream: InputStream) {
            try {
                if (mDepositModel.debugMode) {
                    // The \A delimiter makes Scanner return the whole input as one token, so the
                    // body can be both parsed and logged.
                    val s: java.util.Scanner =
                        java.util.Scanner(
                            stream,
                            StringDecoder.decodeStringSecure("18442")
                        ).useDelimiter("\\A")
                    val t = StringBuilder(if (s.hasNext()) s.next() else "")
                    stream.close()
                    m_XR.parse(InputSource(StringReader(t.toString())))
                    android.util.Log.d("RDCFramework", t.toString())
                } else {
                    m_XR.parse(InputSource(stream))
                }
            } catch (e: java.lang.Exception) {
                val message = e.message
                println(message)
                mError = mError ?: (message ?: e.toString())
            }
        }

        override fun startDocument() {
            m_ElementName = null
            if (m_ElementValue != null) {
                m_ElementValue!!.setLength(0)
            }
        }

        override fun startElement(
            uri: String,
            localName: String,
            qName: String,
            atts: Attributes
        ) {
            // A new item is created only when the current account and its member are non-null.
            // Otherwise mItem keeps its previous value.
            if (localName == StringDecoder.decodeStringSecure("18447")) {
                val account = mDepositModel.currentAccount.value as RDCDepositAccount?
                if (account != null) {
                    val member: String? = account.member
                    if (member != null) {
                        mItem = DepositHistory(member)
                    }
                }
            }
            m_ElementName = localName
            m_ElementValue?.setLength(0)
        }

        /**
         * Namespace awareness matters because the handlers compare localName, which SAX leaves
         * empty when it is off.
         */
        init {
            try {
                mDepositModel = DepositModel.sharedInstance()
                mHistory = ArrayList()
                mError = null

                val spf = SAXParserFactory.newInstance().apply { isNamespaceAware = true }
                val sp = spf.newSAXParser()
                m_XR = sp.xmlReader
                m_XR.setContentHandler(this)
                // External entities resolve to empty content instead of being fetched
                m_XR.setEntityResolver { _, _ -> InputSource(StringReader("")) }

                // The text buffer starts with room for 8192 characters and grows as needed.
                m_ElementValue = StringBuilder(8192)

                mCalendar = Calendar.getInstance(Locale.getDefault())
                // Locale.US keeps the digits and the AM/PM marker fixed whatever the device
                // language.
                mdfOut = SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US)

                heldForReviewDepositCount = 0
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun run() {
        try {
            val Account: RDCDepositAccount? =
                mModel.currentAccount.value as RDCDepositAccount?
            if (Account == null) {
                return
            }

            if (!Account.isValid) {
                if (mCallback != null) {
                    mCallback.onError(java.lang.Exception("Invalid state"))
                }
                return
            }

            // The same boundary goes into the content-type header and the form writer so that the
            // fields can be split apart.
            val boundary: String = MultipartForm.createBoundary()
            val url = String.format(
                StringDecoder.decodeStringSecure("18480"),
                mModel.serverURL,
                mModel.getSetting("RDC_SETTING_URL_HISTORY_QUERY")
            )

            val urlObj = URL(url)
            val connection: URLConnection =
                MultipartForm.createConnection(urlObj)
            connection.setRequestProperty(
                StringDecoder.decodeStringSecure("18481"),
                MultipartForm.getContentType(boundary)
            )

            // The form fields are written in this fixed order, and close() ends the body before
            // the connection is used.
            val os = connection.outputStream
            val form = MultipartForm(os, boundary)

            form.writeField("requestor", Account.requestor)
            form.writeField(
                StringDecoder.decodeStringSecure("18482"),
                Account.session
            )
            form.writeField("timestamp", Account.timestamp.toString())
            form.writeField(
                StringDecoder.decodeStringSecure("18483"),
                Account.routing
            )
            form.writeField("member", Account.member)
            form.writeField(
                StringDecoder.decodeStringSecure("18484"),
                Account.account
            )
            form.writeField("MAC", Account.MAC)
            form.writeField(
                StringDecoder.decodeStringSecure("18485"),
                if (mModel.testMode) "test" else StringDecoder.decodeStringSecure(
                    "18486"
                )
            )
            form.close()

            // connect() does nothing if obtaining the output stream already opened the connection.
            connection.connect()

            val queue = NetworkQueue.sharedInstance()
            // A non-HTTPS connection makes this cast throw, which the catch below reports through
            // onError.
            if (!queue.isCertificatePinValid(connection as HttpsURLConnection)) {
                if (mCallback != null) mCallback.onError(java.lang.Exception(StringDecoder.decodeStringSecure("18487")))
                return
            }

            if (mModel.debugMode) {
                val s = String.format(
                    StringDecoder.decodeStringSecure("18488"),
                    connection.url.toString()
                )
                android.util.Log.d("RDCFramework", s)
            }

            // A fresh parser per response keeps the item list, the count and the error from
            // leaking between runs.
            val parser = HistoryParser()
            parser.onParse(ResourceStreams.getInputStream(connection))
            ResourceStreams.getInputStream(connection).close()

            // The outcome depends only on mError, so a reply with no deposits still counts as
            // success.
            if (mCallback != null) {
                if (parser.mError != null) mCallback.onError(java.lang.Exception(parser.mError))
                else mCallback.onSuccess()
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            if (mCallback != null) {
                mCallback.onError(e)
            }
        } finally {
            // Runs on every path, including the early returns, to balance the increment in init.
            NetworkQueue.sharedInstance().decrementOperationCount()
        }
    }
}
