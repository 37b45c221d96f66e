/*
 * Paints the back of a check as a wide card: a background fill and border, then, on a canvas
 * rotated by 90 degrees, four guide lines, caption text, a signature and an endorsement line.
 * onMeasure sets the height from the width, and the first onDraw derives the fonts and spacing
 * from those sizes. incrementAnimationState steps through NORMAL, STEP1 and STEP2. In STEP1 the
 * signature is revealed letter by letter, and in STEP2 the endorsement is. A main-looper Runnable
 * raises mHandwritingIndex every letterInterval milliseconds and invalidates the view, so onDraw
 * redraws a longer prefix on each tick.
 */
package com.alvetec.rdcframework.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.strings.StringDecoder
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.model.CameraInstructionStates
import com.alvetec.rdcframework.model.DepositModel

// RearCheckView draws the back of a check with its endorsement area.
class RearCheckView : View {
    /**
     * Covers the whole view in unrotated coordinates and is built once in onDraw from mWidth and
     * mHeight.
     */
    private var mViewRect: Rect? = null
    private var mTypeFaceHelvetica: Typeface? = null
    private var mTypeFaceCursive: Typeface? = null
    private var mTypeFaceCasual: Typeface? = null
    private var mColorText = 0
    private var mColorBackground = 0
    private var mColorStroke = 0
    private var mColorHandwriting = 0
    private var mPaint: Paint? = null
    private var mTextPaint: TextPaint? = null
    private var mWidth = 0
    private var mHeight = 0
    /**
     * Font sizes are fractions of the view height (3.5%, 6% and 12%) and stay at zero until the
     * first onDraw.
     */
    private var mFontSize3Pt5 = 0f
    private var mFontSize6 = 0f
    private var mFontSize12 = 0f
    /**
     * Sets the gap between guide lines and between wrapped endorsement rows, which is 5% of the
     * width.
     */
    var mLineSpacing = 0f
    private var mLineWidth = 0f

    var padding = 0f
    /**
     * Holds how many characters the handwriting animation has revealed so far, and is reset to
     * zero on every state change.
     */
    private var mHandwritingIndex = 0
    /**
     * Sets the milliseconds between revealed letters.
     */
    private val letterInterval = 50
    /**
     * The Handler is bound to the main looper, so incrementIndex runs on the UI thread, where
     * invalidate may be called.
     */
    lateinit var mHandler: Handler

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * All three constructors call this to set the colors, typefaces, texts and stroke width.
     */
    private fun init(context: Context) {
        val sharedInstance = UISchema.sharedInstance()
        val sharedInstance1 = DepositModel.sharedInstance()
        mHandler = Handler(Looper.getMainLooper())
        mColorText = Color.LTGRAY
        mColorBackground = ContextCompat.getColor(context, R.color.rdcRearCheckBackground)
        mColorStroke = Color.LTGRAY
        mColorHandwriting = ContextCompat.getColor(context, R.color.rdcColorCheckHandwriting)
        mTypeFaceHelvetica = Typeface.create(StringDecoder.decodeStringSecure("17379"), Typeface.NORMAL)
        mTypeFaceCursive = Typeface.create("cursive", Typeface.NORMAL)
        mTypeFaceCasual = Typeface.create(StringDecoder.decodeStringSecure("17380"), Typeface.NORMAL)
        signature = resources.getString(R.string.rdc_endorsement_signature)
        // When the endorsements list is empty, the default instruction resource is used instead,
        // and both paths go through the same decoded format pattern.
        endorsement = if (sharedInstance1.endorsements.size != 0) String.format(StringDecoder.decodeStringSecure("17381"), sharedInstance1.endorsements[0]) else String.format(StringDecoder.decodeStringSecure("17381"), context.resources.getString(R.string.rdc_endorsement_instruction_default))
        mLineWidth = 1 * sharedInstance.getScreenDensity(context)
    }

    /**
     * The canvas is translated so that wrapped rows start at the given offset, and save/restore
     * keeps that translation out of later drawing. This returns without drawing before the first
     * onDraw creates mTextPaint.
     */
    fun drawEndorsementStmt(canvas: Canvas, offset_x: Float, offset_y: Float) {
        if (mTextPaint == null) {
            return
        }
        mTextPaint!!.color = mColorHandwriting
        mTextPaint!!.typeface = mTypeFaceCasual
        mTextPaint!!.textSize = mFontSize6
        canvas.save()
        canvas.translate(offset_x, offset_y)
        writeTextWrap(animationState == CameraInstructionStates.INSTRUCTION_STATE_STEP2, mTextPaint!!, endorsement, canvas)
        canvas.restore()
    }

    fun drawSignature(canvas: Canvas, offset_x: Float, offset_y: Float) {
        if (mTextPaint == null) {
            return
        }
        mTextPaint!!.color = mColorHandwriting
        mTextPaint!!.typeface = mTypeFaceCursive
        mTextPaint!!.textSize = mFontSize12
        if (animationState != CameraInstructionStates.INSTRUCTION_STATE_STEP1) {
            canvas.drawText(signature, offset_x, offset_y, mTextPaint!!)
        } else {
            textToHandwrite = signature
            // After the last tick the index ends one past the length, for example 9 for an
            // 8-letter signature, so it is clamped to keep substring in range.
            if (mHandwritingIndex > (textToHandwrite as String).length) {
                mHandwritingIndex = (textToHandwrite as String).length
            }
            val animatedResultStr = (textToHandwrite as String).substring(0, mHandwritingIndex)
            canvas.drawText(animatedResultStr, offset_x, offset_y, mTextPaint!!)
        }
    }

    /**
     * Returns one interval per character of the longer text, plus one interval. For example, a
     * 19-character endorsement gives (19 + 1) * 50 = 1000 ms.
     */
    fun getAnimationTime(): Int {
        val textLength: String = if (endorsement.length > signature.length) {
            endorsement
        } else {
            signature
        }
        return (textLength.length + 1) * letterInterval
    }

    var animationState: CameraInstructionStates = CameraInstructionStates.INSTRUCTION_STATE_NORMAL

    /**
     * The else branch leaves other enum values unchanged but still resets the index. Removing
     * pending callbacks before posting again keeps a single chain of ticks running.
     */
    fun incrementAnimationState() {
        when (animationState) {
            CameraInstructionStates.INSTRUCTION_STATE_NORMAL -> animationState = CameraInstructionStates.INSTRUCTION_STATE_STEP1
            CameraInstructionStates.INSTRUCTION_STATE_STEP1 -> animationState = CameraInstructionStates.INSTRUCTION_STATE_STEP2
            CameraInstructionStates.INSTRUCTION_STATE_STEP2 -> animationState = CameraInstructionStates.INSTRUCTION_STATE_NORMAL
            else -> {}
        }
        mHandwritingIndex = 0
        mHandler.removeCallbacks(incrementIndex)
        if (animationState != CameraInstructionStates.INSTRUCTION_STATE_NORMAL) {
            mHandler.postDelayed(incrementIndex, 0)
        }
    }

    lateinit var endorsement: String

    lateinit var signature: String

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        if (mPaint == null) {
            mPaint = Paint()
            mTextPaint = TextPaint()
            mViewRect = Rect(0, 0, mWidth, mHeight)
            mFontSize3Pt5 = mHeight * 0.035f
            mFontSize6 = mHeight * 0.06f
            mFontSize12 = mHeight * 0.12f
            mLineSpacing = mWidth * 0.05f
        }

        mPaint?.let { paint ->
            paint.style = Paint.Style.FILL
            paint.color = mColorBackground
            canvas.drawRect(mViewRect!!, paint)

            paint.style = Paint.Style.STROKE
            paint.color = Color.DKGRAY
            paint.strokeWidth = mLineWidth.toFloat()
            canvas.drawRect(mViewRect!!, paint)

            // After a 90-degree rotation about the origin, the view's width lies along negative y
            // and its height along x. That is why the y values are negative multiples of mWidth.
            // For example, a width of 460 gives a height of 200, and the first line is drawn at y
            // = -423.2 from x 4 to 196.
            canvas.rotate(90f)

            paint.style = Paint.Style.STROKE
            paint.color = mColorStroke
            paint.strokeWidth = mLineWidth.toFloat()
            var yLoc = -mWidth * 0.92f
            canvas.drawLine(mHeight * 0.02f, yLoc, (mHeight * 0.98).toInt().toFloat(), yLoc, paint)

            // With a width of 460 the spacing is 23, so the four lines fall at y -423.2, -400.2,
            // -377.2 and -354.2.
            yLoc += mLineSpacing
            canvas.drawLine(mHeight * 0.02f, yLoc, (mHeight * 0.98).toInt().toFloat(), yLoc, paint)

            yLoc += mLineSpacing
            canvas.drawLine(mHeight * 0.02f, yLoc, (mHeight * 0.98).toInt().toFloat(), yLoc, paint)

            yLoc += mLineSpacing
            canvas.drawLine(mHeight * 0.02f, yLoc, (mHeight * 0.98).toInt().toFloat(), yLoc, paint)
        }

        mTextPaint?.let { p ->
            p.style = Paint.Style.FILL
            p.color = mColorText
            p.isAntiAlias = true
            p.typeface = mTypeFaceHelvetica
            p.textSize = mFontSize3Pt5
            var yLoc = -mWidth * 0.98f
            canvas.drawText("ENDORSE CHECK HERE", mHeight * 0.02f, yLoc, p)

            // center the string
            val XOffset = mHeight / 2.0f - p.measureText(StringDecoder.decodeStringSecure("17386")) / 2.0f
            yLoc = -mWidth * 0.75f
            canvas.drawText(StringDecoder.decodeStringSecure("17386"), XOffset, yLoc, p)

            // draw the signature
            padding = mFontSize12 * 0.15f
            // Subtracting padding lifts the signature baseline slightly above the first guide
            // line, and x is indented by half the font size.
            yLoc = -mWidth * 0.92f - padding
            drawSignature(canvas, mHeight * 0.02f + mFontSize12 * 0.5f, yLoc)

            // draw the endorsement
            padding = mFontSize6 * 0.15f
            // Places the endorsement baseline just above the second guide line.
            yLoc = -mWidth * 0.92f + mLineSpacing - padding
            drawEndorsementStmt(canvas, mHeight * 0.02f + mFontSize6 * 0.5f, yLoc)
        }
        super.onDraw(canvas)
    }

    /**
     * The height is always the width divided by 2.3, whatever the height spec says. For example, a
     * width of 1080 gives a height of 469.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = (mWidth / 2.3f).toInt()

        setMeasuredDimension(mWidth, mHeight)
    }

    private var textToHandwrite: String? = ""

    /**
     * Draws character by character at a running x and wraps to the next row when a word would pass
     * 90% of mHeight, which is the rotated width. letters counts the drawn characters plus one per
     * separator, and the separator is drawn after every word, including the last.
     */
    fun writeTextWrap(animate: Boolean, textPaint: TextPaint, text: String, canvas: Canvas) {
        var startX = 0
        var startY = 0
        textToHandwrite = text

        // Splits the text on a decoded separator pattern and drops trailing empty tokens.
        val textToWrap = text.split(StringDecoder.decodeStringSecure("17390").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var letters = 0
        for (word in textToWrap) {
            val textWidth = textPaint.measureText(word)
            if (startX + textWidth > mHeight * 0.9f) {
                // wrap the line
                startX = 0
                startY = (startY + mLineSpacing).toInt()
            }
            for (i in 0 until word.length) {
                val s = "" + word.toCharArray()[i]
                // When animating, a character is drawn only while mHandwritingIndex has not fallen
                // below the running letter count. Once a character is skipped, x stops advancing
                // for the rest of that word.
                if (mHandwritingIndex >= letters || !animate) {
                    canvas.drawText(s, startX.toFloat(), startY.toFloat(), textPaint)
                    startX = (startX + textPaint.measureText("" + word.toCharArray()[i])).toInt()
                    letters++
                }
            }

            // draw the separator after each word
            canvas.drawText(StringDecoder.decodeStringSecure("17390"), startX.toFloat(), startY.toFloat(), textPaint)
            startX = (startX + textPaint.measureText(StringDecoder.decodeStringSecure("17390"))).toInt()
            letters++
        }
    }

    /**
     * On each tick the Runnable redraws, then reschedules itself while the index is below the
     * length of textToHandwrite, and then increments the index. It compares against whichever text
     * was assigned to textToHandwrite most recently.
     */
    private val incrementIndex: Runnable = object : Runnable {
        override fun run() {
            invalidate()
            if (mHandwritingIndex < textToHandwrite!!.length) {
                mHandler.postDelayed(this, letterInterval.toLong())
            }
            mHandwritingIndex++
        }
    }
}
