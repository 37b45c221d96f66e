/*
 * Binds one deposit item to a row showing front and back check image thumbnails, an amount field
 * and a status line, and writes edits to the amount back into the shared deposit model. The
 * adapter-facing entry point is updateUIFromModel, which stores the item, decides whether the row
 * is usable, starts asynchronous bitmap loads that land in the two image callbacks, and picks
 * border colors and a status message from the item's error and warning counts. Amount edits reach
 * updateModelFromUIAmount from three paths: the IME Done action, a Back key release, or the text
 * watcher once a second decimal digit is typed. That method reads the depositItem field, so it
 * only writes once updateUIFromModel has stored an item.
 */
package com.alvetec.rdcframework.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.activities.DepositFragmentInterface
import com.alvetec.rdcframework.dialogs.Tooltip
import com.alvetec.rdcframework.model.DepositItem
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.model.ResultsConverters
import com.alvetec.rdcframework.network.NetworkQueue
import com.alvetec.rdcframework.utility.EventManager
import com.alvetec.rdcframework.viewmodel.DepositViewModel

import app.strings.StringUtil2

//   region class ViewHolderDepositItem
class ViewHolderDepositItem(context: Context, mFragment: DepositFragmentInterface, mDepositViewModel: DepositViewModel, view: View) : RecyclerView.ViewHolder(view)
{
    /**
     * Both singletons are shared with the rest of the framework, so the registration status, debug
     * flag, colors and currency formatter read here reflect global state at bind time.
     */
    private val depositModel: DepositModel = DepositModel.sharedInstance()
    private val schema: UISchema = UISchema.sharedInstance()
    private val screenDensity: Float = schema.getScreenDensity(context)

    private val mContext = context
    private val mFragment: DepositFragmentInterface
    private val mDepositViewModel: DepositViewModel

    private val buttonTakePhotos: MaterialButton
    private val imageFront: BorderedImageView
    private val imageBack: BorderedImageView
    private val cameraIconBack: AppCompatImageButton
    private val labelAmount: AppCompatTextView
    private val editAmount: RDCEditText
    private val groupErrors: LinearLayout
    private val iconError: ImageView
    private val iconErrorInfo: ImageView
    private val labelError: AppCompatTextView
    private val spinner: ProgressBar

    /**
     * Stays null until updateUIFromModel runs; while it is null, updateModelFromUIAmount returns
     * without touching the model.
     */
    private var depositItem: DepositItem? = null

    private val errorTapListener: View.OnClickListener
    private val frontImageCallback: DepositItem.ImageBitmapCallback
    private val backImageCallback: DepositItem.ImageBitmapCallback

    /**
     * The constructor does one-time view lookup, styling and listener wiring; item-specific state
     * such as enabled flags, borders and texts is applied later by updateUIFromModel, so it can
     * change when the holder is rebound.
     */
    init
    {
        this.mFragment = mFragment
        this.mDepositViewModel = mDepositViewModel
        buttonTakePhotos = view.findViewById(R.id.buttonTakePhotos)
        buttonTakePhotos.setTextColor(schema.getColorValue(context))
        buttonTakePhotos.setOnClickListener {
            EventManager.sendUserEventNotification(EventManager.RDCUserEvents.takePhotos)
            mFragment.takePhotos()
        }

        // A ColorStateList whose only state set is empty matches every view state, so the icon
        // keeps the same tint whether the button is enabled, pressed or disabled.
        buttonTakePhotos.iconTint = ColorStateList(arrayOf(IntArray(0)), intArrayOf(schema.getColorValue(context)))

        imageFront = view.findViewById(R.id.frontImage)
        imageFront.setBackgroundColor(schema.getColorBackgroundSecondary(context))
        imageBack = view.findViewById(R.id.backImage)
        imageBack.setBackgroundColor(schema.getColorBackgroundSecondary(context))
        cameraIconBack = view.findViewById(R.id.backImageIcon)
        // Starts disabled; updateUIFromModel enables it only when the front image exists and the
        // back image does not.
        cameraIconBack.setEnabled(false)

        cameraIconBack.setImageDrawable(VIPViewUtils.getTintedDrawable(context, R.drawable.rdc_add_a_photo, schema.getColorValue(context)))

        // These labels are looked up as nullable and styled only if present, so layouts without
        // them still bind.
        val labelFront: AppCompatTextView? = view.findViewById(R.id.frontImageLabel)
        if (labelFront != null) VIPViewUtils.setTypeface(labelFront, schema.fontCaption)

        val labelBack: AppCompatTextView? = view.findViewById(R.id.backImageLabel)
        if (labelBack != null) VIPViewUtils.setTypeface(labelBack, schema.fontCaption)

        labelAmount = view.findViewById(R.id.labelAmount)
        editAmount = view.findViewById(R.id.editAmount)
        // Returning true for Done consumes the action after committing the amount; any other
        // action returns false so the default editor handling still runs.
        editAmount.setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                updateModelFromUIAmount()
                true
            } else false
        }

        // The Back key is caught through the custom edit text's IME hook, and the amount is
        // committed only on ACTION_UP so one press does not commit twice.
        editAmount.setKeyImeListener(object: RDCEditText.KeyImeListener {
            override fun onKeyIme(keyCode: Int, event: KeyEvent?) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    if(event?.action == KeyEvent.ACTION_UP) {
                        updateModelFromUIAmount()
                    }
                }
            }
        })

        // When the value reaches two decimal places, commit the amount (which also hides the keyboard)
        editAmount.addTextChangedListener(object: TextWatcher {
            // Set in onTextChanged and read in afterTextChanged, so the decision made while text
            // changes is acted on once the Editable is final.
            private var bHideKeyboard = false

            fun getBHideKeyboard() : Boolean { return bHideKeyboard }
            fun setBHideKeyboard(bHideKeyboard: Boolean) { this.bHideKeyboard = bHideKeyboard }

            override fun afterTextChanged(editable : Editable) {
                if(this.getBHideKeyboard()) {
                    updateModelFromUIAmount()
                }
            }
            override fun onTextChanged(
                charSequence       : CharSequence,
                startIndex         : Int,
                lengthBefore       : Int,
                lengthAfter        : Int
            ) {
                // The flag is cleared on every change, so an earlier two-decimal state cannot
                // trigger a commit for a later edit such as a deletion.
                this.setBHideKeyboard(false)

                val input: String = charSequence.toString()
                if(input.isEmpty()) {
                    return
                }
                // Splitting on the dot and dropping trailing empty parts means "12." yields only
                // ["12"] and no fractional part, while "1.2.34" yields "2" as the fractional text,
                // so only the first dot's segment is checked.
                val segments = input.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
                var fractionalPartText: String = ""
                if(segments.count() >= 2) {
                    fractionalPartText = segments[1]
                }
                // Example: typing 4 after "12.3" gives input "12.34" (length 5) with startIndex 4,
                // so the fractional part is "34" and the change began at the last character, and
                // the flag is set. A programmatic setText reports startIndex 0, so replacing the
                // whole text with "12.34" does not commit.
                if(fractionalPartText.length == 2) {
                    if(startIndex == input.length - 1) {
                        this.setBHideKeyboard(true)
                    }
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                startIndex: Int,
                lengthBefore: Int,
                lengthAfter: Int)
            {
                // Do nothing here.
            }
        })

        groupErrors = view.findViewById(R.id.groupErrors)
        iconError = view.findViewById(R.id.iconError)
        iconErrorInfo = view.findViewById(R.id.iconErrorInfo)
        labelError = view.findViewById(R.id.labelError)
        spinner = view.findViewById(R.id.spinner)
        spinner.visibility = View.INVISIBLE

        // Created once and attached to groupErrors only while the item has errors or warnings;
        // tapping it clears the stored tooltip preference before asking the fragment to show the
        // error details.
        errorTapListener = View.OnClickListener {
            Tooltip.clearTooltipPreference(context, "settings.deposit.showErrorDetailsTooltip")

            this@ViewHolderDepositItem.mFragment.showErrors()
        }

        VIPViewUtils.setTypeface(labelAmount, schema.fontCaption)
        VIPViewUtils.setTypeface(editAmount, schema.fontBody)
        VIPViewUtils.setTypeface(labelError, schema.fontBody)

        labelAmount.setTextColor(schema.getColorTextPrimary(context))
        editAmount.setTextColor(schema.getColorValue(context))
        labelError.setTextColor(schema.getColorTextSecondary(context))

        // Receives the front bitmap from depositModel.getBitmap. A bitmap replaces the take-photos
        // button, and null clears the thumbnail and brings the button back.
        frontImageCallback = object : DepositItem.ImageBitmapCallback
        {
            override fun callback(bitmap: Bitmap?)
            {
                if(bitmap != null) {
                    imageFront.setImageBitmap(bitmap)

                    buttonTakePhotos.visibility = View.INVISIBLE
                } else {
                    imageFront.setImageDrawable(null)

                    buttonTakePhotos.visibility = View.VISIBLE
                }
            }
        }
        // Receives the back bitmap, but it is not displayed; any non-null bitmap only switches the
        // thumbnail to the marker icon and hides the back camera icon.
        backImageCallback = object : DepositItem.ImageBitmapCallback
        {
            override fun callback(bitmap: Bitmap?)
            {
                if(bitmap != null) {
                    // Show a dimmed thumbs-up icon in place of the back image.
                    val color = VIPViewUtils.getColorAttribute(mContext, android.R.attr.textColorSecondary)
                    val thumbs_up_icon = ContextCompat.getDrawable(mContext, R.drawable.rdc_thumbs_up)
                    // mutate gives this drawable its own state, so the color filter and alpha set
                    // next do not change other uses of the same drawable resource.
                    val thumbs_up_mutable = thumbs_up_icon!!.mutate()
                    thumbs_up_mutable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
                    // Alpha 128 out of 255 draws the icon at roughly half opacity.
                    thumbs_up_mutable.alpha = 128
                    imageBack.setImageDrawable(thumbs_up_mutable)

                    cameraIconBack.visibility = View.INVISIBLE
                } else {
                    imageBack.setImageDrawable(null)

                    cameraIconBack.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun updateModelFromUIAmount() {
        try {
            if (null == depositItem) return

            var amountString: String = editAmount.text.toString()

            // Text matching the looked-up marker is treated as formatted output (as written by
            // updateUIFromModel from the currency formatter) and parsed back to a plain number
            // string before conversion.
            if (amountString.contains(StringUtil2.lookup("16562"))) {
                // Formatted input is parsed back with the currency formatter
                val userAmount = schema.currencyFormatter.parse(amountString)?.toString()
                amountString = userAmount!!
            }

            // Empty text is stored as an amount of 0.0, which updateUIFromModel later shows as an
            // empty field with the amount-required message.
            val amount = if(amountString.isNotEmpty()) amountString.toDouble() else 0.0
            // The keyboard is hidden and focus cleared before the deposit lookup, so they happen
            // even when the view model holds no deposit and the method returns without updating.
            VIPViewUtils.hideKeyboard(mContext, editAmount)
            editAmount.clearFocus()

            val depositLive = mDepositViewModel.deposit
            val deposit = depositLive?.value ?: return

            depositModel.updateDepositItemAmount(deposit, depositItem!!, amount)
        } catch (e: java.lang.Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * These getters expose the views and the error tap listener built in the constructor so code
     * outside the holder can read or adjust them directly.
     */
    fun getButtonTakePhotos(): MaterialButton {
        return buttonTakePhotos
    }

    fun getCameraIconBack(): AppCompatImageButton {
        return cameraIconBack
    }

    fun getEditAmount(): RDCEditText {
        return editAmount
    }

    fun getErrorTapListener(): View.OnClickListener {
        return errorTapListener
    }

    fun getGroupErrors(): LinearLayout {
        return groupErrors
    }

    fun getIconError(): ImageView {
        return iconError
    }

    fun getIconErrorInfo(): ImageView {
        return iconErrorInfo
    }

    fun getImageBack(): BorderedImageView {
        return imageBack
    }

    fun getImageFront(): BorderedImageView {
        return imageFront
    }

    fun getLabelAmount(): AppCompatTextView {
        return labelAmount
    }

    fun getLabelError(): AppCompatTextView {
        return labelError
    }

    fun getSpinner(): ProgressBar {
        return spinner
    }

    /**
     * Shows the spinner while NetworkQueue reports an update running for this item; the item must
     * be non-null because it is asserted before the lookup.
     */
    fun updateSpinner(item: DepositItem?) {
        if(NetworkQueue.sharedInstance().isItemUpdateRunning(item!!)) {
            spinner.visibility = View.VISIBLE
        } else {
            spinner.visibility = View.INVISIBLE
        }
    }

    /**
     * Rebinds the row to the given item. The field is assigned before the try block so later
     * amount commits target this item even if binding throws partway. Every branch resets the
     * enabled flags, listeners, texts and visibilities it uses, which keeps recycled rows from
     * showing a previous item's state. Exceptions are caught and printed, and that can leave the
     * row partly updated.
     */
    fun updateUIFromModel(depositItem: DepositItem?)
    {
        this.depositItem = depositItem

        try {
            val debugMode : Boolean = depositModel.debugMode
            if (debugMode) {
                if(null == this.depositItem) {
                    Log.d("RDCFramework", StringUtil2.lookup("16564"))
                } else {
                    val display = String.format(
                        "ViewHolderDepositItem: updateUIFromModel itemId=%d",
                        this.depositItem!!.itemId
                    )
                    Log.d("RDCFramework", display)
                }
            }

            // Without a deposit item or a completed registration, disable and clear the panel.
            if (null == this.depositItem || depositModel.registrationStatus != DepositModel.RDCRegistrationStatus.REGISTERED) {
                    buttonTakePhotos.isEnabled = false
                    buttonTakePhotos.alpha = 0.5f

                    cameraIconBack.isEnabled = false
                    cameraIconBack.alpha = 0.5f

                    imageFront.setOnClickListener(null)
                    imageFront.setImageBitmap(null)
                    imageFront.borderColor = 0
                    imageBack.setOnClickListener(null)
                    imageBack.setImageBitmap(null)
                    imageBack.borderColor = 0

                    editAmount.isEnabled = false
                    editAmount.setText("")
                    groupErrors.setOnClickListener(null)
                    groupErrors.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent))
                    spinner.visibility = View.INVISIBLE
                    // Only an index value of -1 shows the no-account-selected message; a null
                    // value or any other index leaves the status line empty with no icon.
                    val index = depositModel.getSelectedAccountIndex()
                    if (index.value != null && index.value == -1) {
                        iconError.setImageDrawable(VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_info, schema.getColorTextSecondary(mContext)))
                        iconError.visibility = View.VISIBLE
                        labelError.text = mContext.resources.getString(R.string.rdc_no_account_selected)
                    } else {
                        iconError.visibility = View.INVISIBLE
                        labelError.text = ""
                    }
                    iconErrorInfo.visibility = View.INVISIBLE
            } else { // Registered, with a deposit item
                // Taking photos from the button is allowed only when neither image exists yet;
                // once either side exists, the images' own click listeners are used instead.
                buttonTakePhotos.isEnabled = !this.depositItem!!.isFrontImagePresent && !this.depositItem!!.isBackImagePresent
                buttonTakePhotos.alpha = if (buttonTakePhotos.isEnabled) 1.0f else 0.5f
                // The schema flag picks between color and black-and-white image types, and the
                // results are delivered through the two callbacks built in the constructor.
                if(schema.showColorThumbs) {
                    depositModel.getBitmap(this.depositItem!!, DepositItem.RDCImageType.FRONTCOLOR, 0, frontImageCallback)
                    depositModel.getBitmap(this.depositItem!!, DepositItem.RDCImageType.BACKCOLOR, 0, backImageCallback)
                } else {
                    depositModel.getBitmap(this.depositItem!!, DepositItem.RDCImageType.FRONTBW, 0, frontImageCallback)
                    depositModel.getBitmap(this.depositItem!!, DepositItem.RDCImageType.BACKBW, 0, backImageCallback)
                }

                updateSpinner(depositItem)

                // The back camera icon is active only in the in-between state: the front exists
                // and the back is still missing.
                cameraIconBack.isEnabled = this.depositItem!!.isFrontImagePresent && !this.depositItem!!.isBackImagePresent
                cameraIconBack.alpha = if(cameraIconBack.isEnabled) 1.0f else 0.5f
                imageBack.isEnabled = this.depositItem!!.isFrontImagePresent
                editAmount.isEnabled = true
                // A zero or negative amount leaves the field empty rather than showing a formatted
                // zero. setText runs the text watcher, but because it reports startIndex 0 it does
                // not normally commit the amount.
                if(this.depositItem!!.amount > 0.0) {
                    editAmount.setText(schema.currencyFormatter.format(this.depositItem!!.amount))
                } else {
                    editAmount.setText("")
                }

                imageFront.setOnClickListener {
                    EventManager.sendUserEventNotification(EventManager.RDCUserEvents.takePhotosFront)
                    // The first argument selects the front (true) or back (false) side; both
                    // listeners pass false as the second argument.
                    mFragment.showCamera(true, false)
                }

                imageBack.setOnClickListener {
                    EventManager.sendUserEventNotification(EventManager.RDCUserEvents.takePhotosBack)
                    mFragment.showCamera(false, false)
                }

                // Border priority is errors, then warnings, then success, and a missing image gets
                // the secondary text color; the back image below follows the same order.
                if(this.depositItem!!.isFrontImagePresent) {
                    if(this.depositItem!!.hasFrontErrors()) {
                        imageFront.borderColor = schema.getColorError(mContext)
                    } else if(this.depositItem!!.hasFrontWarnings()) {
                        imageFront.borderColor = schema.getColorWarning(mContext)
                    } else {
                        imageFront.borderColor = schema.getColorSuccess(mContext)
                    }
                } else {
                    imageFront.borderColor = schema.getColorTextSecondary(mContext)
                }

                if(this.depositItem!!.isBackImagePresent) {
                    if(this.depositItem!!.hasBackErrors()) {
                        imageBack.borderColor = schema.getColorError(mContext)
                    } else if(this.depositItem!!.hasBackWarnings()) {
                        imageBack.borderColor = schema.getColorWarning(mContext)
                    } else {
                        imageBack.borderColor = schema.getColorSuccess(mContext)
                    }
                } else {
                    imageBack.borderColor = schema.getColorTextSecondary(mContext)
                }

                // Lastly, if there are any errors, do the highlighting of the image and the
                // group errors background as needed.
                val errorsCount = this.depositItem!!.countErrors()
                val warningsCount = this.depositItem!!.countWarnings()
                // When an item has any errors or warnings, the whole status group becomes tappable
                // and shows the info icon; otherwise the status line reports how complete the item
                // is.
                if (errorsCount != 0 || warningsCount != 0) {
                    groupErrors.setOnClickListener(errorTapListener)
                    iconErrorInfo.setImageDrawable(VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_info, schema.getColorValue(mContext)))
                    iconErrorInfo.visibility = View.VISIBLE

                    // The errors figure overrides warnings, if there are one or more errors;
                    // otherwise only show the warnings.
                    if (errorsCount > 0) {
                        iconError.setImageDrawable(VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_stop, schema.getColorError(mContext)))
                        iconError.contentDescription = mContext.resources.getString(R.string.rdc_error)

                        // An alpha of 12 out of 255 gives the group a faint tint of the error
                        // color; the warning branch uses the same alpha.
                        groupErrors.setBackgroundColor(ColorUtils.setAlphaComponent(schema.getColorError(mContext), 12))

                        // With exactly one error, the label shows the title of the first front
                        // result, or of the first back result when the front list is empty; with
                        // two or more, the plural resource gets the count twice, once to pick the
                        // form and once as the format argument.
                        if (errorsCount == 1) {
                            val result = this.depositItem!!.resultsFront.firstOrNull()
                            if (result != null) {
                                labelError.text = ResultsConverters.getErrorTitle(mContext, true, result)
                            } else {
                                val result = this.depositItem!!.resultsBack.firstOrNull()
                                if (result != null) {
                                    labelError.text = ResultsConverters.getErrorTitle(mContext, false, result)
                                }
                            }
                        } else {
                            labelError.text = mContext.resources.getQuantityString(R.plurals.rdc_image_errors, errorsCount, errorsCount)
                        }
                    } else {
                        iconError.setImageDrawable(VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_caution, schema.getColorWarning(mContext)))
                        iconError.contentDescription = mContext.resources.getString(R.string.rdc_warning)

                        groupErrors.setBackgroundColor(ColorUtils.setAlphaComponent(schema.getColorWarning(mContext), 12))

                        // Same rule as for errors: one warning shows the first available result's
                        // title, and several show the counted plural.
                        if (warningsCount == 1) {
                            val result = this.depositItem!!.resultsFront.firstOrNull()
                            if (result != null) {
                                labelError.text = ResultsConverters.getErrorTitle(mContext, true, result)
                            } else {
                                val result = this.depositItem!!.resultsBack.firstOrNull()
                                if (result != null) {
                                    labelError.text = ResultsConverters.getErrorTitle(mContext, false, result)
                                }
                            }
                        } else {
                            labelError.text = mContext.resources.getQuantityString(R.plurals.rdc_image_warnings, warningsCount, warningsCount)
                        }
                    }

                    iconError.visibility = View.VISIBLE
                    iconError.alpha = 1.0f
                } else {
                    groupErrors.setOnClickListener(null)
                    groupErrors.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent))

                    iconErrorInfo.setImageDrawable(null)
                    iconErrorInfo.visibility = View.INVISIBLE

                    // Status checks run in order: complete, front missing, back missing, then zero
                    // amount. The first match wins, so an item with no front image and no amount
                    // reports only the missing front.
                    if (this.depositItem!!.isFrontImagePresent && this.depositItem!!.isBackImagePresent && this.depositItem!!.amount > 0.0) {
                        labelError.text = mContext.resources.getString(R.string.rdc_image_ok)
                        iconError.setImageDrawable(VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_accept, schema.getColorSuccess(mContext)))
                        iconError.visibility = View.VISIBLE
                        iconError.alpha = 1.0f
                    } else if (!this.depositItem!!.isFrontImagePresent) {
                        labelError.text = mContext.resources.getString(R.string.rdc_image_incomplete)
                        iconError.setImageDrawable(VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_info, schema.getColorTextSecondary(mContext)))
                        iconError.visibility = View.VISIBLE
                        iconError.alpha = 0.5f
                    } else if (!this.depositItem!!.isBackImagePresent) {
                        labelError.text = mContext.resources.getString(R.string.rdc_image_back_image_reqd)
                        iconError.setImageDrawable(VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_info, schema.getColorTextSecondary(mContext)))
                        iconError.visibility = View.VISIBLE
                        iconError.alpha = 0.5f
                    } else if (this.depositItem!!.amount == 0.0) {
                        labelError.text = mContext.resources.getString(R.string.rdc_image_amount_reqd)
                        iconError.setImageDrawable(VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_caution, schema.getColorWarning(mContext)))
                        iconError.visibility = View.VISIBLE
                        iconError.alpha = 0.5f
                    } else {
                        iconError.visibility = View.INVISIBLE
                    }
                }
            }
        } catch (e: java.lang.Exception)
        {
            e.printStackTrace()
        }
    }
}
// endregion
