/*
 * Shows the instructions for photographing the back of a check. A static numbered list sits beside
 * a ViewFlipper that cycles through copies of the list, each with one step highlighted, while one
 * RearCheckView fades in, turns a quarter turn and doubles in size over a static copy that fades
 * to half opacity. onCreate must run first because it fills the context and schema that the other
 * methods read. onCreateView sets the text colors, finds the flipper, builds the pages through
 * getInstructions, sets the flip animations and posts the check animation until the views have
 * been measured. Each time a page fades out, the animated check advances its state, and onResume
 * and onPause start and stop the cycling.
 */
package com.alvetec.rdcframework.activities

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import app.strings.StringDecoder
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.model.CameraInstructionStates
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.views.OrderedListSpan
import com.alvetec.rdcframework.views.RearCheckView
import com.alvetec.rdcframework.views.UISchema
import com.alvetec.rdcframework.views.VIPViewUtils

class CameraInstructionBackFragment : Fragment() {
    /**
     * Color passed to every OrderedListSpan for instructions that are not highlighted; it stays
     * zero until onCreateView reads it from the schema, so getInstructions must not run before
     * that.
     */
    private var primaryTextColor = 0
    /**
     * Color for the highlighted instruction; onCreateView sets it to red.
     */
    private var emphasisTextColor = 0
    private lateinit var mSchema: UISchema
    private lateinit var mContext: AppCompatActivity
    /**
     * Holds the rotating pages; null until onCreateView finds it, and the methods that use it skip
     * that work while it is still null.
     */
    private var instructionsFlipper: ViewFlipper? = null
    /**
     * Builds one SpannableStringBuilder from the HTML instruction strings, wrapping each entry in
     * an OrderedListSpan with its index, a 22 dp margin (66 px at density 3) and a flag that is
     * true only for the entry whose state, counted from 1, equals selectedState. Entries
     * containing the endorsement placeholder are rewritten in the caller's array itself, so the
     * substituted text is still there on later calls with the same array.
     */
    fun getInstructions(list: Array<String>, selectedState: CameraInstructionStates): SpannableStringBuilder {
        val chars = SpannableStringBuilder()
        val depositModel = DepositModel.sharedInstance()
        val density = mSchema.getScreenDensity(mContext)
        for (i in list.indices) {
            // Index 0 maps to state 1, so the entry at index 2 is active when selectedState is
            // state 3.
            val isActive = CameraInstructionStates.valueOf(i + 1) === selectedState
            if (list[i].contains("{ENDORSEMENT}")) {
                // Fills in the first stored endorsement, or the default endorsement string from
                // resources when the model has none.
                list[i] = list[i].replace(StringDecoder.decodeStringSecure("16168"), java.lang.String.format(
                        StringDecoder.decodeStringSecure("16167"), if (depositModel.endorsements.size > 0) depositModel.endorsements[0] else mContext.resources.getString(R.string.rdc_endorsement_instruction_default)))
            }
            // Remembers where this entry starts so its span covers only this entry's text.
            val startCharIndex = chars.length
            val html = HtmlCompat.fromHtml(list[i], HtmlCompat.FROM_HTML_MODE_LEGACY)
            chars.append(html)
            if (i < list.size - 1) chars.append("\n")
            val margin = (density * 22).toInt()
            chars.setSpan(OrderedListSpan(margin, i, StringDecoder.decodeStringSecure("16169"), isActive, primaryTextColor, emphasisTextColor), startCharIndex, chars.length, 0)
            if (i < list.size - 1) chars.append("\n")
        }
        return chars
    }

    /**
     * Returns a -90 degree rotation pivoting where two perpendicular bisectors cross: one of the
     * segment from (x, y) to a point half a window width across and slightly below y, the other of
     * the segment from (x1, y1) to a point 2 * topSide to the right of that. For example topSide
     * 100, y 200, x 600 and a half width of 500 give newTopY 202, a first slope of -2 / 100 =
     * -0.02 and a bisector slope of 50.
     */
    fun getRotateAnimation(topSide: Float, x: Float, y: Float, x1: Float, y1: Float,
                           cx: Float, cy: Float): RotateAnimation {
        val boxWidth = VIPViewUtils.getWindowWidth(mContext) * .50f
        val newTopY = topSide * .02f + y
        val newRightX = topSide * 2 + boxWidth
        var bisectorSlope = (y - newTopY) / (x - boxWidth)
        var xIntercept = (x + boxWidth) / 2
        val bisectorY = (y + newTopY) / 2
        var isVertical = true
        // A zero slope means both points share a y, so the bisector is vertical and xIntercept
        // stays at the midpoint of the two x values.
        if (bisectorSlope != 0f) {
            bisectorSlope = -1 / bisectorSlope
            isVertical = false
        }
        val bisectorYIntercept = bisectorY - bisectorSlope * xIntercept
        val rightAngleSlope = -1 / ((y1 - newTopY) / (x1 - newRightX))
        val rightAngleYIntercept = (y1 + newTopY) / 2 - (x1 + newRightX) / 2 * rightAngleSlope
        // Solves the two line equations for their shared x only when the first bisector is not
        // vertical.
        if (!isVertical) {
            xIntercept = (rightAngleYIntercept - bisectorYIntercept) / (bisectorSlope - rightAngleSlope)
        }
        // Pivot at the intersection of the two perpendicular bisectors, relative to (cx, cy)
        return RotateAnimation(0f, -90f, Animation.ABSOLUTE, xIntercept - cx, Animation.ABSOLUTE, rightAngleSlope * xIntercept + rightAngleYIntercept - cy)
    }

    /**
     * Adds one text page per instruction to the flipper, each highlighting a different step, and
     * styles every page like the static instructions view so it takes the same space.
     */
    fun initViewFlippers(layout: ConstraintLayout) {
        val instructions = resources.getStringArray(R.array.rdcCheckBackInstructions)

        // Reuse the static instructions view's layout, text size and colors for the flipper views
        val staticInstructionsView = layout.findViewById<AppCompatTextView>(R.id.instructions)
        VIPViewUtils.setTypeface(staticInstructionsView, mSchema.fontBody)
        staticInstructionsView.setText(getInstructions(instructions, CameraInstructionStates.INSTRUCTION_STATE_NORMAL))
        val staticLayoutParams = staticInstructionsView.layoutParams
        // Converts the static view's pixel text size back to a density-independent size, rounded
        // up; for example 42 px at density 3 gives 14.
        val textSize = Math.ceil((staticInstructionsView.textSize / resources.displayMetrics.density).toDouble())
        val instructionTextColor: ColorStateList = staticInstructionsView.textColors
        val staticCheckView = layout.findViewById<RearCheckView>(R.id.staticCheckView)
        staticCheckView.animationState = CameraInstructionStates.INSTRUCTION_STATE_NORMAL
        val animatedCheckView = layout.findViewById<RearCheckView>(R.id.animatedCheckView)
        // Both check drawings start in the normal state; the animated one advances from here each
        // time a page fades out.
        animatedCheckView.animationState = CameraInstructionStates.INSTRUCTION_STATE_NORMAL
        var i = 0
        val l = instructions.size
        while (i < l) {
            val selectedState = CameraInstructionStates.valueOf(i + 1)
            val textView = AppCompatTextView(mContext)
            VIPViewUtils.setTypeface(textView, mSchema.fontBody)
            textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            val textSizeInt = textSize.toInt()
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInt.toFloat())
            // Lets the page shrink its text down to 1 sp so the whole list fits, with the static
            // size as the upper bound.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    textView, 1, textSizeInt, 1,
                    TypedValue.COMPLEX_UNIT_SP)
            textView.setText(getInstructions(instructions, selectedState))
            textView.setTextColor(instructionTextColor)
            // Every page reuses the static view's LayoutParams object so it sits where the static
            // list sits.
            textView.layoutParams = staticLayoutParams
            textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            if (instructionsFlipper != null) {
                instructionsFlipper!!.addView(textView)
            }
            i++
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be an AppCompatActivity, since this cast fails otherwise; mContext and
        // mSchema are set here so onCreateView and the helpers can read them.
        mContext = activity as AppCompatActivity
        mSchema = UISchema.sharedInstance()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val layout: ConstraintLayout =
                inflater.inflate(R.layout.rdc_fragment_camera_instruction_back, container, false) as ConstraintLayout
        // Both colors are set before initViewFlippers, because getInstructions passes them into
        // each span.
        primaryTextColor = mSchema.getColorTextPrimary(mContext)

        emphasisTextColor = Color.RED

        // define the styles
        instructionsFlipper = layout.findViewById(R.id.instructionsFlipper)
        val headerText = layout.findViewById<AppCompatTextView>(R.id.headerText)
        if (headerText != null) {
            VIPViewUtils.setTypeface(headerText, mSchema.fontBody)
        }
        val instructionText = layout.findViewById<AppCompatTextView>(R.id.instructions)
        val textSize =
                Math.ceil((instructionText.textSize / resources.displayMetrics.density).toDouble())
        VIPViewUtils.setTypeface(instructionText, mSchema.fontBody)
        // The static list may shrink down to 8 sp but never grows above its laid-out size.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                instructionText, 8, textSize.toInt(), 1,
                TypedValue.COMPLEX_UNIT_SP)
        // Runs after instructionsFlipper is assigned; otherwise no pages would be added and no
        // flip animations set.
        initViewFlippers(layout)
        // Fade-in and fade-out each take half of the rotation duration, 500 ms.
        setBackAnimationDetails(ROTATE_ANIMATION_DURATION / 2, ROTATE_ANIMATION_DURATION / 2,
                layout)
        val infoIcon = layout.findViewById<ImageView>(R.id.info)
        infoIcon.setImageDrawable(VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_endorse, mSchema.getColorTextPrimary(mContext)))
        val animatedCheckView = layout.findViewById<RearCheckView>(R.id.animatedCheckView)
        val staticCheckView = layout.findViewById<RearCheckView>(R.id.staticCheckView)
        // Posted so the check view has been measured, since its width, height and position feed
        // the rotation pivot and would all be zero before layout.
        animatedCheckView.post(Runnable {
            rearCheckInitialAnimations(
                    animatedCheckView, staticCheckView,
                    ROTATE_ANIMATION_DURATION)
        })
        return layout
    }

    override fun onPause() {
        super.onPause()
        // Stops cycling while paused so the pages, and with them the check state, do not advance
        // in the background.
        instructionsFlipper?.stopFlipping()
    }

    /**
     * Cycling resumes from whichever page was showing when onPause stopped it.
     */
    override fun onResume() {
        super.onResume()

        // Short delay before the flipper starts flipping
        instructionsFlipper?.postDelayed({ instructionsFlipper?.startFlipping() }, 50)
    }

    /**
     * Starts two animations after BACK_CHECK_ANIMATION_START_DELAY: the static check fades to half
     * opacity, while the animated check fades in, turns a quarter counter-clockwise and doubles in
     * size all at once, with strong deceleration so most of the movement happens early.
     */
    fun rearCheckInitialAnimations(animatedCheckView: RearCheckView,
                                   staticCheckView: RearCheckView, rotateAnimationDuration: Int) {

        // Fade the static back check to half opacity
        val startAnimation: Animation = AlphaAnimation(1.0f, .5f)
        startAnimation.fillAfter = true
        startAnimation.duration = rotateAnimationDuration.toLong()
        startAnimation.startOffset = BACK_CHECK_ANIMATION_START_DELAY.toLong()
        val backCheckStartAnimation: Animation = AlphaAnimation(0.0f, 1.0f)
        backCheckStartAnimation.duration = rotateAnimationDuration.toLong()
        backCheckStartAnimation.fillAfter = true
        val cx = animatedCheckView.width
        val cy = animatedCheckView.height
        val rightX = animatedCheckView.x + cx
        // Passes the check height as topSide, the top-right corner as the first point and the
        // point two heights below it as the second, with the check's top-left as the origin for
        // the pivot.
        val rotateAnimation = getRotateAnimation(cy.toFloat(), rightX, animatedCheckView.y, rightX, animatedCheckView.y + cy * 2f, animatedCheckView.x, animatedCheckView.y)
        rotateAnimation.duration = rotateAnimationDuration.toLong()
        rotateAnimation.fillAfter = true // Needed to keep the result of the animation
        val scale: Animation = ScaleAnimation(1f, 2f, 1f, 2f)
        scale.duration = rotateAnimationDuration.toLong()
        scale.fillAfter = true
        // Sharing the interpolator makes the fade, rotation and scale all follow
        // DecelerateInterpolator(4f).
        val animationSet = AnimationSet(true)
        // The delay is set on the set rather than on its children, so all three start together.
        animationSet.startOffset = BACK_CHECK_ANIMATION_START_DELAY.toLong()
        animationSet.fillAfter = true
        animationSet.interpolator = DecelerateInterpolator(4f)
        animationSet.addAnimation(backCheckStartAnimation)
        animationSet.addAnimation(rotateAnimation)
        animationSet.addAnimation(scale)
        animatedCheckView.startAnimation(animationSet)
        staticCheckView.startAnimation(startAnimation)
    }

    /**
     * Sets how pages fade in and out and how long each stays, then ties the animated check's state
     * to page changes.
     */
    fun setBackAnimationDetails(animationIn: Int, animationOut: Int,
                                layout: ConstraintLayout) {
        val checkView = layout.findViewById<RearCheckView>(R.id.animatedCheckView)

        // Define the flipper animations
        val inAnimation: Animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in)
        val outAnimation: Animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out)
        inAnimation.duration = animationIn.toLong()
        outAnimation.duration = animationOut.toLong()
        if (instructionsFlipper != null) {
            instructionsFlipper!!.inAnimation = inAnimation
            instructionsFlipper!!.outAnimation = outAnimation

            // Flip interval is the longer of the check animation time and the default instruction interval
            val flipInterval: Int = Math.max(checkView.getAnimationTime().toDouble(), BACK_INSTRUCTION_FLIP_INTERVAL.toDouble()).toInt()
            instructionsFlipper!!.flipInterval = flipInterval
            val animation = instructionsFlipper!!.outAnimation
            // The listener is attached to the flipper's outAnimation, so each finished fade-out
            // advances the check drawing one state, keeping it in step with the highlighted step.
            animation?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    checkView.incrementAnimationState()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }

    /**
     * All values are milliseconds.
     */
    companion object {
        private const val BACK_CHECK_ANIMATION_START_DELAY = 1000
        private const val BACK_INSTRUCTION_FLIP_INTERVAL = 2400
        private const val ROTATE_ANIMATION_DURATION = 1000
    }
}
