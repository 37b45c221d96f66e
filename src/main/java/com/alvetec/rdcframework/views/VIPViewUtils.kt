/*
 * Stateless helpers for Android UI work: resolving theme colours, tinting drawables and bitmaps,
 * hiding the keyboard, locking and restoring screen orientation, simple animations, and applying
 * the shared `UISchema` colours and fonts to toolbars and text views. Each method is independent
 * and keeps no state between calls. `lockOrientation` and `unlockOrientation` are meant to be used
 * as a pair: the second restores what the manifest declares. `showError` posts its dialog to the
 * main thread through `AppExecutors`, so it can be called from any thread.
 */
package com.alvetec.rdcframework.views

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.webkit.WebViewFeature

import com.alvetec.rdcframework.AppExecutors
import com.alvetec.rdcframework.R

import app.strings.StringUtil2

object VIPViewUtils {

	fun getColorAttribute(context: Context, attrId: Int): Int {
		val typedValue = TypedValue()
		val theme = context.theme
		// With `resolveRefs` true, `typedValue.resourceId` holds the resource the attribute points
		// to, and that resource is then read as a colour.
		theme.resolveAttribute(attrId, typedValue, true)
		return ContextCompat.getColor(context, typedValue.resourceId)
	}

	fun getDayNightMode(context: Context): Int {
		// Keeps only the night bits of `uiMode`, so the result is `UI_MODE_NIGHT_NO`,
		// `UI_MODE_NIGHT_YES` or `UI_MODE_NIGHT_UNDEFINED`.
		return context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
	}

	fun getThemedColor(context: Context, attr: Int): Int {
		val value = TypedValue()
		val theme = context.theme
		theme.resolveAttribute(attr, value, true)
		// The resolved `data` is passed as the style id, and index 0 of the returned array is
		// `attr`. The fallback `-0x1` is `0xFFFFFFFF`, opaque white. The array is recycled because
		// a `TypedArray` must be released after use.
		val typedArray = context.obtainStyledAttributes(value.data, intArrayOf(attr))
		val color = typedArray.getColor(0, -0x1)
		typedArray.recycle()
		return color
	}

	fun getTintedBitmap(context: Context, drawableId: Int, tintColor: Int): Bitmap {

		val drawable = getTintedDrawable(context, drawableId, tintColor)

		// The bitmap takes the drawable's intrinsic size. Drawables without one report -1, and
		// `createBitmap` rejects that size, so `drawableId` must name a drawable with a fixed
		// size.
		val newBitmap = drawable.mutate()
		val bitmap = Bitmap.createBitmap(
				newBitmap.intrinsicWidth,
				newBitmap.intrinsicHeight, Bitmap.Config.ARGB_8888)

		val canvas = Canvas(bitmap)
		// The bounds must be set before `draw`, otherwise the drawable would paint into an empty
		// rectangle.
		newBitmap.setBounds(0, 0, canvas.width, canvas.height)
		newBitmap.draw(canvas)

		return bitmap
	}

	fun getTintedDrawable(context: Context, drawableId: Int, tintColor: Int): Drawable {
		val drawable1 = ContextCompat.getDrawable(context, drawableId)!!
		// Mutating first keeps the colour filter off other drawables loaded from the same
		// resource. `SRC_IN` keeps the drawable's alpha and replaces its colour with `tintColor`.
		val drawable = drawable1.mutate()
		drawable.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
		return drawable
	}

	fun getUIMode(context: Context): Int {
		return context.resources.configuration.uiMode
	}

	fun getWindowHeight(activity: Activity?): Int {
		// The activity must not be null; the `!!` throws before `UISchema` is reached.
		val display = UISchema.sharedInstance().getDisplaySize(activity!!)
		return display.y
	}

	fun getWindowWidth(activity: Activity?): Int {
		val display = UISchema.sharedInstance().getDisplaySize(activity!!)
		return display.x
	}

	fun hideKeyboard(context: Context) {

		// Non-activity contexts have no focused window, so nothing is hidden for them; the same
		// holds when no view has focus.
		if (context !is Activity) {
			return
		}

		val view = context.getCurrentFocus()

		if (view != null) {
			val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
			imm.hideSoftInputFromWindow(view.windowToken, 0)
		}
	}

	fun hideKeyboard(context: Context, view: View) {
		val imm = context.getSystemService(
				Context.INPUT_METHOD_SERVICE) as InputMethodManager
		// Skips the call when no input method is active.
		if (imm.isActive) {
			imm.hideSoftInputFromWindow(view.windowToken, 0)
		}
	}

	fun isAccessibilityEnabled(context: Context): Boolean {
		val am = context.applicationContext
				.getSystemService(StringUtil2.lookup("18152")) as AccessibilityManager
		return am.isEnabled
	}

	fun lockOrientation(activity: Activity) {

		try {
			val orientation = activity.resources.configuration.orientation

			// The matching sensor variant still lets the device flip 180 degrees but stops a
			// switch between portrait and landscape. Any other value, such as undefined, leaves
			// the requested orientation unchanged. Failures are printed and swallowed.
			when (orientation) {

				Configuration.ORIENTATION_PORTRAIT -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

				Configuration.ORIENTATION_LANDSCAPE -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	fun rotateAnimation(img: ImageView, degree: Float) {
		// Pivots at the centre of the image (0.5 of its width and height) and turns from 0 to
		// `degree` over 400 ms. As a view animation, it leaves the view's own rotation unchanged,
		// and without `fillAfter` the image snaps back when it ends.
		val rotate = RotateAnimation(0f, degree, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f)
		rotate.duration = 400
		rotate.interpolator = AccelerateDecelerateInterpolator()

		img.startAnimation(rotate)
	}

	fun scaleAndRotateAnimation(view: ImageView?, scaleFrom: Float, scaleTo: Float) {
		val animatorSet = AnimatorSet()

		val sx = floatArrayOf(scaleFrom, scaleTo)
		val scaleRange = floatArrayOf(scaleFrom, scaleTo)
		// Four animators run together over the same 400 ms: the first from 0 to 360 on a property
		// named by a lookup key, two from `scaleFrom` to `scaleTo`, and alpha from 0 to 1.
		val animations = arrayOf(
			ObjectAnimator.ofFloat(view, StringUtil2.lookup("18154"), 0f, 360f),

			ObjectAnimator.ofFloat(view, "scaleX", *sx), ObjectAnimator.ofFloat(
				view,
				StringUtil2.lookup("18155"),
				*scaleRange
			),

			// Fade-in animation
			ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
		)

		// Play all animations concurrently
		animatorSet.playTogether(*animations)

		// Set duration and start animation
		animatorSet.duration = 400
		animatorSet.start()
	}

	fun setButtonDrawableColor(button: AppCompatButton, tintColor: Int) {
		// The returned array holds the start, top, end and bottom drawables, in that order.
		val d = button.compoundDrawablesRelative
		for(cd in d){
			// sides without a drawable are null
			if (cd == null) continue
			val wrappedDrawable = DrawableCompat.wrap(cd)
			DrawableCompat.setTint(wrappedDrawable, tintColor)
		}
	}

	fun setToolbarSchema(context: Context, toolbar: Toolbar) {

		val schema = UISchema.sharedInstance()
		// The context must be an `Activity`, or this cast throws. The status bar takes the dark
		// primary colour, while the toolbar takes the primary colour and the bar label colour.
		val window = (context as Activity).window
		window.setStatusBarColor(schema.getColorPrimaryDark(context))
		toolbar.setBackgroundColor(schema.getColorPrimary(context))
		toolbar.setTitleTextColor(schema.getColorBarLabel(context))
		// Navigation and overflow icons keep their own colours unless the schema defines a bar
		// button colour. Icons the toolbar lacks are skipped.
		if (schema.hasBarButtonColor()) {
			val iconColor = schema.getColorBarButton(context)
			val backIcon = toolbar.navigationIcon
			backIcon?.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
			val overflowIcon = toolbar.overflowIcon
			overflowIcon?.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP)
		}
	}

	fun setTypeface(view: TextView, typeface: Typeface?) {
		// A null typeface keeps the view's current one, so every schema font is optional.
		if (typeface != null) {
			view.setTypeface(typeface)
		}
	}

	@TargetApi(29)
	fun setWebSettingsForceDark(context: Context, webSettings: WebSettings) {
		// Force-dark is touched only on API 29 or later with WebView support. An undefined night
		// mode leaves the setting as it was.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
				WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {

			val darkMode = getDayNightMode(context)
			when (darkMode) {
				Configuration.UI_MODE_NIGHT_NO -> { // Night mode is not active, we're using the light theme
					webSettings.setForceDark(WebSettings.FORCE_DARK_OFF)
				}
				Configuration.UI_MODE_NIGHT_YES -> { // Night mode is active, we're using dark theme
					webSettings.setForceDark(WebSettings.FORCE_DARK_ON)
				}
			}
		}
	}

	fun showError(context: Context, title: String?, message: String?) {
		val executors = AppExecutors.sharedInstance()
		val mainExecutor = executors.mainThread()
		// The dialog is built on the main thread, so callers on background threads are fine. The
		// context must be able to show a dialog, as an activity can.
		mainExecutor.execute(Runnable {
			val builder = AlertDialog.Builder(context)
			builder
				.setTitle(title)
				.setMessage(message)
				.setIcon(getTintedDrawable(context, R.drawable.rdc_caution,
					UISchema.sharedInstance().getColorWarning(context)))
				.setCancelable(false)
				.setPositiveButton(
					context.resources.getString(R.string.rdc_ok)
				) { di, which -> di.dismiss() }

			val dialog = builder.create()
			dialog.show()
		})
	}

	fun unlockOrientation(activity: Activity) {

		try {
			val packageManager = activity.packageManager
			val componentName = activity.componentName
			// Restores the orientation declared for this activity in the manifest, undoing
			// `lockOrientation`. A lookup failure is printed and the current orientation stays.
			val info = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)
			activity.requestedOrientation = info.screenOrientation
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
}
