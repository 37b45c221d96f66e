/*
 * Draws a bitmap with a rounded count badge near its top-right corner. The constructor reads the
 * badge colours and screen density from UISchema and converts the dp constants to pixels. draw
 * paints the bitmap, widens the clip so the badge can extend past the bitmap's edges, then
 * measures the label. It sizes a filled rounded rectangle to the label plus padding and centres
 * the label inside it.
 */
package com.alvetec.rdcframework.views

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Region
import android.graphics.drawable.BitmapDrawable

class BadgeDrawable(val context: Context, resources: Resources, bitmap: Bitmap, val badgeCount: Int) : BitmapDrawable(resources, bitmap) {
    val mSchema = UISchema.sharedInstance()
    val newRect = Rect()

    var backgroundPaint: Paint
    var textPaint: Paint
    var backgroundColor: Int
    var textColor: Int
    var screenDensity = 0f
    var paddingHorizontal = 0f
    var paddingVertical = 0f
    var topOffset = 0f
    var rightOffset = 0f

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        // A zero count shows the plain bitmap with no badge.
        if (badgeCount == 0) {
            return
        }

        if (rightOffset != 0f || topOffset != 0f) {
            canvas.getClipBounds(newRect)
            // The badge is shifted right by rightOffset and up by topOffset, which is negative.
            // The negative insets grow the clip on every side; at density 2 both offsets are 4 px,
            // so each side grows by 4 px.
            newRect.inset(-rightOffset.toInt(), topOffset.toInt())
            canvas.clipRect(newRect, Region.Op.INTERSECT)
        }
        val width = bitmap.getScaledWidth(canvas)
        // Counts above 99 are capped at three characters, which keeps the badge width bounded.
        val badgeText = if (badgeCount > 99) "99+" else badgeCount.toString()

        val bounds = Rect()
        textPaint.isAntiAlias = true
        textPaint.color = textColor
        textPaint.textAlign = Paint.Align.CENTER
        // TEXT_SIZE is in dp, so at density 3 the text is 30 px.
        textPaint.textSize = TEXT_SIZE * screenDensity
        textPaint.getTextBounds(badgeText, 0, badgeText.length, bounds)

        backgroundPaint.isAntiAlias = true
        backgroundPaint.color = backgroundColor
        backgroundPaint.style = Paint.Style.FILL

        // The right edge is the bitmap width plus rightOffset, and the width is the text width
        // plus twice the horizontal padding. At density 2 with 10 px of text, the badge spans
        // width − 22 to width + 4. The corner radius equals the horizontal padding.
        canvas.drawRoundRect(
            (
                    width.toFloat() - bounds.width() -
                        paddingHorizontal * 2 + rightOffset
                    ),
            topOffset,
            width.toFloat() + rightOffset,
            (
                    topOffset +
                        (bounds.height() + paddingVertical * 2)
                    ),
            paddingHorizontal, paddingHorizontal, backgroundPaint
        )

        // The text is centre-aligned, so x is the badge's middle. The baseline lies one vertical
        // padding plus the text height below the badge top.
        canvas.drawText(
            badgeText,
            width.toFloat() - bounds.width() / 2f - paddingHorizontal + rightOffset,
            topOffset +
                    (bounds.height() + paddingVertical),
            textPaint
        )
    }

    companion object {
        private const val TEXT_SIZE = 10f
        private const val PADDING_HORIZONTAL = 4f
        private const val PADDING_VERTICAL = 3f
        private const val TOP_OFFSET = -2f
        private const val RIGHT_OFFSET = 2f
    }

    init {
        backgroundColor = mSchema.getColorBadgeBackground(context)
        textColor = mSchema.getColorBadgeText(context)
        textPaint = Paint()
        backgroundPaint = Paint()

        screenDensity = mSchema.getScreenDensity(context)
        paddingHorizontal = PADDING_HORIZONTAL * screenDensity
        paddingVertical = PADDING_VERTICAL * screenDensity
        topOffset = TOP_OFFSET * screenDensity
        rightOffset = RIGHT_OFFSET * screenDensity
    }
}
