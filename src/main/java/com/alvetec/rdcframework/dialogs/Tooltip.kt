package com.alvetec.rdcframework.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import app.strings.StringUtil2
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.views.UISchema
import com.alvetec.rdcframework.views.VIPViewUtils

/**
 * Tooltip is a tooltip popover that can be shown above an anchor [View]. It also contains a dismiss
 * button, which records in the associated preference that the tooltip was dismissed.
 */
class Tooltip(
    private val contentView: View,
    private val context: Context,
    messageText: String?,
    dismissalText: String?,
    messageColor: Int,
    dismissalColor: Int,
    tooltipColor: Int,
    drawableId: Int,
    private var pointerPosition: Float,
    private val tooltipPref: String?
) : PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    var xOffset = 0
    var yOffset = 0
    private val dismissBtn: Button
    val guide: Guideline

    init {

        // Get the text label.
        val schema = UISchema.sharedInstance()
        val tooltip = contentView.findViewById<View>(R.id.message_view) as TextView
        VIPViewUtils.setTypeface(tooltip, schema.fontBody)
        tooltip.text = messageText
        tooltip.setTextColor(messageColor)

        // Zero means no icon. Index 0 is the left drawable set on the previous line.
        if (drawableId != 0) {
            tooltip.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)
            tooltip.compoundDrawables[0].setTint(messageColor)
        }

        // Set up the background bubble with the desired tool tip color.
        (contentView.findViewById<View>(R.id.bubble) as ImageView).setColorFilter(tooltipColor)
        (contentView.findViewById<View>(R.id.pointer) as ImageView).setColorFilter(tooltipColor)

        // Get the pointer guideline so we can shift it by the right percent,
        // set the pointer start position to the proper value.
        guide = contentView.findViewById<View>(R.id.pointer_start_guideline) as Guideline
        // pointerPosition stays mutable: showAboveAnchor overwrites it, so a later call starts
        // from the adjusted value.
        guide.setGuidelinePercent(pointerPosition)
        this.pointerPosition = pointerPosition

        // Set up the dismiss button.
        dismissBtn = contentView.findViewById<View>(R.id.dismiss_btn) as Button
        val fontButton = schema.fontButton
        if (fontButton != null) {
            dismissBtn.setTypeface(fontButton)
        }
        dismissBtn.setTextColor(dismissalColor)
        dismissBtn.text = dismissalText

        // The size is measured here because showAboveAnchor needs measuredWidth and measuredHeight
        // for its offsets. The popup was created with WRAP_CONTENT.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        width = contentView.measuredWidth
    }

    /**
     * Show the tool tip above the anchor view.
     *
     * @param anchor the anchor view.
     */
    fun showAboveAnchor(anchor: View) {

        // When the dismiss button is clicked, record the dismissal in the preference and close.
        dismissBtn.setOnClickListener {
            // With a null or empty key nothing is stored, but the popup still closes. Storing
            // false makes getTooltipPreference report the tooltip as turned off.
            if (tooltipPref != null && tooltipPref.isNotEmpty()) {
                // This file name must match the one read in getTooltipPreference.
                val settings = context.getSharedPreferences("RDCSettings", Context.MODE_PRIVATE)
                val editor = settings.edit()
                editor.putBoolean(tooltipPref, false)
                editor.apply()
            }
            dismiss()
        }

        // Calculate the pointer position based on where the anchor is on the screen and the
        // relative position desired for it.

        val screenWidthPx = VIPViewUtils.getWindowWidth(context as Activity)

        // Set the background to be transparent.
        setBackgroundDrawable(ColorDrawable())

        // This is the anchor centre, measured in screen coordinates.
        val anchorLocation = IntArray(2)
        anchor.getLocationOnScreen(anchorLocation)
        val popoverStartXPoint = anchorLocation[0] + anchor.width / 2.0f;

        // The distance from the anchor's center to the right edge of the screen.
        val popoverEndPoint = screenWidthPx - (anchorLocation[0] + anchor.width / 2.0f);

        // The distance from the popover's left edge to the pointer.
        val width = (contentView.measuredWidth * pointerPosition).toDouble();

        // If the right part of the bubble (width × (1 − pointerPosition)) would pass the right
        // screen edge, the pointer is moved right instead. For example, width 300, position 0.5,
        // anchor centre 1000 on a 1080 screen gives 80 < 150, so the position becomes 1 − 80/300 ≈
        // 0.73. Otherwise a centre at 60 gives 60 < 150, so the position becomes 60/300 = 0.2.
        if (popoverEndPoint < (contentView.measuredWidth * (1.0f - pointerPosition))) {
            // Pin to right side.
            pointerPosition = 1 - popoverEndPoint / contentView.measuredWidth
        } else if (popoverStartXPoint < width) {
            // Pin to the left side.
            pointerPosition = popoverStartXPoint / contentView.measuredWidth
        }

        // Apply the adjusted pointer position.
        guide.setGuidelinePercent(pointerPosition)

        // The first part of the offset puts the tooltip FrameLayout over the anchor. Then move the
        // guideline by the layout's width * pointerPosition percent to put the pointer over the
        // anchor's center. Change the sign to negative so we move to the left.
        xOffset = (-1 * (contentView.measuredWidth * pointerPosition) + anchor.width / 2).toInt()

        // Move the tooltip up so it sits above the anchor.
        yOffset = (anchor.height + contentView.measuredHeight) * -1

        showAsDropDown(anchor, xOffset, yOffset)
        // Only the dismiss listener installed in build() clears this flag.
        isTooltipVisible = true

    }

    companion object {

        //------------------------------------------------------------------------------------------
        // Fields
        //------------------------------------------------------------------------------------------
        var isTooltipVisible = false
            private set

        //------------------------------------------------------------------------------------------
        // Misc Methods
        //------------------------------------------------------------------------------------------
        fun clearTooltipPreference(context: Context?, preference: String?) {
            // A null context is ignored. Otherwise this writes false for the key, like the dismiss
            // button does.
            if (context != null) {
                val settings = context.getSharedPreferences(StringUtil2.decodeStringSecure("18199"), Context.MODE_PRIVATE)
                val editor = settings.edit()
                editor.putBoolean(preference, false)
                editor.apply()
            }
        }

        fun getTooltipPreference(context: Context, preference: String): Boolean {
            val settings = context.getSharedPreferences("RDCSettings", Context.MODE_PRIVATE)
            // The result is true when the key was never written, so a tooltip shows until it is
            // dismissed.
            return settings.getBoolean(preference, true)
        }
    }

    /**
     * A helper builder class for the tool tip.
     */

    class TooltipBuilder(private val context: Context) {

        private var anchor: View? = null

        private var drawableId = 0

        private var messageText: String = StringUtil2.decodeStringSecure("16111")

        private var dismissalText: String

        /**
         * 0.5 centres the pointer. The value is a fraction of the tooltip width, from 0 to 1.
         */
        private var pointerPosition = 0.5f

        /**
         * This copies messageText as it is at construction, so a later addMessageText does not
         * change the key.
         */
        private var preference = messageText

        private var messageColor: Int

        private var dismissalColor: Int

        private var tooltipColor: Int

        /**
         * Defaults come from the shared UISchema when the builder is created, and the setters
         * below override them.
         */
        init {
            val schema = UISchema.sharedInstance()
            messageColor = schema.getColorPopoverLabelTint(context)
            dismissalColor = schema.getColorPopoverButtonTint(context)
            tooltipColor = schema.getColorPopoverTint(context)
            dismissalText = context.getString(R.string.rdc_tooltip_dismissal_message)
        }

        /**
         * Prepare the builder to display a new popup above the [View] specified as [anchor].
         *
         * @param anchor the [View] to display above.
         * @return a reference to this builder for chaining calls.
         */
        fun setAnchor(anchor: View?): TooltipBuilder {
            this.anchor = anchor
            return this
        }

        /**
         * Set the color of the message text in the popup.
         *
         * @param messageColor The color for the message text.
         * @return a reference to this builder for chaining calls.
         */
        fun setMessageColor(messageColor: Int): TooltipBuilder {
            this.messageColor = messageColor
            return this
        }

        /**
         * Set the color of the dismiss button in the popup.
         *
         * @param dismissalColor The color for the dismiss button.
         * @return a reference to this builder for chaining calls.
         */
        fun setDismissalColor(dismissalColor: Int): TooltipBuilder {
            this.dismissalColor = dismissalColor
            return this
        }

        /**
         * Set the color of the bubble in the popup.
         *
         * @param tooltipColor The color for the bubble.
         * @return a reference to this builder for chaining calls.
         */
        fun setTooltipColor(tooltipColor: Int): TooltipBuilder {
            this.tooltipColor = tooltipColor
            return this
        }

        /**
         * Set the drawable resource ID to display to the left of the text at the top of the popup.
         * The drawable determines the size displayed.
         *
         * @param drawableId The resource ID of the drawable to display.
         * @return a reference to this builder for chaining calls.
         */
        fun setLeftDrawable(drawableId: Int): TooltipBuilder {
            this.drawableId = drawableId
            return this
        }

        /**
         * Set the message to display in the popup.
         *
         * @param text The message to display.
         * @return a reference to this builder for chaining calls.
         */
        fun addMessageText(text: String): TooltipBuilder {
            this.messageText = text
            return this
        }

        /**
         * Set the message for the dismiss button to display in the popup.
         *
         * @param dismissalText The message to display.
         * @return a reference to this builder for chaining calls.
         */
        fun addDismissalText(dismissalText: String): TooltipBuilder {
            this.dismissalText = dismissalText
            return this
        }

        /**
         * Assign the location of the pointer as a fraction of the tooltip's width.
         *
         * @param pointerPosition where along the tooltip the pointer sits.
         */
        fun setPointerPosition(pointerPosition: Float): TooltipBuilder {
            this.pointerPosition = pointerPosition
            return this
        }

        /**
         * Assign the key for the preference so we can check if the [Tooltip] has been disabled previously.
         *
         * @param preference the [SharedPreferences] key.
         */
        fun setAssociatedPreference(preference: String): TooltipBuilder {
            this.preference = preference
            return this
        }

        /**
         * Create the tooltip.
         *
         * @return A newly configured Tooltip.
         */
        fun build(): Tooltip {
            val inflater = LayoutInflater.from(context)
            // The view is inflated with no parent, so root layout params in the XML are ignored.
            // The PopupWindow supplies WRAP_CONTENT instead.
            @SuppressLint("InflateParams") val contentView = inflater.inflate(R.layout.rdc_tooltip, null)
            val tooltip = Tooltip(
                contentView,
                context,
                messageText,
                dismissalText,
                messageColor,
                dismissalColor,
                tooltipColor,
                drawableId,
                pointerPosition,
                preference
            )
            // The tooltip shows at once only when an anchor was set. Otherwise the caller must
            // call showAboveAnchor.
            anchor?.let {
                tooltip.showAboveAnchor(it)
            }
            // This resets the shared visibility flag on any dismissal, whether by the button or by
            // a touch outside.
            tooltip.setOnDismissListener { isTooltipVisible = false }
            return tooltip

        }
    }
}
