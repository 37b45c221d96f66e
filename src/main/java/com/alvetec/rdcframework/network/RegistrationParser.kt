/*
 * Parses an XML registration response with SAX and copies the values it finds into the shared
 * DepositModel instance. The constructor builds a namespace-aware reader with this object as its
 * content handler, and onParse feeds it a stream. The reader then calls startElement, characters
 * and endElement in document order: startElement resets model fields for some elements and starts
 * a fresh text buffer, characters fills that buffer, and endElement converts the buffered text by
 * element name. Failures are recorded in mError as "Invalid data", and endDocument broadcasts a
 * completion intent scoped to this app's package.
 */
package com.alvetec.rdcframework.network

import android.content.Context
import android.content.Intent
import android.util.Base64
import app.strings.StringUtil2
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.model.DepositModel.RDCRegistrationStatus
import java.io.InputStream
import java.io.StringReader
import java.nio.charset.StandardCharsets
import java.util.Scanner
import javax.xml.parsers.SAXParser
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.XMLReader
import org.xml.sax.helpers.DefaultHandler

@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class RegistrationParser: DefaultHandler() {

    /**
     * Stays null unless a decoded status element is not "OK", a SystemError element appears, or
     * parsing throws. It is only reset in the constructor, so callers read it after onParse
     * returns.
     */
    var mError: String? = null

    private lateinit var mDepositModel: DepositModel
    private lateinit var m_XR: XMLReader
    private var m_ElementName: String? = null //current element name in which data was found
    private var m_ElementValue: StringBuilder? =
        null // the current element's value (attached between open and close elements)

    init { //constructor
        try {
            mDepositModel = DepositModel.sharedInstance()

            mError = null

            // Namespace awareness is what fills localName in the callbacks, and every element
            // match below uses localName.
            val SAX_PARSER_FACTORY: SAXParserFactory = SAXParserFactory.newInstance().apply { isNamespaceAware = true }
            val sp: SAXParser = SAX_PARSER_FACTORY.newSAXParser()
            m_XR = sp.getXMLReader()
            m_XR.setContentHandler(this)
            // never fetch external entities referenced by the response
            m_XR.setEntityResolver { publicId, systemId -> InputSource(StringReader("")) }

            // 8192 is only the starting capacity; the builder grows for longer text such as Base64
            // content.
            m_ElementValue = StringBuilder(8192) // serves as a cache for data between <element>-</element>
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun startDocument() {
        m_ElementName = null
        if (m_ElementValue != null) {
            m_ElementValue!!.setLength(0)
        }
    }

    /**
     * Runs after a complete parse. Without an application context nothing is sent, and setPackage
     * limits delivery to receivers in this app.
     */
    override fun endDocument() {
        val ctx: Context? = mDepositModel.applicationContext
        if (ctx == null) return

        val intent: Intent =
            Intent("com.alvetec.deposit.RegQueryComplete").setPackage(ctx.getPackageName())
        ctx.sendBroadcast(intent)
    }

    //This is a callback that we receive when we encounter elements in the xml file
    override fun startElement(
        namespaceURI: String, localName: String, qName: String, attributes: Attributes
    ) {
        // Status drops to UNKNOWN at the opening tag, so if the status text later matches none of
        // the known values, UNKNOWN remains.
        if (localName.equals("UserValidation")) {
            synchronized(DepositModel::class.java) {
                mDepositModel.registrationStatus = DepositModel.RDCRegistrationStatus.UNKNOWN
            }
        }

        // Clearing threshold, vision settings and endorsements at this opening tag keeps values
        // from an earlier response from mixing with the entries that endElement adds for its
        // children.
        if (localName.equals(StringUtil2.decodeStringSecure("17238"))) {
            synchronized(DepositModel::class.java) {
                mDepositModel.endorsementThreshold = 0.toShort()
                mDepositModel.visionApiUrl = null
                mDepositModel.visionApiKey = null
                mDepositModel.endorsements = ArrayList()
            }
        }

        if (localName.equals("Endorsements")) {
            // The threshold comes from an attribute, so "250" becomes 250. Text that is not a
            // Short, such as "40000", throws here outside any try, which ends the parse and makes
            // onParse set mError.
            val threshold: String? = attributes.getValue(StringUtil2.decodeStringSecure("17239"))
            if (threshold != null) {
                synchronized(DepositModel::class.java) {
                    mDepositModel.endorsementThreshold = threshold.toShort()
                }
            }
        }

        // Text is kept only from the latest start tag onward, so any parent text that comes before
        // a child element is discarded.
        m_ElementName = localName //store the element name, then read until end of element

        if (m_ElementValue != null) m_ElementValue!!.setLength(0) //clear any leftover values
    }

    override fun characters(ch: CharArray, start: Int, length: Int) {
        if (m_ElementName == null || m_ElementValue == null) return

        // start + length - start equals length, which is the count argument that append expects.
        m_ElementValue!!.append(ch, start, start + length - start)
    }

    // closing tag, store the element's value in the deposit model
    override fun endElement(namespaceURI: String, localName: String, qName: String) {
        // Conversion failures, such as a non-numeric limit, are printed and swallowed, leaving
        // that model field as it was. The buffer is still cleared after the when block.
        try {
            when (localName) {
                "Allow_Deposits_Over_Limit" ->
                    synchronized(DepositModel::class.java) {
                        // The comparison ignores case.
                        mDepositModel.allowDepositsExceedingLimit = m_ElementValue.toString()
                            .equals(StringUtil2.decodeStringSecure("17221"), true)
                    }

                StringUtil2.decodeStringSecure("17219") ->
                    if (m_ElementValue.toString() != "OK") mError = "Invalid data"

                "Enable_Memo" ->
                    synchronized(DepositModel::class.java) {
                        mDepositModel.enableMemo =
                            m_ElementValue.toString()
                                .equals(StringUtil2.decodeStringSecure("17227"), true)
                    }

                StringUtil2.decodeStringSecure("17226") ->
                    synchronized(DepositModel::class.java) {
                        // For example, "2500.00" gives 2500.0.
                        mDepositModel.depositLimit = m_ElementValue.toString().toDouble()
                    }

                "SubmittedDeposits" ->
                    synchronized(DepositModel::class.java) {
                        // The count goes through postValue rather than a direct assignment; "3"
                        // posts 3.
                        mDepositModel.heldForReviewDepositCount
                            .postValue(m_ElementValue.toString().toInt())
                    }

                StringUtil2.decodeStringSecure("17223") ->
                    synchronized(DepositModel::class.java) {
                        // The checks run in order. For example, "User Not Registered" sets
                        // UNREGISTERED, while unmatched text leaves the status as it was set
                        // earlier.
                        if (m_ElementValue.toString() == "OK") mDepositModel.registrationStatus =
                            RDCRegistrationStatus.REGISTERED
                        else if (m_ElementValue.toString().equals(StringUtil2.decodeStringSecure("17224")))
                            mDepositModel.registrationStatus = RDCRegistrationStatus.PENDING
                        else if (m_ElementValue.toString()
                                .equals("User Not Registered")
                        ) mDepositModel.registrationStatus = RDCRegistrationStatus.UNREGISTERED
                        else if (m_ElementValue.toString().equals(StringUtil2.decodeStringSecure("17225")))
                            mDepositModel.registrationStatus = RDCRegistrationStatus.DISABLED
                    }

                "SystemError" ->
                    mError = "Invalid data"

                StringUtil2.decodeStringSecure("17220") ->
                    synchronized(DepositModel::class.java) {
                        // Each occurrence is appended, duplicates included, to the list emptied at
                        // the matching opening tag.
                        mDepositModel.endorsements.add(
                            m_ElementValue.toString()
                        )
                    }

                StringUtil2.decodeStringSecure("17228") ->
                    synchronized(DepositModel::class.java) {
                        mDepositModel.visionApiUrl = m_ElementValue.toString()
                    }

                "API_Key" ->
                    synchronized(DepositModel::class.java) {
                        mDepositModel.visionApiKey = m_ElementValue.toString()
                    }

                "DeniedContents" ->
                    synchronized(DepositModel::class.java) {
                        // DeniedContents, PendingContents and the decoded element below all write
                        // the same htmlContent, so whichever closes last wins. Decoded bytes are
                        // read as UTF-8.
                        val b64 = m_ElementValue.toString()
                        val content = Base64.decode(b64, Base64.NO_WRAP)
                        mDepositModel.htmlContent = content.toString(StandardCharsets.UTF_8)
                    }

                "PendingContents" ->
                    synchronized(DepositModel::class.java) {
                        val b64 = m_ElementValue.toString()
                        val content = Base64.decode(b64, Base64.NO_WRAP)
                        mDepositModel.htmlContent = content.toString(StandardCharsets.UTF_8)
                    }

                StringUtil2.decodeStringSecure("17229") ->
                    synchronized(DepositModel::class.java) {
                        val b64 = m_ElementValue.toString()
                        val content = Base64.decode(b64, Base64.DEFAULT)
                        mDepositModel.htmlContent = content.toString(StandardCharsets.UTF_8)
                    }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        m_ElementName = null
        if (m_ElementValue != null) // clear any stored data for this element
            m_ElementValue!!.setLength(0)
    }

    fun onParse(src: InputStream) {
        try {
            if (mDepositModel.debugMode) {
                // In debug mode the stream is read as the first token under a decoded delimiter,
                // so the same text can be both parsed and logged. An empty stream falls back to a
                // decoded default string.
                val buildString: Scanner  = Scanner(src, "UTF-8").useDelimiter(StringUtil2.decodeStringSecure("17234"))
                val responseString = if (buildString.hasNext()) buildString.next() else StringUtil2.decodeStringSecure ("17235")
                src.close()
                m_XR.parse(InputSource(StringReader(responseString)))
                android.util.Log.d("RDCFramework", responseString)
            } else {
                m_XR.parse(InputSource(src))
            }
        } catch (e: java.lang.Exception) {
            // Any parse or I/O failure marks the response invalid, including a
            // NumberFormatException thrown from startElement.
            mError = "Invalid data"
            e.printStackTrace()
        }
    }
}
