/*
 * Holds the app's appearance settings as mutable public properties on one shared object: fonts,
 * layout and display flags, a logo, colors, a US currency formatter and a button-style callback.
 * Each color is stored twice, as a resource id and as a plain color value, and its getter resolves
 * the resource through the passed context unless the id is 0. Callers get the common object from
 * sharedInstance, so values written by one caller are seen by every later reader. The display
 * helpers query the window manager for usable size and density. setMaterialButtonStyle only clears
 * icons unless a callback has been assigned first.
 */
package com.alvetec.rdcframework.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.strings.StringUtil2
import com.google.android.material.button.MaterialButton
import com.alvetec.rdcframework.api.RDCMaterialButtonStyleCallback
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

class UISchema {
    // ========== FONTS ==========
    var fontBody: Typeface? = null
    var fontButton: Typeface? = null
    var fontSectionHeader: Typeface? = null
    var fontCaption: Typeface? = null

    // ========== LAYOUT ==========
    var showDividers: Boolean = false

    // ========== BACKGROUNDS ==========
    var colorBackgroundSecondaryResourceId: Int = android.R.color.background_light
    var colorBackgroundSecondary = Color.LTGRAY

    // ========== LOGOS ==========
    var bitmapLogo: Bitmap? = null

    // ========== PRIMARY COLORS ==========
    /** Primary brand color. */
    var colorPrimaryResourceId: Int = android.R.color.holo_blue_dark
    /**
     * Every resource id in this class defaults to a nonzero android.R.color entry, so by default
     * the getters return the resource's color and ignore the plain value; the plain value takes
     * effect only after its resource id is set to 0.
     */
    var colorPrimary: Int = Color.BLUE

    /** Darker variant of primary. */
    var colorPrimaryDarkResourceId: Int = android.R.color.black
    var colorPrimaryDark: Int = Color.BLACK

    /** Accent color. */
    var colorAccentResourceId: Int = android.R.color.holo_blue_light
    var colorAccent: Int = Color.CYAN

    /** Color for content on top of [colorPrimary] backgrounds. */
    var colorOnPrimaryResourceId: Int = android.R.color.holo_blue_light
    var colorOnPrimary: Int = Color.CYAN

    // ========== TEXT COLORS ==========
    /** Primary text color. */
    var colorTextPrimaryResourceId: Int = android.R.color.black
    var colorTextPrimary: Int = Color.BLACK

    /** Secondary text color. */
    var colorTextSecondaryResourceId: Int = android.R.color.darker_gray
    var colorTextSecondary: Int = Color.DKGRAY

    /** Color for text links. */
    var colorTextLinkResourceId: Int = android.R.color.holo_blue_dark
    var colorTextLink: Int = Color.BLUE

    // ========== SECTION HEADERS ==========
    /** Text color for section header labels. */
    var colorSectionHeaderLabelResourceId: Int = android.R.color.black
    var colorSectionHeaderLabel: Int = Color.BLACK

    /** Background color for section headers. */
    var colorSectionHeaderBackgroundResourceId: Int = android.R.color.transparent
    var colorSectionHeaderBackground: Int = Color.TRANSPARENT

    // ========== VALUE COLORS ==========
    /** Color for value text. */
    var colorValueResourceId: Int = android.R.color.darker_gray
    var colorValue: Int = Color.DKGRAY

    // ========== STATUS COLORS ==========
    /** Color used to indicate errors. */
    var colorErrorResourceId: Int = android.R.color.holo_red_dark
    var colorError: Int = Color.RED

    /** Color used to indicate warnings. */
    var colorWarningResourceId: Int = android.R.color.holo_orange_dark
    /**
     * Color.rgb gives a fully opaque color, here 0xFFFF9F0A, since the alpha is fixed at 255.
     */
    var colorWarning: Int = Color.rgb(255, 159, 10)

    /** Color used to indicate success. */
    var colorSuccessResourceId: Int = android.R.color.holo_green_dark
    var colorSuccess: Int = Color.GREEN

    // ========== BAR COLORS ==========
    /** Label color used in bars. */
    var colorBarLabelResourceId: Int = android.R.color.white
    var colorBarLabel: Int = Color.WHITE

    /** Color for bar buttons; both values 0 means no bar button color. */
    var colorBarButtonResourceId: Int = android.R.color.holo_blue_dark
    var colorBarButton: Int = Color.BLUE

    // ========== BADGE COLORS ==========
    /** Background color for badges. */
    var colorBadgeBackgroundResourceId: Int = android.R.color.holo_red_dark
    var colorBadgeBackground: Int = Color.RED

    /** Text color inside badges. */
    var colorBadgeTextResourceId: Int = android.R.color.white
    var colorBadgeText: Int = Color.WHITE

    // ========== POPOVER COLORS ==========
    var colorPopoverTintResourceId: Int = android.R.color.holo_blue_dark
    var colorPopoverTint: Int = Color.BLUE

    var colorPopoverButtonTintResourceId: Int = android.R.color.holo_blue_light
    var colorPopoverButtonTint: Int = Color.CYAN

    var colorPopoverLabelTintResourceId: Int = android.R.color.white
    var colorPopoverLabelTint: Int = Color.WHITE

    // ========== CURRENCY FORMATTING ==========
    val currencyFormatter: DecimalFormat

    /**
     * Property initializers and this block run in declaration order during construction; the
     * properties declared below this block are not read here, so that order causes no problem.
     */
    init {
        val formatter = NumberFormat.getCurrencyInstance(Locale.US)
        // The cast relies on getCurrencyInstance returning a DecimalFormat and would throw
        // ClassCastException if it returned another NumberFormat.
        currencyFormatter = formatter as DecimalFormat
        // The default negative prefix for US currency is replaced by this decoded text, and the
        // suffix is cleared on the next line, so a negative amount prints as that text followed by
        // the usual dollar form of its magnitude.
        currencyFormatter.setNegativePrefix(StringUtil2.decodeStringSecure("17522"))
        currencyFormatter.setNegativeSuffix("")
    }

    // ========== CALLBACK FIELD ==========
    var materialButtonStyleCallback: RDCMaterialButtonStyleCallback? = null

    companion object {
        /**
         * Returns the single instance held by UISchemaHolder; the constructor stays public, so an
         * instance built directly with UISchema() shares none of this state.
         */
        fun sharedInstance(): UISchema = UISchemaHolder.schema
    }

    /**
     * A nested object is initialized on first access, so the shared schema is created lazily when
     * sharedInstance is first called, and exactly once.
     */
    private object UISchemaHolder {
        val schema = UISchema()
    }

    // ===== COLOR RESOLVERS =====
    // A resource id of 0 falls back to the plain color value.
    fun getColorBackgroundSecondary(context: Context): Int =
        if (colorBackgroundSecondaryResourceId == 0) colorBackgroundSecondary
        else ContextCompat.getColor(context, colorBackgroundSecondaryResourceId)

    /**
     * ContextCompat.getColor resolves the id against the given context, so a themed or
     * configuration-specific color may differ between contexts; a nonzero id that names no color
     * resource throws Resources.NotFoundException.
     */
    fun getColorPrimary(context: Context): Int =
        if (colorPrimaryResourceId == 0) colorPrimary
        else ContextCompat.getColor(context, colorPrimaryResourceId)

    fun getColorPrimaryDark(context: Context): Int =
        if (colorPrimaryDarkResourceId == 0) colorPrimaryDark
        else ContextCompat.getColor(context, colorPrimaryDarkResourceId)

    fun getColorOnPrimary(context: Context): Int =
        if (colorOnPrimaryResourceId == 0) colorOnPrimary
        else ContextCompat.getColor(context, colorOnPrimaryResourceId)

    fun getColorAccent(context: Context): Int =
        if (colorAccentResourceId == 0) colorAccent
        else ContextCompat.getColor(context, colorAccentResourceId)

    fun getColorTextPrimary(context: Context): Int =
        if (colorTextPrimaryResourceId == 0) colorTextPrimary
        else ContextCompat.getColor(context, colorTextPrimaryResourceId)

    fun getColorTextSecondary(context: Context): Int =
        if (colorTextSecondaryResourceId == 0) colorTextSecondary
        else ContextCompat.getColor(context, colorTextSecondaryResourceId)

    fun getColorTextLink(context: Context): Int =
        if (colorTextLinkResourceId == 0) colorTextLink
        else ContextCompat.getColor(context, colorTextLinkResourceId)

    fun getColorSectionHeaderLabel(context: Context): Int =
        if (colorSectionHeaderLabelResourceId == 0) colorSectionHeaderLabel
        else ContextCompat.getColor(context, colorSectionHeaderLabelResourceId)

    fun getColorSectionHeaderBackground(context: Context): Int =
        if (colorSectionHeaderBackgroundResourceId == 0) colorSectionHeaderBackground
        else ContextCompat.getColor(context, colorSectionHeaderBackgroundResourceId)

    fun getColorValue(context: Context): Int =
        if (colorValueResourceId == 0) colorValue
        else ContextCompat.getColor(context, colorValueResourceId)

    fun getColorError(context: Context): Int =
        if (colorErrorResourceId == 0) colorError
        else ContextCompat.getColor(context, colorErrorResourceId)

    fun getColorWarning(context: Context): Int =
        if (colorWarningResourceId == 0) colorWarning
        else ContextCompat.getColor(context, colorWarningResourceId)

    fun getColorSuccess(context: Context): Int =
        if (colorSuccessResourceId == 0) colorSuccess
        else ContextCompat.getColor(context, colorSuccessResourceId)

    fun getColorBarLabel(context: Context): Int =
        if (colorBarLabelResourceId == 0) colorBarLabel
        else ContextCompat.getColor(context, colorBarLabelResourceId)

    /**
     * Three cases: both fields 0 returns 0; resource id 0 with colorBarButton 0xFF0000FF returns
     * 0xFF0000FF; any nonzero resource id returns the resolved resource color even when
     * colorBarButton is 0.
     */
    fun getColorBarButton(context: Context): Int =
        if (!hasBarButtonColor()) 0
        else if (colorBarButtonResourceId == 0) colorBarButton
        else ContextCompat.getColor(context, colorBarButtonResourceId)

    /**
     * True if either field is nonzero, so clearing only one of them leaves the bar button color
     * active.
     */
    fun hasBarButtonColor(): Boolean =
        colorBarButtonResourceId != 0 || colorBarButton != 0

    fun getColorBadgeBackground(context: Context): Int =
        if (colorBadgeBackgroundResourceId == 0) colorBadgeBackground
        else ContextCompat.getColor(context, colorBadgeBackgroundResourceId)

    fun getColorBadgeText(context: Context): Int =
        if (colorBadgeTextResourceId == 0) colorBadgeText
        else ContextCompat.getColor(context, colorBadgeTextResourceId)

    fun getColorPopoverTint(context: Context): Int =
        if (colorPopoverTintResourceId == 0) colorPopoverTint
        else ContextCompat.getColor(context, colorPopoverTintResourceId)

    fun getColorPopoverButtonTint(context: Context): Int =
        if (colorPopoverButtonTintResourceId == 0) colorPopoverButtonTint
        else ContextCompat.getColor(context, colorPopoverButtonTintResourceId)

    fun getColorPopoverLabelTint(context: Context): Int =
        if (colorPopoverLabelTintResourceId == 0) colorPopoverLabelTint
        else ContextCompat.getColor(context, colorPopoverLabelTintResourceId)

    // ===== DISPLAY INFO =====
    fun getDisplaySize(context: Context): Point {
        // Width and height are written into this point by whichever branch runs and then returned.
        val point = Point()
        // The service name is decoded at runtime and the result is cast to WindowManager; a null
        // service makes the non-null cast throw.
        val wm = context.getSystemService(StringUtil2.decodeStringSecure("17534")) as WindowManager
        // From API 30 the size comes from the current window bounds minus navigation bar and
        // display cutout insets; earlier versions use the deprecated display size instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = wm.currentWindowMetrics
            val bounds = metrics.bounds
            val insets: WindowInsets = metrics.windowInsets
            val mask = WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
            // Insets are taken ignoring visibility, so a navigation bar that is currently hidden
            // is still subtracted.
            val cutout = insets.getInsetsIgnoringVisibility(mask)
            val width = cutout.right + cutout.left
            val height = cutout.top + cutout.bottom
            // Example: bounds 1080x2400 with insets left 0, right 0, top 80, bottom 126 give a
            // width of 1080 - 0 = 1080 and a height of 2400 - 206 = 2194.
            point.x = bounds.width() - width
            point.y = bounds.height() - height
        } else {
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getSize(point)
        }
        return point
    }

    fun getScreenDensity(context: Context): Float {
        // Reads the density of the default display, not of the window the context belongs to.
        val wm = context.getSystemService(StringUtil2.decodeStringSecure("17538")) as WindowManager
        @Suppress("DEPRECATION")
        val display = wm.defaultDisplay
        val matrix = DisplayMetrics()
        @Suppress("DEPRECATION")
        display.getMetrics(matrix)
        // Density is the pixels-per-dp factor, for example 2.625, under which 16 dp equals 42 px.
        return matrix.density
    }

    /**
     * Apply button style using the callback.
     *
     * @param context The current context.
     * @param button The button to style.
     * @param useOutlined true to apply outlined style, false to apply filled style.
     */
    fun setMaterialButtonStyle(
        context: Context,
        button: com.google.android.material.button.MaterialButton,
        useOutlined: Boolean
    ) {
        // Icons are removed before the callback runs, and even when no callback is set; when
        // showButtonImages is true the existing icon is left untouched.
        if (!showButtonImages) {
            button.icon = null
        }

        // A null callback makes both branches do nothing, so the style is applied only if
        // materialButtonStyleCallback was assigned before this call.
        if (useOutlined) {
            materialButtonStyleCallback?.setMaterialButtonOutlinedStyle(context, button)
        } else {
            materialButtonStyleCallback?.setMaterialButtonStyle(context, button)
        }
    }

    /**
     * Both regulatory fields start as null and are set only by code outside this class.
     */
    var imageRegulatoryResourceId: Int? = null
    var imageRegulatoryContentDescription: String? = null

    // ========== BUTTON IMAGES =====
    var showButtonImages: Boolean = true

    // ========== ANIMATIONS =====
    var showAnimations: Boolean = true

    // ========== COLOR THUMBS =====
    var showColorThumbs: Boolean = true

    /**
     * Unlike the other display flags, this one defaults to false, and themeResourceId below starts
     * at -1.
     */
    var showEdgeInstructions: Boolean = false
    var themeResourceId: Int = -1
}
