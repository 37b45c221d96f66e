/*
 * Hides the CameraActivity's focus rectangle when its animation ends and ignores start and repeat;
 * mFocusRectView must be non-null by then.
 */
package com.alvetec.rdcframework.activities

import android.view.View
import android.view.animation.Animation

internal class FocusRectAnimationListener(private val activity: CameraActivity) :
    Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        activity.mFocusRectView!!.visibility = View.INVISIBLE
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
