/*
 * Shows one camera instruction screen (front, back or preview), chosen by an intent extra and
 * styled with the colours and fonts of the shared UISchema. onCreate resolves the kind, applies
 * the theme before inflating the layout, hides the status bar and adds the matching fragment once.
 * It also ties a "do not show" checkbox to the RDCSettings preferences. The lifecycle hooks run
 * before the superclass calls in onCreate, onPause and onResume. Both the continue button and the
 * home item close the activity.
 */
package com.alvetec.rdcframework.activities

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.CompoundButtonCompat
import app.bootstrap.ActivityLifecycleHooks
import app.strings.StringDecoder
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.utility.EventManager
import com.alvetec.rdcframework.utility.EventManager.RDCUserEvents
import com.alvetec.rdcframework.views.UISchema

class CameraInstructionActivity : AppCompatActivity() {
    /**
     * Stays FRONT when the intent has no kind extra.
     */
    private var mInstructionKind: RDCInstructionKind = RDCInstructionKind.FRONT

    public override fun onCreate(savedInstanceState: Bundle?) {
        ActivityLifecycleHooks.onActivityCreate(this, savedInstanceState)
        super.onCreate(savedInstanceState)

        if (intent.extras != null) {
            val kind = intent.extras!!.getString("com.alvetec.deposit.instructionKind")
            if (kind != null) {
                // valueOf throws IllegalArgumentException unless the extra exactly matches an
                // RDCInstructionKind name, so a lower-case "front" would crash.
                mInstructionKind = RDCInstructionKind.valueOf(kind)
            }
        }

        val uiSchema = UISchema.sharedInstance()
        // setTheme has to run before setContentView to affect the inflated views. An id of zero or
        // less keeps the activity's existing theme.
        if (uiSchema.themeResourceId > 0) {
            setTheme(uiSchema.themeResourceId)
        }

        setContentView(R.layout.rdc_activity_camera_instruction)

        // On API 30 and later the status bar is hidden through the insets controller; older
        // versions use the deprecated fullscreen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        val cameraInstructions = findViewById<ConstraintLayout>(R.id.cameraInstructions)
        val footer = cameraInstructions.findViewById<LinearLayout>(R.id.footer)
        footer.setBackgroundColor(uiSchema.getColorPrimary(this))

        val checkDoNotShow = cameraInstructions.findViewById<CheckBox>(R.id.checkDoNotShow)
        checkDoNotShow.setTextColor(uiSchema.getColorBarLabel(this))
        val captionFont = uiSchema.fontCaption
        if (captionFont != null) {
            checkDoNotShow.typeface = captionFont
        }

        // Runs only on first creation. After recreation the fragment manager restores the fragment
        // added earlier, so adding it again would stack a second one.
        if (savedInstanceState == null) {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()

            when (mInstructionKind) {
                RDCInstructionKind.FRONT -> {
                    val cameraInstructionFrontFragment = CameraInstructionFrontFragment()
                    fragmentTransaction.add(R.id.fragmentContainer, cameraInstructionFrontFragment)
                }
                RDCInstructionKind.BACK -> {
                    val cameraInstructionBackFragment = CameraInstructionBackFragment()
                    fragmentTransaction.add(R.id.fragmentContainer, cameraInstructionBackFragment)
                }
                RDCInstructionKind.PREVIEW -> {
                    val cameraInstructionsPreviewFragment = CameraInstructionsPreviewFragment()
                    fragmentTransaction.add(R.id.fragmentContainer, cameraInstructionsPreviewFragment)
                }
            }

            fragmentTransaction.commit()
        }

        // ColorStateList uses the first state set that matches. A checked box gets the bar button
        // colour, and the empty set catches every other state with the bar label colour.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        )

        val colors = intArrayOf(
            uiSchema.getColorBarButton(this),
            uiSchema.getColorBarLabel(this)
        )

        CompoundButtonCompat.setButtonTintList(checkDoNotShow, ColorStateList(states, colors))

        when (mInstructionKind) {
            RDCInstructionKind.FRONT, RDCInstructionKind.BACK -> {
                // The checkbox shows the inverse of the stored show flag. That flag defaults to
                // true, so the box starts unchecked when nothing is stored. For BACK the read key
                // comes from StringDecoder.
                val sharedPreferences = getSharedPreferences("RDCSettings", Context.MODE_PRIVATE)
                checkDoNotShow.isChecked = !sharedPreferences.getBoolean(
                    if (mInstructionKind == RDCInstructionKind.FRONT)
                        "settings.deposit.showFrontInstruction"
                    else StringDecoder.decodeStringSecure("16063"),
                    true
                );
                // Each toggle sends the matching on or off user event and stores the inverse of
                // isChecked. For FRONT the write key comes from StringDecoder and for BACK it is
                // the literal; apply writes asynchronously.
                checkDoNotShow.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        EventManager.sendUserEventNotification(
                            if (mInstructionKind == RDCInstructionKind.FRONT)
                                RDCUserEvents.setFrontInstructionDoNotShowOn
                            else
                                RDCUserEvents.setBackInstructionDoNotShowOn
                        )
                    } else {
                        EventManager.sendUserEventNotification(
                            if (mInstructionKind == RDCInstructionKind.FRONT)
                                RDCUserEvents.setFrontInstructionDoNotShowOff
                            else
                                RDCUserEvents.setBackInstructionDoNotShowOff
                        )
                    }
                    val editor = sharedPreferences.edit()
                    editor.putBoolean(
                        if (mInstructionKind == RDCInstructionKind.FRONT)
                            StringDecoder.decodeStringSecure("16058")
                        else "settings.deposit.showBackInstruction",
                        !isChecked
                    )
                    editor.apply()
                }
            }
            RDCInstructionKind.PREVIEW -> {
                // The preview kind has no stored flag, so the checkbox is hidden; INVISIBLE still
                // keeps its layout space.
                checkDoNotShow.visibility = View.INVISIBLE
            }
        }

        val depositModel = DepositModel.sharedInstance()

        // Overrides the per-kind handling: the checkbox is hidden even for FRONT or BACK, though
        // its listener stays attached.
        if (depositModel.alwaysShowCameraInstructions) {
            checkDoNotShow.visibility = View.INVISIBLE
        }

        val buttonContinue = cameraInstructions.findViewById<Button>(R.id.buttonContinue)
        val buttonFont = uiSchema.fontButton
        if (buttonFont != null) {
            buttonContinue.typeface = buttonFont
        }
        buttonContinue.setTextColor(uiSchema.getColorOnPrimary(this))
        buttonContinue.setOnClickListener { finish() }
    }

    /**
     * Returns true without inflating any menu items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home (up) item closes the activity just like the continue button; any other item
        // goes to the superclass.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    public override fun onPause() {
        ActivityLifecycleHooks.onActivityPause(this)
        super.onPause()
    }

    public override fun onResume() {
        ActivityLifecycleHooks.onActivityResume(this)
        super.onResume()
    }
}
