/*
 * Reserves a fixed indent for each line of a paragraph. On the paragraph's first line it draws the
 * one-based number followed by the divider at the start of the margin; index 0 with divider ")"
 * draws "1)". The colour is the emphasis or the primary colour.
 */
package com.alvetec.rdcframework.views

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan

import java.util.Locale

class OrderedListSpan(
    private val indent: Int,
    private val index: Int,
    private val divider: String,
    private val isEmphasized: Boolean,
    private val primaryColor: Int,
    private val emphasisColor: Int
) : LeadingMarginSpan {
    override fun drawLeadingMargin(
        c: Canvas, paint: Paint, x: Int, direction: Int,
        top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout
    ) {
        // This changes the passed-in paint's colour and restores it afterwards.
        val oldColor = paint.color
        paint.color = if (isEmphasized) emphasisColor else primaryColor

        if (first) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            val position = String.format(Locale.US, "%d%s", index + 1, divider)
            c.drawText(position, x.toFloat(), baseline.toFloat(), paint)
        }
        paint.color = oldColor
    }

    /**
     * Every line gets the same indent, so wrapped lines align with the first line's text.
     */
    override fun getLeadingMargin(first: Boolean): Int {
        return indent
    }
}
