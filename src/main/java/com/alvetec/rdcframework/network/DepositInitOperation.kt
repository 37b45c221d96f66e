/*
 * Runs one deposit-initialization request: it checks the shared DepositModel's account and
 * registration state, posts the account fields and deposit id as a multipart form, verifies the
 * certificate pin, then feeds the XML reply to the inner SAX handler. While parsing, the handler
 * records the deposit id, per-item maps and validation failures. After the model is updated, its
 * sync step compares those remote items with the local ones and queues item update or delete
 * operations on NetworkQueue. Construction raises NetworkQueue's operation count and run's finally
 * block lowers it, so the count stays raised until run finishes, whichever path it takes.
 */
package com.alvetec.rdcframework.network

import android.content.res.Configuration
import android.util.Log
import app.asset.ResourceStreams
import app.strings.StringDecoder
import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.model.Deposit
import com.alvetec.rdcframework.model.DepositItem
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

/**
 * DepositInitOperation
 *
 * Custom operation class used to perform the deposit_init request
 * and to parse the response.
 *
 */
class DepositInitOperation
/**
 * DepositInitOperation
 *
 * Initialize this operation
 *
 */
(private val mDeposit: Deposit?,
 private val mCallback: NetworkQueue.NetworkQueueCallback?) : Runnable {

    // Shared model; supplies the account, settings and flags, and receives the updated deposit
    // after parsing.
    private val mModel: DepositModel = DepositModel.sharedInstance()

    // Paired with the decrement in run's finally block; an instance that is built but never run
    // leaves the count raised.
    init {
        // register with the queue's pending operation count
        NetworkQueue.sharedInstance().incrementOperationCount()
    }

    /**
     * run
     *
     * Custom operation to call deposit_init
     */
    override
    // Every exit, including the early returns and caught exceptions, passes through finally, so
    // the count is released once per run. A missing deposit or account returns with no callback at
    // all. Bad registration state, interruption, a pin mismatch and a parser error each reach
    // onError.
    fun run() {
        try {
            // A null current value casts to null; a value of another type throws
            // ClassCastException, which the catch block passes to onError.
            val account = mModel.currentAccount.value as RDCDepositAccount?

            if (mDeposit === null || account === null) {
                return
            }

            // Only a REGISTERED model with a valid account may go on to the network call.
            if (mModel.registrationStatus != DepositModel.RDCRegistrationStatus.REGISTERED || !account.isValid) {
                mCallback?.onError(Exception("Invalid state"))
                return
            }

            // Thread.interrupted clears the interrupt flag, so the interruption is consumed here
            // and reported before any network work starts.
            if (Thread.interrupted()) {
                mCallback?.onError(Exception("Thread interrupted"))
                return
            }

            // perform the network call
            val boundary = MultipartForm.createBoundary()
            // The request URL comes from formatting the server URL and the deposit-init setting
            // into a format pattern.
            val urlString = java.lang.String.format(
                StringDecoder.decodeStringSecure("16696"),
                mModel.serverURL,
                mModel.getSetting("RDC_SETTING_URL_DEPOSIT_INIT"))

            val urlConnection = MultipartForm.createConnection(URL(urlString))
            urlConnection.setRequestProperty(StringDecoder.decodeStringSecure("16697"), MultipartForm.getContentType(boundary))

            // Fields go into the connection's output stream in this order, and the form is flushed
            // and closed before the response is requested.
            val form = MultipartForm(urlConnection.outputStream, boundary)
            form.writeField("requestor", account.requestor)
            form.writeField(StringDecoder.decodeStringSecure("16698"), account.session)
            form.writeField("timestamp", "" + account.timestamp)
            form.writeField(StringDecoder.decodeStringSecure("16699"), account.routing)
            form.writeField("member", account.member)
            form.writeField(StringDecoder.decodeStringSecure("16700"), account.account)
            form.writeField("MAC", account.MAC)
            form.writeField(StringDecoder.decodeStringSecure("16701"),
                if (mModel.testMode)
                    "test"
                else
                    StringDecoder.decodeStringSecure("16702")
            )
            // The value depends on screen size: layouts masked below SCREENLAYOUT_SIZE_LARGE
            // (undefined, small or normal) send one value, and large or extra-large screens send
            // 5. The !! on applicationContext throws if the model has none, and the catch block
            // reports that.
            form.writeField("source",
                if (mModel.applicationContext!!.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK < Configuration.SCREENLAYOUT_SIZE_LARGE)
                    StringDecoder.decodeStringSecure("16703")
                else
                    "5"
            )
            // Locale.US keeps the id in ASCII digits whatever the device locale is.
            form.writeField(StringDecoder.decodeStringSecure("16704"), String.format(Locale.US, "%d", mDeposit.deposit!!.depositId))

            form.flush()
            form.close()

            urlConnection.connect()

            // check the pinned certificate
            if (!NetworkQueue.sharedInstance().isCertificatePinValid(urlConnection as HttpsURLConnection)) {
                // A non-HTTPS connection fails the cast above with ClassCastException and reaches
                // the catch block, not this branch.
                mCallback?.onError(Exception("Certificate pinning error"))
                return
            }

            // open the response stream
            val urlInputStream = ResourceStreams.getInputStream(urlConnection)

            // parse the returned XML response
            if (mModel.debugMode) {
                Log.d("RDCFramework", String.format(StringDecoder.decodeStringSecure("16707"), urlConnection.url.toString()))
            }

            // The parser keeps its results in fields that are read after parsing, so each response
            // gets a new parser.
            val parser = DepositInitParser()
            parser.onParse(urlInputStream)

            // close streams
            ResourceStreams.getInputStream(urlConnection).close()

            // update the deposit

            mModel.updateDeposit(mDeposit)

            // synchronize remote item status
            parser.sync()

            // An error recorded by the parser is reported only after updateDeposit and sync have
            // already run.
            if (parser.error !== null) {
                mCallback!!.onError(Exception(parser.error))
            } else {
                mCallback?.onSuccess()
            }

        } catch (e: Exception) {
            e.printStackTrace()

            // Cast failures, !! null checks, I/O errors and exceptions from sync all end up here.
            mCallback?.onError(e)

        } finally {
            NetworkQueue.sharedInstance().decrementOperationCount()
        }
    }

    /**
     * DepositInitParser
     *
     * Parse and update the newly created deposit
     */
    inner class DepositInitParser
    /**
     * DepositInitParser
     *
     * Initialize the parser
     */
    constructor() : DefaultHandler() {
        // Wired to this handler in init. If setup failed, the property stays uninitialized, and
        // onParse's catch turns the resulting exception into an error.
        private lateinit var m_XR: XMLReader

        // Local name of the open element, or null between elements; text is kept only while it is
        // set.
        private var m_ElementName: String? = null
        // Cleared at each element start and end, so text from neighbouring elements never mixes.
        private var m_ElementValue: StringBuilder? = null
        // Set to SystemError by a failed validation element or a parse exception; null means the
        // reply was accepted.
        var error: String? = null
        // One map per completed Item element, holding its values as raw strings.
        private val items = ArrayList<HashMap<String, String>>()
        // Replaced at each Item start but not reset when an Item ends.
        private var item: HashMap<String, String>? = null

        init {
            try {
                // Namespace awareness is set because endElement switches on localName, which SAX
                // fills in only for namespace-aware parsers.
                val parser = SAXParserFactory.newInstance().apply { isNamespaceAware = true }
                val sp = parser.newSAXParser()
                m_XR = sp.xmlReader
                m_XR.contentHandler = this
                m_ElementValue = StringBuilder(2048)
                error = null

            } catch (e: Exception) {
                // A failure here is only printed; it surfaces when onParse uses the reader.
                e.printStackTrace()
            }

        }

        /**
         * characters
         *
         * Captures values for given elements
         *
         * @param ch     character data
         * @param start  position within character array
         * @param length of string
         */
        override
        // SAX may deliver one element's text in several chunks, so each chunk is appended; text
        // outside an open element is dropped.
        fun characters(ch: CharArray, start: Int, length: Int) {
            if (m_ElementName != null) {
                m_ElementValue?.append(ch, start, length + start - start)
            }
        }

        /**
         * endDocument
         *
         *
         * Nothing to do at the end of the document
         *
         * @throws SAXException SAX exception.
         */
        override
        fun endDocument() {

        }

        /**
         * endElement
         *
         * Updates model when specified elements are parsed
         *
         * @param uri       of element
         * @param localName of element
         * @param qName     of element
         * @throws SAXException SAX exception.
         */
        override
        // Runs once an element's text is complete. Deposit_ID sets the id and marks the deposit
        // initialized, which sync requires; Item stores the current map; the other cases copy text
        // into it. A non-numeric Deposit_ID throws NumberFormatException, which is printed and
        // swallowed, leaving the deposit uninitialized.
        fun endElement(uri: String, localName: String, qName: String) {
            try {
                when (localName) {
                    "Deposit_ID" -> if (mDeposit !== null) {
                        mDeposit.setDepositId(("" + m_ElementValue).toLong())
                        mDeposit.isInitialized = true
                    }
                    "Item_ID" -> item?.put("itemId", "" + m_ElementValue)
                    "Item" -> if (item !== null) {
                        items.add(item!!)
                    }
                    "hasBackImage" -> item?.put("hasBackImage", "" + m_ElementValue)
                    StringDecoder.decodeStringSecure("17793") -> item?.put(StringDecoder.decodeStringSecure("17793"), "" + m_ElementValue)
                    "Amount" -> item?.put("amount", "" + m_ElementValue)
                }

                // A validation element must hold exactly OK. For example, an InputValidation value
                // of FAIL sets error, and later OK values do not clear it.
                if ((localName == "LoginValidation" || localName == "InputValidation") && "" + m_ElementValue != "OK") {
                    error = "SystemError"
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Done outside the try, so a failed case cannot leak its text into the next element.
            m_ElementName = null
            m_ElementValue?.setLength(0)
        }

        /**
         * onParse
         *
         * Parses XML stream
         *
         * @param stream with XML
         */
        fun onParse(stream: InputStream) {
            // Malformed XML, I/O failures and an uninitialized reader are all caught and recorded
            // as SystemError instead of being thrown to run.
            try {
                if (mModel.debugMode) {
                    // for debugging, first convert stream to string
                    val s = Scanner(stream, "UTF-8").useDelimiter(StringDecoder.decodeStringSecure("17797"))
                    // In debug mode the whole body is read into memory first so it can be both
                    // parsed and logged; an empty body uses a decoded default instead.
                    val responseData = StringBuilder(if (s.hasNext()) s.next() else StringDecoder.decodeStringSecure("17798"))

                    stream.close()
                    m_XR.parse(InputSource(StringReader(responseData.toString())))

                    // Logged after parsing, so a parse exception skips this log.
                    Log.d("RDCFramework", responseData.toString())

                } else {
                    // Outside debug mode the network stream is parsed directly, without buffering.
                    m_XR.parse(InputSource(stream))
                }

            } catch (e: Exception) {
                e.printStackTrace()
                error = "SystemError"
            }

        }

        /**
         * startDocument
         *
         *
         * Reset for new document
         *
         * @throws SAXException SAX exception.
         */
        override
        // Resets only per-element state; items and error are kept.
        fun startDocument() {
            m_ElementName = null
            m_ElementValue?.setLength(0)
        }

        /**
         * startElement
         *
         * Captures string buffer of elements to be parsed
         *
         * @param namespaceURI of element
         * @param localName    of element
         * @param qName        of element
         * @param atts         of element
         * @throws SAXException SAX exception.
         */
        override
        // Each start names the open element and clears the buffer; an Item start also begins a new
        // map.
        fun startElement(namespaceURI: String, localName: String, qName: String, atts: Attributes) {
            m_ElementName = localName
            m_ElementValue?.setLength(0)

            if (localName == "Item") {
                item = HashMap()
            }
        }

        /**
         * sync
         *
         * Synchronize local deposit items with items reported by remote service
         */
        fun sync() {

            // Read again from the model because sync runs after updateDeposit.
            val account = mModel.currentAccount.value as RDCDepositAccount?

            // nothing to sync without a deposit, an account or an initialized deposit
            if (mDeposit == null
                || account == null
                || !mDeposit.isInitialized) {
                return
            }

            // if no items reported and only a single item in deposit
            // just push image/amount data to the remote service
            if (items.size == 0
                && mDeposit.items!!.size == 1) {

                // A missing items list throws at the !! above; sync runs inside run's try, so that
                // reaches onError. The single item is pushed only if it has an image or an amount
                // above zero.
                val item = mDeposit.items!![0]
                if (item.isFrontImagePresent || item.isBackImagePresent || item.amount > 0) {
                    if (mModel.debugMode) {
                        Log.d("RDCFramework", String.format(StringDecoder.decodeStringSecure("17802"), item.toString()))
                    }

                    // The callback is null, so the result of the queued update is not reported
                    // here.
                    NetworkQueue.sharedInstance().sendDepositItemUpdate(mDeposit, item, DepositItemUpdateOperation.RDCDepositItemUpdateOperationType.ALL, null)
                }

                return
            }

            // if remote and local don't match just push local items
            // and delete remote items missing locally
            if (mDeposit.items != null
                && mDeposit.items!!.size != items.size
                && mDeposit.items!!.size != items.size + 1) {

                // This branch runs unless the local count equals the remote count or exceeds it by
                // exactly one. For example, 3 local and 1 remote items take it, while 3 and 2 do
                // not.
                for (localItem in mDeposit.items!!) {
                    // Items with no image and no positive amount are skipped.
                    if (!localItem.isFrontImagePresent && !localItem.isBackImagePresent && !(localItem.amount > 0)) {
                        continue
                    }

                    if (mModel.debugMode) {
                        Log.d("RDCFramework", String.format(StringDecoder.decodeStringSecure("17803"), localItem.toString()))
                    }

                    NetworkQueue.sharedInstance().sendDepositItemUpdate(mDeposit, localItem, DepositItemUpdateOperation.RDCDepositItemUpdateOperationType.ALL, null)
                }

                for (remoteItem in items) {
                    // A missing itemId is treated as 0; a non-numeric one throws
                    // NumberFormatException.
                    val itemId = if (remoteItem["itemId"] != null) java.lang.Long.parseLong(remoteItem["itemId"]) else 0L

                    if (mDeposit.getItemWithItemId(itemId) == null) {
                        if (mModel.debugMode) {
                            Log.d("RDCFramework", String.format("DepositInitOperation sync:remote delete %d", itemId))
                        }

                        // The delete carries a placeholder item with only the member and the id,
                        // and zero values for the rest.
                        NetworkQueue.sharedInstance().sendDepositItemDelete(mDeposit, DepositItem(account.member, itemId, 0.0, 0.0), null)
                    }
                }

                return
            }

            // Remote items with no local match are skipped in this loop.
            for (remoteItem in items) {
                val itemId = if (remoteItem["itemId"] != null) java.lang.Long.parseLong(remoteItem["itemId"]) else 0L
                val localItem = mDeposit.getItemWithItemId(itemId) ?: continue

                // An item whose update is already running is skipped, so no second update is
                // queued for it.
                if (NetworkQueue.sharedInstance().isItemUpdateRunning(localItem)) {
                    if (mModel.debugMode) {
                        Log.d("RDCFramework", String.format(StringDecoder.decodeStringSecure("17804"), localItem.toString()))
                    }

                    continue
                }

                val remoteAmount = java.lang.Double.parseDouble(remoteItem["amount"] ?: StringDecoder.decodeStringSecure("17805"))
                // hasRemoteImages is true unless hasFrontImage is present and equal to 0; for
                // example, a missing flag or a value of 1 both count as a remote image. The next
                // pair follows the same rule for another key.
                val containsRemoteImages = remoteItem["hasFrontImage"] != null && Integer.parseInt(remoteItem["hasFrontImage"]) == 0
                val hasRemoteImages = !containsRemoteImages
                val includesRemoteImages = remoteItem[StringDecoder.decodeStringSecure("17806")] != null && Integer.parseInt(remoteItem[StringDecoder.decodeStringSecure("17806")]) == 0
                val isRemoteImages = !includesRemoteImages

                if (mModel.debugMode) {
                    Log.d("RDCFramework", String.format("DepositInitOperation sync:remoteItem itemId=%d amount=%.2f front=%s back=%s",
                        itemId,
                        remoteAmount,
                        if (hasRemoteImages) "YES" else StringDecoder.decodeStringSecure("17807"),
                        if (isRemoteImages) "YES" else StringDecoder.decodeStringSecure("17807")
                    ))
                }

                // matching items need no update
                if (localItem.amount == remoteAmount
                    && (!localItem.isFrontImagePresent || hasRemoteImages)
                    && (!localItem.isBackImagePresent || isRemoteImages)) {
                    // Amounts must be exactly equal, and every image present locally must be
                    // reported remotely. For example, local 12.5 with a front image against remote
                    // 12.5 with front flag 0 does not match, so it is pushed.
                    continue
                }

                if (mModel.debugMode) {
                    Log.d("RDCFramework", String.format(StringDecoder.decodeStringSecure("17808"), localItem.toString()))
                }

                NetworkQueue.sharedInstance().sendDepositItemUpdate(mDeposit, localItem, DepositItemUpdateOperation.RDCDepositItemUpdateOperationType.ALL, null)

                // Returning after the first mismatch means this loop queues at most one update per
                // sync.
                return
            }
        }
    }
}
