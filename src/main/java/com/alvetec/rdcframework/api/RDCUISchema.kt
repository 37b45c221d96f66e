/*
 * Holds the settings that style the UI: a logo bitmap, a regulatory image id and description,
 * on/off flags, a theme id, pairs of color values and color resource ids, typefaces and a
 * button-style callback. All properties are public mutable vars with no checks, so they can be set
 * in any order. debugDescription reads a snapshot of them into one multi-line text for logging.
 * For each color it uses the direct value first, then the resource id, then a fallback text.
 */
package com.alvetec.rdcframework.api

import android.graphics.Bitmap
import android.graphics.Typeface
import app.strings.StringDecoder

/**
 * A plain settings holder with no constructor arguments: a new instance has every nullable
 * property null and the four flags at their declared defaults.
 */
class RDCUISchema {
    var imageLogo: Bitmap? = null
    var imageRegulatoryResourceId: Int? = null
    var imageRegulatoryContentDescription: String? = null
    /**
     * The four flags start as true, true, true, false. They are the only settings that are never
     * null, so debugDescription always prints true or false for them.
     */
    var showColorThumbs: Boolean = true
    var showAnimations: Boolean = true
    var showButtonImages: Boolean = true
    var showDividers: Boolean = false
    var themeResourceId: Int? = null
    /**
     * Each color comes as a pair: an Int value and a ...ResourceId Int. Both may be set at once.
     * debugDescription reports only the direct value in that case and ignores the id.
     */
    var colorPrimary: Int? = null
    var colorPrimaryResourceId: Int? = null
    var colorPrimaryDark: Int? = null
    var colorPrimaryDarkResourceId: Int? = null
    var colorAccent: Int? = null
    var colorAccentResourceId: Int? = null
    var colorOnPrimary: Int? = null
    var colorOnPrimaryResourceId: Int? = null
    var colorTextPrimary: Int? = null
    var colorTextPrimaryResourceId: Int? = null
    var colorTextSecondary: Int? = null
    var colorTextSecondaryResourceId: Int? = null
    var colorTextLink: Int? = null
    var colorTextLinkResourceId: Int? = null
    var colorBackgroundSecondary: Int? = null
    var colorBackgroundSecondaryResourceId: Int? = null
    var colorBadgeBackground: Int? = null
    var colorBadgeBackgroundResourceId: Int? = null
    var colorBadgeText: Int? = null
    var colorBadgeTextResourceId: Int? = null
    var colorBarButton: Int? = null
    var colorBarButtonResourceId: Int? = null
    var colorBarLabel: Int? = null
    var colorBarLabelResourceId: Int? = null
    var colorSectionHeaderLabel: Int? = null
    var colorSectionHeaderLabelResourceId: Int? = null
    var colorSectionHeaderBackground: Int? = null
    var colorSectionHeaderBackgroundResourceId: Int? = null
    var colorPopoverTint: Int? = null
    var colorPopoverTintResourceId: Int? = null
    var colorPopoverButtonTint: Int? = null
    var colorPopoverButtonTintResourceId: Int? = null
    var colorPopoverLabelTint: Int? = null
    var colorPopoverLabelTintResourceId: Int? = null
    var colorValue: Int? = null
    var colorValueResourceId: Int? = null
    var colorError: Int? = null
    var colorErrorResourceId: Int? = null
    var colorWarning: Int? = null
    var colorWarningResourceId: Int? = null
    var colorSuccess: Int? = null
    var colorSuccessResourceId: Int? = null
    var fontBody: Typeface? = null
    var fontCaption: Typeface? = null
    var fontSectionHeader: Typeface? = null
    var fontButton: Typeface? = null
    /**
     * Nullable, with no default behaviour here. debugDescription only prints it through its string
     * form.
     */
    var materialButtonStyleCallback: RDCMaterialButtonStyleCallback? = null

    /**
     * Builds the text in two stages: first a description string for each color pair, then one
     * concatenation that alternates fixed labels with decoded text pieces and the values, and
     * finally trimIndent.
     */
    fun debugDescription(): String {
        // Reads each property into a local once, so the text is built from one set of values even
        // if the properties are reassigned while it is being built.
        val showColorThumbsValue = this.showColorThumbs
        val showAnimationsValue = this.showAnimations
        val showButtonImagesValue = this.showButtonImages
        val showDividersValue = this.showDividers
        // Unlike the colors, a null theme id gets no fallback: string concatenation prints it as
        // "null".
        val themeResourceIdValue = this.themeResourceId
        // Shown when neither the color nor its resource id is set
        val fallbackText = StringDecoder.decodeStringSecure("18096")
        // The format text is decoded once and reused for all twenty color values, instead of
        // decoding it again for each.
        val colorFormat = StringDecoder.decodeStringSecure("18097")
        // Example: colorPrimary = null and colorPrimaryResourceId = 7 give "resId 7". If
        // colorPrimary is set, it is formatted and the id is ignored. If both are null, the result
        // is fallbackText. Every color block below repeats this chain with its own pair.
        val colorPrimaryDescription = colorPrimary?.let { String.format(colorFormat, it) }
            ?: colorPrimaryResourceId?.let { "resId " + it }
            ?: fallbackText
        // This description is computed out of declaration order, and in the output it also comes
        // straight after themeResourceId, before colorPrimary.
        val colorBackgroundSecondaryDescription = colorBackgroundSecondary?.let { String.format(colorFormat, it) }
            ?: colorBackgroundSecondaryResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorPrimaryDarkDescription = colorPrimaryDark?.let { String.format(colorFormat, it) }
            ?: colorPrimaryDarkResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorAccentDescription = colorAccent?.let { String.format(colorFormat, it) }
            ?: colorAccentResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorOnPrimaryDescription = colorOnPrimary?.let { String.format(colorFormat, it) }
            ?: colorOnPrimaryResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorTextPrimaryDescription = colorTextPrimary?.let { String.format(colorFormat, it) }
            ?: colorTextPrimaryResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorTextSecondaryDescription = colorTextSecondary?.let { String.format(colorFormat, it) }
            ?: colorTextSecondaryResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorTextLinkDescription = colorTextLink?.let { String.format(colorFormat, it) }
            ?: colorTextLinkResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorBadgeBackgroundDescription = colorBadgeBackground?.let { String.format(colorFormat, it) }
            ?: colorBadgeBackgroundResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorBadgeTextDescription = colorBadgeText?.let { String.format(colorFormat, it) }
            ?: colorBadgeTextResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorBarLabelDescription = colorBarLabel?.let { String.format(colorFormat, it) }
            ?: colorBarLabelResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorBarButtonDescription = colorBarButton?.let { String.format(colorFormat, it) }
            ?: colorBarButtonResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorSectionHeaderLabelDescription = colorSectionHeaderLabel?.let { String.format(colorFormat, it) }
            ?: colorSectionHeaderLabelResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorSectionHeaderBackgroundDescription = colorSectionHeaderBackground?.let { String.format(colorFormat, it) }
            ?: colorSectionHeaderBackgroundResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorPopoverTintDescription = colorPopoverTint?.let { String.format(colorFormat, it) }
            ?: colorPopoverTintResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorPopoverButtonTintDescription = colorPopoverButtonTint?.let { String.format(colorFormat, it) }
            ?: colorPopoverButtonTintResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorPopoverLabelTintDescription = colorPopoverLabelTint?.let { String.format(colorFormat, it) }
            ?: colorPopoverLabelTintResourceId?.let { "resId " + it }
            ?: fallbackText

        // The four status-style colors (value, error, warning, success) follow the same value,
        // then resId, then fallback chain as the ones above.
        val colorValueDescription = colorValue?.let { String.format(colorFormat, it) }
            ?: colorValueResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorErrorDescription = colorError?.let { String.format(colorFormat, it) }
            ?: colorErrorResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorWarningDescription = colorWarning?.let { String.format(colorFormat, it) }
            ?: colorWarningResourceId?.let { "resId " + it }
            ?: fallbackText
        val colorSuccessDescription = colorSuccess?.let { String.format(colorFormat, it) }
            ?: colorSuccessResourceId?.let { "resId " + it }
            ?: fallbackText
        // Typefaces, the logo bitmap and the callback have no formatting of their own: the
        // concatenation uses their toString output, or "null" when they are unset.
        val fontBodyValue = this.fontBody
        // This holds fontCaption even though its name says body. It is printed in the slot just
        // before the fontSectionHeader label.
        val captionBodyValue = this.fontCaption
        val sectionBodyValue = this.fontSectionHeader
        val fontButtonValue = this.fontButton
        val imageLogoValue = this.imageLogo
        // Only the regulatory resource id is captured. imageRegulatoryContentDescription is not
        // part of the output.
        val imageResourceValue = this.imageRegulatoryResourceId
        val materialButtonStyleCallbackValue = this.materialButtonStyleCallback

        // The text starts with a literal newline, so its first line is blank, and trimIndent
        // removes a blank first or last line. trimIndent also strips the smallest indent shared by
        // all lines, so the final layout depends on the decoded pieces as well as on the literal
        // labels. Any new property needs both a label and a value added in this chain to show up
        // in the output.
        return ("\n            * showColorThumbs: " + showColorThumbsValue + StringDecoder.decodeStringSecure("18098")
                + showAnimationsValue + "\n            * showButtonImages: " + showButtonImagesValue
                + StringDecoder.decodeStringSecure("18099") + showDividersValue + "\n            * themeResourceId: " + themeResourceIdValue
                + StringDecoder.decodeStringSecure("18100") + colorBackgroundSecondaryDescription + "\n            * colorPrimary: " + colorPrimaryDescription
                + StringDecoder.decodeStringSecure("18101") + colorPrimaryDarkDescription + "\n            * colorAccent: " + colorAccentDescription
                + StringDecoder.decodeStringSecure("18102") + colorOnPrimaryDescription + "\n            * colorTextPrimary: " + colorTextPrimaryDescription
                + StringDecoder.decodeStringSecure("18103") + colorTextSecondaryDescription + "\n            * colorTextLink: " + colorTextLinkDescription
                + StringDecoder.decodeStringSecure("18104") + colorBadgeBackgroundDescription + "\n            * colorBadgeText: " + colorBadgeTextDescription
                + StringDecoder.decodeStringSecure("18105") + colorBarLabelDescription + "\n            * colorBarButton: " + colorBarButtonDescription
                + StringDecoder.decodeStringSecure("18106") + colorSectionHeaderLabelDescription + "\n            * colorSectionHeaderBackground: " + colorSectionHeaderBackgroundDescription
                + StringDecoder.decodeStringSecure("18107") + colorPopoverTintDescription + "\n            * colorPopoverButtonTint: " + colorPopoverButtonTintDescription
                + StringDecoder.decodeStringSecure("18108") + colorPopoverLabelTintDescription + "\n            * colorValue: " + colorValueDescription
                + StringDecoder.decodeStringSecure("18109") + colorErrorDescription + "\n            * colorWarning: " + colorWarningDescription
                + StringDecoder.decodeStringSecure("18110") + colorSuccessDescription + "\n            * fontBody: " + fontBodyValue
                + StringDecoder.decodeStringSecure("18111") + captionBodyValue + "\n            * fontSectionHeader: " + sectionBodyValue
                + StringDecoder.decodeStringSecure("18112") + fontButtonValue + "\n            * imageLogo: " + imageLogoValue
                + StringDecoder.decodeStringSecure("18113") + imageResourceValue
                + "\n            * materialButtonStyleCallback: " + materialButtonStyleCallbackValue
                + StringDecoder.decodeStringSecure("18114")).trimIndent()
    }
}
