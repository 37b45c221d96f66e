/*
 * Shows an animated preview of the camera instructions using two ViewFlippers, one holding
 * instruction texts and one holding FrontCheckView illustrations, filled in the same order so the
 * child at each position shows the same instruction state. onCreate stores the activity and UI
 * schema. onCreateView styles the layout's views, fills the flippers through initViewFlippers,
 * then sets their fades and interval. onResume and onPause start and stop both flippers together.
 * getInstructions builds each text by colouring one phrase of the step text, and a listener on the
 * check flipper's fade-in pulses the PREVIEW_1 check view.
 */
package com.alvetec.rdcframework.activities

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.ViewFlipper

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment

import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.model.CameraInstructionStates
import com.alvetec.rdcframework.views.FrontCheckView
import com.alvetec.rdcframework.views.UISchema
import com.alvetec.rdcframework.views.VIPViewUtils

class CameraInstructionsPreviewFragment : Fragment()  {

    /**
     * Host activity, cast in onCreate; it is lateinit, so onCreateView and
     * setPreviewAnimationDetails depend on onCreate having run first.
     */
    private lateinit var mContext: AppCompatActivity
    private lateinit var mSchema: UISchema

    private var primaryTextColor = 0
    /**
     * Colour used for the highlighted phrase; it is only set in onCreateView, so spans built
     * before then would still use 0.
     */
    private var emphasisTextColor = 0

    /**
     * Both flippers stay null until onCreateView finds them; every use goes through ?., so a
     * missing view turns the call into a no-op instead of a crash.
     */
    private var instructionsFlipper: ViewFlipper? = null
    private var checkViewFlipper: ViewFlipper? = null

    /**
     * Returns the step text with only the phrase for the given state coloured: PREVIEW_1 colours
     * the first occurrence of the animate1 string, PREVIEW_2 the animate2 string, and every other
     * state, null included, leaves the text plain. For the two preview states the phrase must
     * occur in originalStr, because indexOf would give -1 and setSpan rejects a negative start.
     * For example, if the text were "Hold steady, fit edges" and animate2 were "fit edges", the
     * span would run from 13 to 22.
     */
    fun getInstructions(
        originalStr: String,
        state: CameraInstructionStates?
    ): SpannableStringBuilder {
        val animate1Start =
            originalStr.indexOf(getString(R.string.rdc_preview_instruction_step1_animate1))
        val animate1End =
            animate1Start + getString(R.string.rdc_preview_instruction_step1_animate1).length
        val animate2Start =
            originalStr.indexOf(getString(R.string.rdc_preview_instruction_step1_animate2))
        val animate2End =
            animate2Start + getString(R.string.rdc_preview_instruction_step1_animate2).length
        val ssb = SpannableStringBuilder(originalStr)
        when (state) {
            CameraInstructionStates.INSTRUCTION_STATE_BW_NORMAL -> {
            }
            // INCLUSIVE_EXCLUSIVE means text later inserted at the phrase start takes the colour,
            // while text inserted at its end does not.
            CameraInstructionStates.INSTRUCTION_STATE_BW_PREVIEW_1 -> ssb.setSpan(
                ForegroundColorSpan(emphasisTextColor),
                animate1Start,
                animate1End,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            CameraInstructionStates.INSTRUCTION_STATE_BW_PREVIEW_2 -> ssb.setSpan(
                ForegroundColorSpan(emphasisTextColor),
                animate2Start,
                animate2End,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            else -> {
            }
        }
        return ssb
    }

    /**
     * Builds one text view and one check view for each state from PREVIEW_1 to PREVIEW_2 and
     * appends them to the two flippers in the same order, so child n of each flipper matches.
     * Size, colours and layout params are copied from the layout's own instructions view and
     * checkView. rootView must therefore be the inflated fragment layout, and the flipper fields
     * must already be set.
     */
    fun initViewFlippers(rootView: ConstraintLayout) {
        val pixelsPerDip = resources.displayMetrics.density

        val string = getString(R.string.rdc_preview_instruction_step1)
        val instructionsInitialTextView: AppCompatTextView =
            rootView.findViewById(R.id.instructions)
        VIPViewUtils.setTypeface(instructionsInitialTextView, mSchema.fontBody)
        instructionsInitialTextView.text = string
        val layoutParams: ViewGroup.LayoutParams = instructionsInitialTextView.layoutParams
        // Divides the pixel text size by density and rounds up, giving the sp size and the
        // autosize maximum for every generated view; e.g. 40 px at density 2.625 is 15.24, and
        // ceil gives 16.
        val initialTextSize = Math.ceil((instructionsInitialTextView.textSize / pixelsPerDip).toDouble())
        val textColors: ColorStateList = instructionsInitialTextView.textColors

        val initialCheckView: FrontCheckView = rootView.findViewById(R.id.checkView)
        // The layout's own check view shows the plain state, with no step highlighted.
        initialCheckView.setAnimationState(CameraInstructionStates.INSTRUCTION_STATE_BW_NORMAL)
        val fcvLayoutParams: ViewGroup.LayoutParams = initialCheckView.layoutParams

        // The id range is inclusive, so both end states and any state ids between them get a view;
        // valueOf maps each id back to its state.
        for (i in CameraInstructionStates.INSTRUCTION_STATE_BW_PREVIEW_1.id..CameraInstructionStates.INSTRUCTION_STATE_BW_PREVIEW_2.id) {
            val instructionState = CameraInstructionStates.valueOf(i)

            val textView = AppCompatTextView(mContext)
            VIPViewUtils.setTypeface(textView, mSchema.fontBody)
            textView.setText(getInstructions(string, instructionState))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, initialTextSize.toInt().toFloat())
            // The same LayoutParams object from the layout view is shared by every generated view,
            // so changing it changes all of them.
            textView.setLayoutParams(layoutParams)
            textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            // The text may shrink to as little as 1 sp, in 1 sp steps, to fit, and never grows
            // above the layout's size.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                textView,
                1,
                initialTextSize.toInt(),
                1,
                TypedValue.COMPLEX_UNIT_SP
            )
            textView.setTextColor(textColors)
            // Added in the same pass as its check view below, which keeps the two flippers' child
            // indices aligned.
            instructionsFlipper?.addView(textView)

            val checkView = FrontCheckView(mContext, true)
            // Each check view gets the same state as the text view added in this pass.
            checkView.setAnimationState(instructionState)
            checkView.layoutParams = fcvLayoutParams
            checkViewFlipper?.addView(checkView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the fragment is not attached to an AppCompatActivity; this must run before
        // onCreateView, which reads both fields.
        mContext = activity as AppCompatActivity
        mSchema = UISchema.sharedInstance()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView =
            inflater.inflate(R.layout.rdc_fragment_camera_instruction_preview, container, false)
                    as ConstraintLayout

        primaryTextColor = mSchema.getColorTextPrimary(mContext)
        emphasisTextColor = -0x10000

        // The flipper fields must be found before initViewFlippers and setPreviewAnimationDetails
        // run below; otherwise both would silently do nothing.
        instructionsFlipper =
            rootView.findViewById(R.id.instructionsFlipper)

        val headerTextView: AppCompatTextView? =
            rootView.findViewById(R.id.headerText)
        headerTextView?.let {
            VIPViewUtils.setTypeface(headerTextView, mSchema.fontBody)
        }

        val instructionsInitialTextView: AppCompatTextView =
            rootView.findViewById(R.id.instructions)
        // Uses the same px-to-dip rounding as initViewFlippers, but this initial view may autosize
        // down to 8 sp rather than 1 sp.
        val initialTextSize =
            Math.ceil((instructionsInitialTextView.textSize / resources.displayMetrics.density).toDouble())
        VIPViewUtils.setTypeface(instructionsInitialTextView, mSchema.fontBody)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            instructionsInitialTextView,
            8,
            initialTextSize.toInt(),
            1,
            TypedValue.COMPLEX_UNIT_SP
        )

        checkViewFlipper =
            rootView.findViewById(R.id.checkViewFlipper)
        checkViewFlipper?.setBackgroundColor(Color.WHITE)

        // Fills the flippers before their animations and interval are set.
        initViewFlippers(rootView)

        // Each 3000 ms flip gets a 500 ms fade in and a 500 ms fade out.
        setPreviewAnimationDetails(500, 500)

        val infoImageView: ImageView = rootView.findViewById<ImageView>(R.id.info)
        // The info icon is tinted with the schema's primary text colour.
        infoImageView.setImageDrawable(
            VIPViewUtils.getTintedDrawable(
                mContext,
                R.drawable.rdc_info, mSchema.getColorTextPrimary(
                    mContext
                )
            )
        )

        return rootView
    }

    override fun onPause() {
        // Stops both flippers so they do not keep switching children while the fragment is paused.
        instructionsFlipper?.stopFlipping()
        checkViewFlipper?.stopFlipping()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Both flippers start in the same call with the same interval, which keeps their aligned
        // children switching at the same pace.
        instructionsFlipper?.startFlipping()
        checkViewFlipper?.startFlipping()
    }

    /**
     * Creates one fade-in and one fade-out Animation and gives the same two objects to both
     * flippers, with a 3000 ms flip interval. The pulse listener is attached to that shared
     * fade-in object and replaces any listener set on it before. Each call builds new animation
     * objects.
     */
    fun setPreviewAnimationDetails(inDuration: Int, outDuration: Int) {
        val inAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in)
        inAnim.duration = inDuration.toLong()

        val outAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out)
        outAnim.duration = outDuration.toLong()

        instructionsFlipper?.let {
            instructionsFlipper?.setInAnimation(inAnim)
            instructionsFlipper?.setOutAnimation(outAnim)
            instructionsFlipper?.setFlipInterval(FRONT_INSTRUCTION_FLIP_INTERVAL)
        }
        checkViewFlipper?.let {
            checkViewFlipper?.setInAnimation(inAnim)
            checkViewFlipper?.setOutAnimation(outAnim)
            checkViewFlipper?.setFlipInterval(FRONT_INSTRUCTION_FLIP_INTERVAL)

            // Pulse the check preview when the first highlighted step comes in
            checkViewFlipper?.inAnimation?.setAnimationListener(object :
                Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // When the in-animation starts, the flipper's current child is the incoming
                    // view; the cast fails if any child of this flipper is not a FrontCheckView.
                    val currentView = checkViewFlipper?.currentView as FrontCheckView
                    if (currentView.animationState == CameraInstructionStates.INSTRUCTION_STATE_BW_PREVIEW_1) {
                        // Scales the whole check flipper from 100% to 102.5% about its centre over
                        // 600 ms, so a 400 px wide flipper grows to 410 px. The scale is not kept
                        // after it ends.
                        val scale = ScaleAnimation(
                            1f,
                            1.025f,
                            1f,
                            1.025f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f
                        )
                        scale.interpolator = AccelerateDecelerateInterpolator()
                        scale.duration = 600
                        checkViewFlipper?.startAnimation(scale)
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {
                    // Do nothing
                }

                override fun onAnimationEnd(animation: Animation) {
                    // Do Nothing
                }
            })
        }
    }

    companion object {
        /**
         * Milliseconds each flipper child stays shown before the next flip.
         */
        private const val FRONT_INSTRUCTION_FLIP_INTERVAL = 3000
    }
}
