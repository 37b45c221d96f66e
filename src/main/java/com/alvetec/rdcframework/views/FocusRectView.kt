/*
 * Draws a fixed-size focus target: an outer translucent white ring, a smaller opaque inner ring
 * and a horizontal line through the centre, each with a slight black shadow. init converts the 72
 * dp size and the stroke widths to pixels and derives both radii. onMeasure reports that size, and
 * onDraw creates the paint and path on first draw, then reuses them.
 */
package com.alvetec.rdcframework.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class FocusRectView : View {
    private var mPaint: Paint? = null
    private var mPathLine: Path? = null

    private var mWidth = 0
    private var mHeight = 0
    private var mStrokeWidth = 0f
    private var mStrokeWidthInner = 0f
    private var mRadius = 0f
    private var mRadiusInner = 0f

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    private fun init(context: Context) {
        val screenDensity =
            UISchema.sharedInstance().getScreenDensity(context)

        mWidth = (VIP_FOCUS_RECT_WIDTH * screenDensity).toInt()
        mHeight = (VIP_FOCUS_RECT_HEIGHT * screenDensity).toInt()

        mStrokeWidth = VIP_FOCUS_RECT_STROKE_WIDTH * screenDensity
        mStrokeWidthInner = VIP_FOCUS_RECT_STROKE_WIDTH_INNER * screenDensity

        // A stroke straddles its circle, so subtracting the stroke width keeps the ring inside the
        // view. At density 2, a width of 144 and a stroke of 4 give radius 70, whose outer edge
        // reaches 72.
        mRadius = (mWidth - mStrokeWidth) / 2
        // The inner radius is about a fifth of the width: at density 2, (144 − 6) / 5 = 27.6 px.
        mRadiusInner = (mWidth - mStrokeWidthInner) / 5
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        if (mPaint == null) {
            mPaint = Paint()
            mPathLine = Path()
        }

        mPaint?.let {
            it.setShadowLayer(1.0f, 1.0f, -1.0f, Color.BLACK)
            it.style = Paint.Style.STROKE
            it.color = Color.WHITE
            it.isAntiAlias = true
            it.strokeWidth = mStrokeWidth
            // 242 out of 255 makes the outer ring slightly translucent; the inner ring uses full
            // alpha.
            it.alpha = VIP_FOCUS_RECT_ALPHA
            canvas.drawCircle(mWidth / 2f, mHeight / 2f, mRadius, it)

            it.strokeWidth = mStrokeWidthInner
            it.alpha = VIP_FOCUS_RECT_ALPHA_INNER
            canvas.drawCircle(
                mWidth / 2f,
                mHeight / 2f,
                mRadiusInner,
                it
            )

            // The path is reset on every draw and rebuilt. Its ends are pulled in by the inner
            // stroke width so the line stops short of the inner ring. At density 2 it runs from x
            // = 72 − 27.6 + 6 = 50.4 to 93.6.
            mPathLine?.reset()
            mPathLine?.moveTo(
                mWidth / 2f - mRadiusInner + mStrokeWidthInner,
                mHeight / 2f
            )
            mPathLine?.lineTo(
                mWidth / 2f + mRadiusInner - mStrokeWidthInner,
                mHeight / 2f
            )

            canvas.drawPath(mPathLine!!, it)
        }

        super.onDraw(canvas);
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The view always takes the fixed pixel size from init, ignoring what the parent offers.
        setMeasuredDimension(mWidth, mHeight)
    }

    companion object {
        const val VIP_FOCUS_RECT_HEIGHT = 72
        const val VIP_FOCUS_RECT_WIDTH = 72
        private const val VIP_FOCUS_RECT_STROKE_WIDTH = 2f
        private const val VIP_FOCUS_RECT_STROKE_WIDTH_INNER = 3f
        private const val VIP_FOCUS_RECT_ALPHA = 242
        private const val VIP_FOCUS_RECT_ALPHA_INNER = 0xFF
    }
}
