/*
 * Strokes a rectangle around the full view bounds after the image is drawn. init, shared by all
 * three constructors, sets up a stroke paint in the schema's secondary text colour, 2 dp wide.
 * borderColor swaps the colour and invalidates so the view repaints.
 */
package com.alvetec.rdcframework.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class BorderedImageView : AppCompatImageView {

    private var mColor = 0
    private lateinit var mBorderPaint: Paint

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    private fun init(context: Context) {
        val schema = UISchema.sharedInstance()
        val density = schema.getScreenDensity(context)

        mColor = schema.getColorTextSecondary(context)
        mBorderPaint = Paint().apply {
            // The width is truncated to whole pixels: density 1.5 gives 3 px and density 2.625
            // gives 5 px.
            strokeWidth = (2 * density).toInt().toFloat()
        }
        mBorderPaint.color = mColor
        mBorderPaint.style = Paint.Style.STROKE
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        // A fully transparent colour skips drawing, so borderColor = Color.TRANSPARENT hides the
        // border.
        if (Color.alpha(mColor) == 0) {
            return
        }

        // The colour is reapplied on each draw because the setter only updates mColor.
        mBorderPaint.color = mColor

        // The stroke is centred on this rectangle's edges, so half its width lies outside the
        // view's width and height.
        val r = Rect(0, 0, super.getWidth(), super.getHeight())
        canvas.drawRect(r, mBorderPaint)
    }

    var borderColor: Int
        get() = mColor
        set(color) {
            this.mColor = color
            invalidate()
        }
}
