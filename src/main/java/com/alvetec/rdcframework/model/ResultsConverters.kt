/*
 * Turns error keys reported for the front or back image of a deposit item into display text from
 * Android string resources, and converts string lists for Room storage. Each lookup picks one of
 * two key-to-resource-name maps by side, resolves that name to a resource id at runtime, and
 * fetches the text. Message texts then pass through placeholder substitution, which reads the
 * item's amount or the shared DepositModel's endorsement list. The title, body and HTML variants
 * split the same resource text around a separator. Both maps are built once, when the object is
 * first used.
 */
package com.alvetec.rdcframework.model

import android.content.Context
import android.text.TextUtils
import androidx.room.TypeConverter
import app.strings.StringUtil2.decodeStringSecure
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.views.UISchema

object ResultsConverters {

    /**
     * At most one kind of placeholder is handled per call: if the amount token is present, the
     * endorsement branch is skipped even when its token also appears. The replace call swaps every
     * occurrence of the matched token.
     */
    private fun updateErrorStringWithSubstitions(context: Context, item: DepositItem, errorString: String): String {
        var resultString = errorString
        val dm = DepositModel.sharedInstance()

        if (errorString.contains("{AMOUNTCAR}")) {
            val amount = UISchema.sharedInstance().currencyFormatter.format(item.amount)
            resultString = resultString.replace("{AMOUNTCAR}", amount)
        } else if (errorString.contains(decodeStringSecure("17432"))) {
            // Uses the first endorsement on the shared model when there is one, otherwise the
            // default instruction resource, and wraps it in em tags so the HTML output emphasises
            // it.
            val endorsement = String.format("<em>%s</em>", if (dm.endorsements.size > 0)
            {dm.endorsements[0]}
            else
                {context.resources.getString(R.string.rdc_endorsement_instruction_default)})

            resultString = resultString.replace(decodeStringSecure("17433"), endorsement)
        }

        return resultString
    }


    @TypeConverter
    fun fromArrayList(list: ArrayList<String>): String {

        // Pairs with fromString: the join delimiter and the split pattern there must match for a
        // list to survive a round trip through the database.
        return TextUtils.join(decodeStringSecure("17434"), list)
    }

    @TypeConverter
    fun fromString(string: String?): ArrayList<String> {
        val myList = ArrayList<String>()
        // A null or empty column yields an empty list. An empty list joins to an empty string and
        // reads back as empty, but a list holding one empty string also reads back as empty.
        if(string?.isNotEmpty() == true) {
            myList.addAll(string.split(Regex(decodeStringSecure("17435"))))
        }
        return myList
    }

    // Maps front-side error keys to string resource names
    val dictErrorsFront = HashMap<String, String>().apply {

        // Most entries map a key to a resource with the same name, so the key itself is looked up
        // as a string resource.
        put("OutOfMemory", "OutOfMemory")
        decodeStringSecure("17415").let {
            put(it, it)
        }
        put("ConnectionError", "ConnectionError")
        decodeStringSecure("17416").let {
                put(it, it)
        }
        put("FoldedCorners", "FoldedCorners")
        decodeStringSecure("17417").let {
                put(it, it)
        }
        put("TooLight", "TooLight")
        decodeStringSecure("17418").let {
                put(it, it)
        }
        put("AboveMaxSize", "AboveMaxSize")
        decodeStringSecure("17419").let {
                put(it, it)
        }
        put("OversizedImage", "OversizedImage")
        decodeStringSecure("17420").let {
                put(it, it)
        }
        put("CropError", "CropError")
        decodeStringSecure("17421").let {
                put(it, it)
        }
        // MICRLocate resolves to a different resource name here than in the back map, so the same
        // key gives side-specific text.
        put("MICRLocate", decodeStringSecure("17422"))
        put("DupSuspectUsability", "DupSuspectUsability")
        decodeStringSecure("17423").let {
                put(it, it)
        }
        put("SignatureUsability", "SignatureUsability")
        decodeStringSecure("17424").let {
                put(it, it)
        }
        put("PayorUsability", "PayorUsability")
        decodeStringSecure("17425").let {
                put(it, it)
        }
        put("CARUsability", "CARUsability")
    }

    // Maps back-side error keys to string resource names
    val dictErrorsBack = HashMap<String, String>().apply{

        put("OutOfMemory", "OutOfMemory")
        decodeStringSecure("17415").let {
                put(it, it)
        }
        put("ConnectionError", "ConnectionError")
        // The back map's only entry whose decoded key points to a fixed resource name,
        // KeyValidation.
        put(decodeStringSecure("17426"), "KeyValidation")
        decodeStringSecure("17416").let {
                put(it, it)
        }
        put("FoldedCorners", "FoldedCorners")
        decodeStringSecure("17417").let {
                put(it, it)
        }
        put("TooLight", "TooLight")
        decodeStringSecure("17418").let {
                put(it, it)
        }
        put("AboveMaxSize", "AboveMaxSize")
        decodeStringSecure("17419").let {
                put(it, it)
        }
        put("OversizedImage", "OversizedImage")
        decodeStringSecure("17420").let {
                put(it, it)
        }
        put("CropError", "CropError")
        decodeStringSecure("17421").let {
                put(it, it)
        }
        // The last four back entries map plain keys to decoded resource names rather than to
        // themselves.
        put("MICRLocate", decodeStringSecure("17427"))
        put("RearEndorsement", decodeStringSecure("17428"))
        put("OutOfScale", decodeStringSecure("17429"))
        put("EndorsementUsability", decodeStringSecure("17430"))
    }

    /**
     * Classifies by suffix alone: "PayorUsability" is a warning, "CropError" is not.
     */
    fun isWarning(errorStringKey: String) : Boolean {

        return errorStringKey.endsWith("Usability")
    }

    fun getErrorString(context: Context, item: DepositItem, isFront: Boolean, errorKey: String): String {
        var errorString = ""
        val packageName = context!!.packageName
        val directory = if (isFront) dictErrorsFront else dictErrorsBack
        // Keys missing from the chosen map fall back to a decoded default name. getIdentifier
        // returns 0 when no resource matches, so the result stays empty.
        var errorID = context.resources.getIdentifier(directory[errorKey] ?: decodeStringSecure("17444"), "string", packageName)
        if (errorID > 0) {
            errorString = context.resources.getString(errorID)
            errorString = updateErrorStringWithSubstitions(context, item, errorString)
        }

        return errorString
    }

    fun getErrorStringBody(context: Context, item: DepositItem, isFront: Boolean, errorKey: String): String {
        var errorString = ""
        val packageName = context!!.packageName
        val directory = if (isFront) dictErrorsFront else dictErrorsBack

        val errorID = context.resources.getIdentifier(directory[errorKey] ?:decodeStringSecure("17448"), "string", packageName)
        if (errorID > 0) {
            errorString = context.resources.getString(errorID)
            errorString = updateErrorStringWithSubstitions(context, item, errorString)

            // Without the separator, the whole substituted text is wrapped in a paragraph below.
            // With it, only the segment after the first separator (index 1 of the split) is
            // returned.
            if (errorString.contains(decodeStringSecure("17450")))
            {
                // The second part is returned without the paragraph wrapper
                return String.format("%s", errorString.split(Regex(decodeStringSecure("17450"))).dropLastWhile { it.isEmpty() }.toTypedArray()[1])
            }
        }
        else
        {
            // A missing resource still yields text: a decoded fallback, wrapped in the same
            // paragraph tags.
            errorString = decodeStringSecure("17451")
        }
        errorString = String.format("<p>%s</p>",errorString)
        return errorString
    }

    fun getErrorTitle(context: Context, isFront: Boolean, key: String): String {
        var errorString = ""
        val packageName = context!!.packageName
        val directory = if (isFront) dictErrorsFront else dictErrorsBack
        // Unknown keys fall back to the resource named SystemError.
        val errorID = context.resources.getIdentifier(directory[key] ?:"SystemError", decodeStringSecure("17454"), packageName)
        if (errorID > 0) {
            errorString = context.resources.getString(errorID)
            if (errorString.contains(decodeStringSecure("17455"))) {
                // Keeps only the part before the first " - ", so "Too Dark - Move to light"
                // becomes "Too Dark". The cut point comes from indexOf on " - ", so the text must
                // contain it.
                errorString = errorString.substring(0, errorString.indexOf(" - "))
            }
        }

        return errorString
    }

    fun getErrorHtmlString(context: Context, item: DepositItem, isFront: Boolean, key: String): String {
        var errorString = ""
        val packageName = context!!.packageName
        val directory = if (isFront) dictErrorsFront else dictErrorsBack
        var errorID = context.resources.getIdentifier(directory[key] ?: "SystemError", decodeStringSecure("17438"), packageName)
        if (errorID > 0) {
            errorString = context.resources.getString(errorID)
            // The resource text must contain the separator; the title is everything before it. If
            // it is absent, indexOf returns -1 and substring throws.
            var errorString_Title = errorString.substring(0, errorString.indexOf(decodeStringSecure("17439")))
            // The body starts three characters past the separator's index, so for "Title - Body"
            // it reads from index 8 and gives "Body". Only the body gets placeholder substitution.
            var errorString_Body = errorString.substring(errorString.indexOf(decodeStringSecure("17440")) + 3)
            errorString_Body = updateErrorStringWithSubstitions(context, item, errorString_Body)
            errorString = String.format("<h3>%s</h3><p>%s</p>", errorString_Title, errorString_Body)
        }
        else { errorString = "" }
        return errorString
    }




}
