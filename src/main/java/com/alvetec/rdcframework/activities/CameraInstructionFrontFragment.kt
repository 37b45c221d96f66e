/*
 * Shows the check-front capture instructions as a cycling list, with an animated check picture
 * that changes alongside it. onCreate stores the host activity and the shared UISchema, and
 * onCreateView depends on both. onCreateView inflates the layout, reads the text colors and finds
 * the two ViewFlippers. initViewFlippers then adds one highlighted instruction text and one
 * FrontCheckView for each instruction string. setFrontAnimationDetails gives both flippers fades
 * and the same interval, and onResume and onPause start and stop them together.
 */
package com.alvetec.rdcframework.activities

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.model.CameraInstructionStates
import com.alvetec.rdcframework.views.FrontCheckView
import com.alvetec.rdcframework.views.OrderedListSpan
import com.alvetec.rdcframework.views.UISchema
import com.alvetec.rdcframework.views.VIPViewUtils
import app.strings.StringUtil2

/**
 * Reusable fragment showing the front of the check with animations
 */
class CameraInstructionFrontFragment : Fragment(){
    /**
     * Set in onCreateView before initViewFlippers runs, because getInstructions copies this and
     * emphasisTextColor into every OrderedListSpan it builds.
     */
    private var primaryTextColor: Int = 0
    private var emphasisTextColor: Int = 0
    private lateinit var mSchema: UISchema

    /**
     * Both flippers stay null until onCreateView finds them, and every use goes through ?. so
     * calls made before that do nothing.
     */
    private var checkViewFlipper: ViewFlipper? = null
    private var instructionsFlipper: ViewFlipper? = null
    private lateinit var mContext: AppCompatActivity

/**
 * Build the ordered instruction list, highlighting the entry that matches the given state
 */
    fun getInstructions(list: Array<String>, state: CameraInstructionStates): SpannableStringBuilder {
        // Each item's span covers its text plus the newline after it, and a second newline
        // separates it from the next item. For three items this gives "A\n" span, "\n", "B\n"
        // span, "\n", "C" span, with no newline after the last item.
        val instructionBuilder = SpannableStringBuilder()
        val density = mSchema.getScreenDensity(mContext)
        // The indent is 22 density-independent units turned into pixels, so density 2.0 gives 44
        // px.
        val indentPx: Int = (22 * density).toInt()

        for (i in list.indices) {
            // Item i is highlighted only when the state for position i + 1 equals the requested
            // state. INSTRUCTION_STATE_NORMAL is passed for the first, static text.
            val isHighlighted = CameraInstructionStates.Companion.valueOf(i + 1) == state
            val start = instructionBuilder.length
            instructionBuilder.append(HtmlCompat.fromHtml(list[i], HtmlCompat.FROM_HTML_MODE_LEGACY))

            if (i < list.size - 1) {
                instructionBuilder.append("\n");

            }
            // Flag 0 is passed as the span flags; the span also gets the item index, so the
            // drawing code can number each entry.
            instructionBuilder.setSpan(OrderedListSpan(indentPx, i, StringUtil2.lookup("16293"), isHighlighted, primaryTextColor, emphasisTextColor), start, instructionBuilder.length, 0);
            if (i < list.size - 1) {
                instructionBuilder.append("\n");

            }
        }
        return instructionBuilder
    }

    // Initialize the view flippers
    fun initViewFlippers(layout: ConstraintLayout) {
        // The length of this array sets how many children each flipper receives.
        val frontInstructionStrings = resources.getStringArray(R.array.rdcCheckFrontInstructions)
        // initialize the first items in the instructions and check flippers
        val instructionView= layout.findViewById<AppCompatTextView>(R.id.instructions)
        VIPViewUtils.setTypeface(instructionView!!, mSchema.fontBody)
        val defaultText = getInstructions(frontInstructionStrings, CameraInstructionStates.INSTRUCTION_STATE_NORMAL)
        instructionView.text = defaultText
        val defaultTextLayout = instructionView.layoutParams
        // The text size in pixels is divided by density and rounded up. For example, 42 px at
        // density 3.0 becomes 14, which is later used as sp and as the autosize upper bound.
        val maxFontSize = Math.ceil((instructionView.textSize / resources.displayMetrics.density).toDouble()).toInt()
        val defaultColor = instructionView.textColors
        val checkView = layout.findViewById<FrontCheckView>(R.id.checkView)
        checkView!!.setAnimationState(CameraInstructionStates.INSTRUCTION_STATE_NORMAL)
        val defaultCheckLayout = checkView.layoutParams

        // initialize the views in the instruction and check flippers
        frontInstructionStrings.forEachIndexed { index, _ ->
            val st = CameraInstructionStates.Companion.valueOf(index + 1)

            // Each instruction gets its own text view whose highlight sits on that entry, so
            // flipping through the children steps the highlight down the list.
            val instructionTextView = AppCompatTextView(mContext)
            VIPViewUtils.setTypeface(instructionTextView, mSchema.fontBody)

            instructionTextView.text = getInstructions(frontInstructionStrings, st)

            // Autosize can shrink this text down to 1 sp but never above the layout's own
            // instruction size.
            instructionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxFontSize.toFloat())
            // Every generated child reuses the layout params of the static instruction view and
            // the static check view, so it fills the same area.
            instructionTextView.layoutParams = defaultTextLayout
            instructionTextView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(instructionTextView, 1, maxFontSize, 1, TypedValue.COMPLEX_UNIT_SP)
            instructionTextView.setTextColor(defaultColor);

            this.instructionsFlipper?.addView(instructionTextView)

            // The check view is given the same state as the text added at the same index, so the
            // two flippers show matching pairs as they advance.
            val checkTextView = FrontCheckView(mContext, false)
            checkTextView.setAnimationState(st)

            checkTextView.layoutParams = defaultCheckLayout
            this.checkViewFlipper?.addView(checkTextView)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This cast requires an AppCompatActivity host, and mContext must be set here before
        // onCreateView reads it.
        mContext = activity as AppCompatActivity
        mSchema = UISchema.sharedInstance()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view= inflater.inflate(R.layout.rdc_fragment_camera_instruction_front, container, false)
        val layout = view as ConstraintLayout

        primaryTextColor = mSchema.getColorTextPrimary(mContext)
        emphasisTextColor = Color.RED;

        instructionsFlipper = layout.findViewById(R.id.instructionsFlipper)
        val header = layout.findViewById<AppCompatTextView?>(R.id.headerText)
        if (header != null) {
            VIPViewUtils.setTypeface(header, mSchema.fontBody)
        }
        // setup the instructions
        val instructionView: TextView = layout.findViewById<AppCompatTextView>(R.id.instructions)
        val maxFontSize = Math.ceil((instructionView.textSize / resources.displayMetrics.density).toDouble()).toInt();
        VIPViewUtils.setTypeface(instructionView, mSchema.fontBody)
        // The static instruction text may shrink to 8 sp, up to its inflated size.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(instructionView, 8, maxFontSize, 1, TypedValue.COMPLEX_UNIT_SP)

        // Both flippers must be looked up before initViewFlippers and setFrontAnimationDetails
        // run; otherwise children and animations are silently skipped.
        checkViewFlipper = layout.findViewById(R.id.checkViewFlipper)
        checkViewFlipper?.setBackgroundColor(ContextCompat.getColor(mContext, R.color.rdcColorCheckBackground))

        // initialize the view flippers
        initViewFlippers(layout)

        // Both the fade-in and the fade-out last 500 ms, within the 3000 ms flip interval.
        setFrontAnimationDetails(500, 500)

        val info = layout.findViewById<ImageView>(R.id.info)
        info.setImageDrawable(VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_info, mSchema.getColorTextPrimary(mContext)))

        return layout
    }

    override fun onPause() {
        // Flipping stops while the fragment is paused and restarts in onResume, so the timed
        // cycling never runs in the background.
        instructionsFlipper?.stopFlipping()
        checkViewFlipper?.stopFlipping()

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        instructionsFlipper?.startFlipping()
        checkViewFlipper?.startFlipping()
    }

    fun setFrontAnimationDetails(fadeInDuration: Int, fadeOutDuration: Int) {
        // The same animation objects are shared by both flippers, so their transitions run with
        // identical timing.
        val inAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
        inAnim.duration = fadeInDuration.toLong();
        val outAnim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
        outAnim.duration = fadeOutDuration.toLong();

        instructionsFlipper?.let { flipper ->
            flipper.inAnimation = inAnim
            flipper.outAnimation = outAnim
            // Both flippers use one interval and are started together in onResume, so text and
            // picture advance on the same schedule.
            flipper.flipInterval = FRONT_INSTRUCTION_FLIP_INTERVAL
        }
        checkViewFlipper?.let { flipper ->
            flipper.inAnimation = inAnim
            flipper.outAnimation = outAnim
            flipper.flipInterval = FRONT_INSTRUCTION_FLIP_INTERVAL
        }
    }

    companion object {
        /**
         * The flip interval is in milliseconds, so each instruction stays on screen for three
         * seconds.
         */
        private const val FRONT_INSTRUCTION_FLIP_INTERVAL = 3000
    }
}
