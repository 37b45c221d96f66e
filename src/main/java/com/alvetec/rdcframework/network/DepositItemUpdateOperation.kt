package com.alvetec.rdcframework.network

import android.util.Log
import app.asset.ResourceStreams
import com.alvetec.rdcframework.model.Deposit
import com.alvetec.rdcframework.model.DepositItem
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.model.ResultsConverters
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.Locale
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.XMLReader
import org.xml.sax.helpers.DefaultHandler

typealias DepositItemUpdateOperationType = DepositItemUpdateOperation.RDCDepositItemUpdateOperationType

/**
 * Posts one deposit item to the path set as RDC_SETTING_URL_DEPOSIT_ITEM_UPDATE, as a MultipartForm
 * with the account's fields and the item's amount and/or the stored images of one or both sides,
 * then records the answer on the item: the recognised amount, the MICR fields and the result key of
 * each failed check, as the new results of the side the update concerns (the amount is on the front).
 */
class DepositItemUpdateOperation(
    private val mDeposit: Deposit,
    private val mItem: DepositItem,
    private val mUpdateType: RDCDepositItemUpdateOperationType,
    private val mUuid: UUID,
    private val mCallback: NetworkQueue.NetworkQueueCallback?
) : Runnable {

    enum class RDCDepositItemUpdateOperationType {
        FRONTIMAGEONLY, BACKIMAGEONLY, AMOUNTONLY, ALL
    }

    private val mModel: DepositModel = DepositModel.sharedInstance()
    private val sendsFront = mUpdateType == RDCDepositItemUpdateOperationType.FRONTIMAGEONLY || mUpdateType == RDCDepositItemUpdateOperationType.ALL
    private val sendsBack = mUpdateType == RDCDepositItemUpdateOperationType.BACKIMAGEONLY || mUpdateType == RDCDepositItemUpdateOperationType.ALL
    private val recordsFront = mUpdateType != RDCDepositItemUpdateOperationType.BACKIMAGEONLY

    init {
        // Lowered again in run()'s finally, like the other operations.
        NetworkQueue.sharedInstance().incrementOperationCount()
    }

    override fun run() {
        try {
            val account = mModel.currentAccount.value
            if (account == null || mModel.registrationStatus != DepositModel.RDCRegistrationStatus.REGISTERED || !account.isValid) {
                mCallback?.onError(Exception("Invalid state"))
                return
            }

            val boundary = MultipartForm.createBoundary()
            val url = URL(String.format("%s/%s", mModel.serverURL, mModel.getSetting("RDC_SETTING_URL_DEPOSIT_ITEM_UPDATE")))
            val connection = MultipartForm.createConnection(url)
            connection.setRequestProperty("Content-Type", MultipartForm.getContentType(boundary))

            connection.connect()

            if (!NetworkQueue.sharedInstance().isCertificatePinValid(connection as HttpsURLConnection)) {
                mCallback?.onError(Exception("Certificate pinning error"))
                return
            }

            val form = MultipartForm(connection.outputStream, boundary)
            form.writeField("requestor", account.requestor)
            form.writeField("session", account.session)
            form.writeField("timestamp", account.timestamp.toString())
            form.writeField("routing", account.routing)
            form.writeField("member", account.member)
            form.writeField("account", account.account)
            form.writeField("MAC", account.MAC)
            form.writeField("mode", if (mModel.testMode) "test" else "prod")
            form.writeField("deposit_id", String.format(Locale.US, "%d", mDeposit.deposit!!.depositId))
            form.writeField("item_id", String.format(Locale.US, "%d", mItem.itemId))
            if (mUpdateType == RDCDepositItemUpdateOperationType.AMOUNTONLY || mUpdateType == RDCDepositItemUpdateOperationType.ALL) {
                form.writeField("amount", String.format(Locale.US, "%.2f", mItem.amount))
            }
            if (sendsFront) {
                writeImage(form, "imageFront", DepositItem.RDCImageType.FRONTBW)
                writeImage(form, "imageFrontColor", DepositItem.RDCImageType.FRONTCOLOR)
            }
            if (sendsBack) {
                writeImage(form, "imageBack", DepositItem.RDCImageType.BACKBW)
                writeImage(form, "imageBackColor", DepositItem.RDCImageType.BACKCOLOR)
            }
            form.close()

            if (mModel.debugMode) {
                Log.d("RDCFramework", String.format("DepositItemUpdateOperation %s %s", mUpdateType, connection.url))
            }
            val parser = DepositItemUpdateParser()
            ResourceStreams.getInputStream(connection).use { parser.onParse(it) }
            mModel.updateDepositItem(mItem, mUpdateType)

            val error = parser.error
            if (error != null) {
                mCallback?.onError(Exception(error))
            } else {
                mCallback?.onSuccess()
            }
        } catch (e: Exception) {
            if (e is IOException) {
                // As NetworkQueue does when the implicit deposit init fails.
                if (recordsFront) mItem.addResultFront("ConnectionError")
                if (sendsBack) mItem.addResultBack("ConnectionError")
                mModel.updateDepositItem(mItem, mUpdateType)
            }
            e.printStackTrace()
            mCallback?.onError(e)
        } finally {
            NetworkQueue.sharedInstance().removeItemUpdate(mUuid)
            NetworkQueue.sharedInstance().decrementOperationCount()
        }
    }

    private fun writeImage(form: MultipartForm, name: String, type: DepositItem.RDCImageType) {
        val data = mModel.getImageSync(mItem, type) ?: return
        val png = type == DepositItem.RDCImageType.FRONTBW || type == DepositItem.RDCImageType.BACKBW
        form.writeFile(name, if (png) "image/png" else "image/jpeg", if (png) "$name.png" else "$name.jpg", data)
    }

    /**
     * Reads the update answer. An element named after a check (a key of ResultsConverters'
     * tables) whose text is not OK, Passed or Not Tested is a failed check of the sides concerned;
     * SystemError, LoginValidation, PreProcessing and InputValidation carry an error.
     */
    inner class DepositItemUpdateParser : DefaultHandler() {
        private val m_XR: XMLReader = SAXParserFactory.newInstance().apply { isNamespaceAware = true }.newSAXParser().xmlReader
        private val m_ElementValue = StringBuilder()
        var error: String? = null

        init {
            m_XR.contentHandler = this
        }

        override fun startDocument() {
            if (recordsFront) mItem.clearResultsFront()
            if (sendsBack) mItem.clearResultsBack()
        }

        override fun startElement(namespaceURI: String, localName: String, qName: String, atts: Attributes) {
            m_ElementValue.setLength(0)
        }

        override fun characters(ch: CharArray, start: Int, length: Int) {
            m_ElementValue.append(ch, start, length)
        }

        override fun endElement(namespaceURI: String, localName: String, qName: String) {
            val value = m_ElementValue.toString().trim()
            m_ElementValue.setLength(0)
            when (localName) {
                "AmountCAR" -> mItem.amountCAR = value.toDoubleOrNull() ?: 0.0
                "MICRAuxOnUs" -> mItem.micrAuxOnUs = value
                "MICRRouting" -> mItem.micrRouting = value
                "MICRField4" -> mItem.micrField4 = value
                "MICRAccount" -> mItem.micrAccount = value
                "MICRTrancode" -> mItem.micrTrancode = value
                "SystemError", "LoginValidation", "PreProcessing", "InputValidation" -> if (value != "OK") error = value
                else -> if (value != "OK" && value != "Passed" && value != "Not Tested") {
                    if (recordsFront && ResultsConverters.dictErrorsFront.containsKey(localName)) mItem.addResultFront(localName)
                    if (sendsBack && ResultsConverters.dictErrorsBack.containsKey(localName)) mItem.addResultBack(localName)
                }
            }
        }

        fun onParse(stream: InputStream) {
            m_XR.parse(InputSource(stream))
        }
    }
}
