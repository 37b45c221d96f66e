/*
 * Reacts to the alignment animation of a CameraActivity on the main thread. When the animation
 * starts, it schedules the focus rectangle to appear at the centre of the preview 1.6 seconds
 * later. When it ends, it hides the alignment layout, sets the overlay's camera mode and may show
 * the tooltip, based on shared preferences for the current image side.
 */
package com.alvetec.rdcframework.activities

import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import app.strings.StringDecoder
import com.alvetec.rdcframework.model.DepositModel

internal class AlignmentAnimationListener(private val activity: CameraActivity) :
    Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {
        val handler = Handler(Looper.getMainLooper())
        // mCameraMode is read when the delayed block runs, not when the animation starts, so
        // switching the mode within 1600 ms changes the outcome.
        handler.postDelayed({
            if (!activity.mCameraMode!!.isChecked) {
                // Integer division: a 1080x1920 preview gives the point (540, 960).
                val middleW = activity.mCameraPreview!!.width / 2
                val middleH = activity.mCameraPreview!!.height / 2

                // Show the focus rectangle at the center of the preview.
                activity.showFocusRect(Point(middleW, middleH), false)
            }

        }, 1600)
    }

    override fun onAnimationEnd(animation: Animation) {
        activity.mLayoutAlignment!!.visibility = View.INVISIBLE
        // An unchecked mode switch maps to 1 and a checked one to 0.
        activity.mOverlay!!.setCameraMode(if (!activity.mCameraMode!!.isChecked) 1 else 0)

        // Show the tooltip when the instruction is hidden and the tooltip is still enabled
        if (!activity.mCameraMode!!.isChecked) {
            // Stays false for any image side other than FRONT or BACK, so no tooltip is shown
            // then.
            var showTooltip = false
            if (activity.mImageSide == DepositModel.RDCImageSide.FRONT) {
                val showFrontInstructionPref = StringDecoder.decodeStringSecure("17196")
                val showFrontTooltipPref = "settings.deposit.showFrontTooltip"


                // The tooltip appears only when the instruction has been turned off and the
                // tooltip flag is still on. Both flags default to true, so with nothing stored the
                // instruction shows and the tooltip does not. The instruction key comes from
                // StringDecoder and the tooltip key is a literal.
                if (!activity.sharedPrefs.getBoolean(showFrontInstructionPref, true) && activity.sharedPrefs.getBoolean(
                        showFrontTooltipPref,
                        true
                    )
                ) {
                    showTooltip = true
                }
            } else if (activity.mImageSide == DepositModel.RDCImageSide.BACK) {
                val showBackInstructionPref = StringDecoder.decodeStringSecure("17197")
                val showBackTooltipPref = "settings.deposit.showBackTooltip"

                if (!activity.sharedPrefs.getBoolean(showBackInstructionPref, true) && activity.sharedPrefs.getBoolean(
                        showBackTooltipPref,
                        true
                    )
                ) {
                    showTooltip = true
                }
            }

            if (showTooltip) {
                activity.showTooltip()
            }
        }
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
