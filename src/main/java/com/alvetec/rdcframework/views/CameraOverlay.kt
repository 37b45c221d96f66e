/*
 * Draws a live overlay on a camera preview: a row of light, focus and stability glyphs, a shaded
 * mask and outline around a detected document quadrilateral, instruction text and an auto-capture
 * countdown. The host CameraActivity passes each analysed frame to updateFrame, which smooths the
 * four corner points and stores the frame's luma and focus score. onDraw reads that shared state,
 * and in automatic mode it starts or cancels a CountdownTimer whose completion asks the activity
 * to take a picture. setCameraMode switches between automatic, manual and off, and starts or stops
 * motion tracking to match. In manual mode a short tap inside the viewport triggers the capture
 * instead, and photoTimer and motionManager are guarded by locking on the view itself.
 */
package com.alvetec.rdcframework.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import app.strings.StringDecoder
import com.alvetec.rdcframework.AppExecutors
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.activities.CameraActivity
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.utility.CameraMotionManager
import com.alvetec.rdcframework.utility.CountdownTimer
import com.alvetec.rdcframework.utility.VIPImageUtils
import com.alvetec.viplibrary.VIPQuadrilateral

import java.util.Locale

/**
 * The view is its own touch listener, so tap-to-capture needs no separate click handler. All three
 * constructors end in init.
 */
class CameraOverlay : View, View.OnTouchListener {
    /**
     * Shared UISchema singleton; it supplies the screen density and the showEdgeInstructions flag
     * used when drawing.
     */
    private lateinit var mSchema: UISchema

    private var mPaint: Paint? = null
    /**
     * Reused on every draw: first it holds the quadrilateral used as a clip mask, then the
     * outward-offset outline.
     */
    private var mPathGrid: Path? = null
    /**
     * Viewport rectangle, built once on the first draw. It is filled only where the clip leaves
     * room outside the quadrilateral.
     */
    private var mPathViewport: Path? = null
    /**
     * Inner rectangle inset 20% horizontally and 30% vertically from the viewport. A detected
     * corner counts only if it lies on or beyond this rectangle toward its own corner of the
     * viewport.
     */
    private var mCropBounds: Rect? = null
    /**
     * Viewport edges in view pixels, set on the first onDraw. Until then all are 0, so the strict
     * bounds test in onTouch (x > 0 and x < 0) rejects every tap.
     */
    private var mLeft = 0
    private var mRight = 0
    private var mTop = 0
    private var mBottom = 0
    /**
     * Fixed preview size read in init; onMeasure reports it, and it anchors all centring and glyph
     * placement.
     */
    private var mWidth = 0
    private var mHeight = 0
    /**
     * Gates the whole corner, instruction and countdown block in onDraw. The glyph row is drawn
     * regardless.
     */
    private var mShowCorners = false
    // 0: auto capture, 1: manual capture, 2: capture disabled
    private var mCameraMode = CameraActivity.VIP_CAMERA_MODE_AUTOMATIC
    private var mTypeFaceHelvetica: Typeface? = null
    /**
     * Text sizes in pixels, taken from dimension resources.
     */
    private var mTextSizeAction = 0
    private var mTextSizeCancel = 0
    private var mActionButtonY = 0
    private var countdownTextSize = 0
    /**
     * Created lazily by startMotionTracking and dropped by stopMotionTracking. While it is null,
     * onDraw treats the device as stable and skips the auto-capture checks.
     */
    private var motionManager: CameraMotionManager? = null
    /**
     * Non-null only while an auto-capture countdown is running. It is created, stopped and cleared
     * under the view's lock.
     */
    private var photoTimer: CountdownTimer? = null

    /**
     * Instruction text drawn below the centre. Each mode sets its own text, and setTakingPicture
     * replaces it.
     */
    private var mActionText: String? = null
    private var cancelInstruction: String? = null
    private var mBitmapAction: Bitmap? = null
    private var mBitmapFocusOk: Bitmap? = null
    private var mBitmapFocusNotOk: Bitmap? = null
    private var mBitmapGyroOk: Bitmap? = null
    private var mBitmapGyroNotOk: Bitmap? = null
    private var mBitmapLightOk: Bitmap? = null
    private var mBitmapLightNotOk: Bitmap? = null
    /**
     * Cleared after a tap starts a capture, so a second tap cannot fire another one. Manual mode
     * and setEnableTouch turn it back on.
     */
    private var mTouchEnabled = false
    /**
     * Position of the last ACTION_DOWN. ACTION_UP compares against it to decide whether the
     * gesture was a tap.
     */
    private var mPointStartTouch: Point? = null
    private var mColorText = 0
    private var mColorShadow = 0
    private var mColorCornerStroke = 0
    private var mColorCornerFill = 0
    /**
     * Smoothed corner positions in view pixels. A zero coordinate marks a corner as missing.
     */
    private val quadPoints = VIPQuadrilateral()
    /**
     * Top of the glyph row in view coordinates, recomputed on every layout change.
     */
    private var mTopCameraGlyphs = 0
    private var mStrokeWidthCorners = 0f
    private var screenDensity = 0f
    private var mActionTextPadding = 0
    /**
     * Set once a capture starts and cleared only by setCameraMode. It forces the action text and
     * bitmap to show even when showEdgeInstructions is off, and it stops onResume from restarting
     * tracking in automatic mode.
     */
    private var mIsTakingPicture = false

    /**
     * Latest frame statistics, compared against the companion thresholds on every draw.
     */
    private var averageLuma = 0f
    private var focusScore = 0f
    /**
     * Count of consecutive frames with an invalid corner; reset by any valid frame.
     */
    private var badFrames = 0

    /**
     * Host activity, cast from the constructor's context. Inflating this view in any other context
     * makes init throw ClassCastException.
     */
    private lateinit var mCameraActivity: CameraActivity

    /**
     * Accessibility labels; onDraw swaps contentDescription between them as alignment changes.
     */
    private var mAccessibilityLabelAlign: String? = null
    private var mAccessibilityLabelTapPhoto: String? = null
    private var mAccessibilityLabelHoldSteady: String? = null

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

    /**
     * The mode starts as manual with corners hidden, so until setCameraMode is called only the
     * glyph row can appear. Bitmaps, colours, text sizes and the preview size are all resolved
     * here, once.
     */
    private fun init(context: Context) {
        this.mCameraActivity = context as CameraActivity
        mSchema = UISchema.sharedInstance()

        this.setOnTouchListener(this)
        // Placeholder text; every branch of setCameraMode except one replaces it.
        this.mActionText = StringDecoder.decodeStringSecure("16532")
        this.mShowCorners = false
        this.mCameraMode = CameraActivity.VIP_CAMERA_MODE_MANUAL
        this.mPointStartTouch = Point(0, 0)
        this.mTouchEnabled = true
        cancelInstruction = mCameraActivity.getResources().getString(R.string.rdc_auto_cancel)
        mTextSizeAction = context.getResources().getDimension(R.dimen.rdcFontAction).toInt()
        mTextSizeCancel = context.getResources().getDimension(R.dimen.rdcFontCancel).toInt()
        countdownTextSize =
                context.getResources().getDimension(R.dimen.rdcFontCountdown).toInt()
        // Density multiplies every dp-like constant below. For example, at density 3 the corner
        // stroke is 6 px.
        screenDensity = mSchema.getScreenDensity(context)
        // Line weights.
        mStrokeWidthCorners = 2 * screenDensity
        // Bitmaps for diagnostic icons.
        var widthGlyph: Int
        var heightGlyph: Int
        // Glyphs are 18 dp square, for example 54 px at density 3.
        widthGlyph = (18 * screenDensity).toInt()
        heightGlyph = (18 * screenDensity).toInt()
        mBitmapLightOk = VIPImageUtils.getBitmapFromVectorDrawable(
                mCameraActivity, R.drawable.rdc_lightbulb,
                widthGlyph, heightGlyph
        )
        mBitmapLightNotOk = VIPImageUtils.getBitmapFromVectorDrawable(
                mCameraActivity,
                R.drawable.rdc_lightbulb_off,
                widthGlyph, heightGlyph
        )
        mBitmapFocusOk = VIPImageUtils.getBitmapFromVectorDrawable(
                mCameraActivity, R.drawable.rdc_focus,
                widthGlyph, heightGlyph
        )
        mBitmapFocusNotOk = VIPImageUtils.getBitmapFromVectorDrawable(
                mCameraActivity,
                R.drawable.rdc_focus_off,
                widthGlyph, heightGlyph
        )
        mBitmapGyroOk = VIPImageUtils.getBitmapFromVectorDrawable(
                mCameraActivity, R.drawable.rdc_gyroscope,
                widthGlyph, heightGlyph
        )
        mBitmapGyroNotOk = VIPImageUtils.getBitmapFromVectorDrawable(
                mCameraActivity,
                R.drawable.rdc_gyroscope_off,
                widthGlyph, heightGlyph
        )
        // Read once, so the activity's sizePreview must already be set when this view is
        // constructed.
        mWidth = mCameraActivity.sizePreview.width()
        mHeight = mCameraActivity.sizePreview.height()
        mColorText = ContextCompat.getColor(mCameraActivity, R.color.rdcCameraOverlayText)
        mColorCornerFill = ContextCompat.getColor(mCameraActivity, R.color.rdcCameraOverlayCornerFill)
        mColorCornerStroke = ContextCompat.getColor(mCameraActivity, R.color.rdcCameraOverlayCornerStroke)
        mColorShadow = ContextCompat.getColor(mCameraActivity, R.color.rdcCameraOverlayShadow)
        mAccessibilityLabelAlign = context.resources.getString(R.string.rdc_align_check)
        mAccessibilityLabelTapPhoto = context.resources.getString(R.string.rdc_camera_manual_message)
        mAccessibilityLabelHoldSteady = context.resources.getString(R.string.rdc_camera_auto_message)
        contentDescription = mAccessibilityLabelAlign
        // Recomputes the glyph row's top on each layout, converting from a screen position to view
        // coordinates. For example, a 168 px toolbar, a 54 px glyph and a view top at screen y 200
        // give 168 + 27 − 200 = −5.
        val touchMe: View.OnLayoutChangeListener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                    v: View?, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                val toolbarHeight =
                        resources.getDimension(R.dimen.rdcToolbarHeight).toInt()
                val location = IntArray(2)
                this@CameraOverlay.getLocationOnScreen(location)
                // Without the light bitmap there is no glyph height to offset by, so the previous
                // value is kept.
                if (mBitmapLightOk != null) {
                    mTopCameraGlyphs =
                            toolbarHeight + mBitmapLightOk!!.getHeight() / 2 - location[1]
                }

            }
        }
        this.addOnLayoutChangeListener(touchMe)
    }

    /**
     * All three prepare methods configure the single shared Paint, so every text draw must follow
     * the matching prepare call. This one sets the instruction size plus a density-scaled shadow.
     */
    private fun prepareActionPaint() {
        if (mPaint != null) {
            mPaint!!.alpha = 224
            mPaint!!.style = Paint.Style.FILL
            mPaint!!.color = mColorText
            mPaint!!.isAntiAlias = true
            mPaint!!.typeface = mTypeFaceHelvetica
            mPaint!!.textAlign = Paint.Align.CENTER
            mPaint!!.textSize = mTextSizeAction.toFloat()
            mPaint!!.setShadowLayer(
                    4 * screenDensity, 1f, -1f,
                    mColorShadow
            )
        }
    }

    /**
     * Same settings as prepareActionPaint except for the smaller cancel-hint text size.
     */
    private fun prepareCancelPaint() {
        if (mPaint != null) {
            mPaint!!.alpha = 224
            mPaint!!.style = Paint.Style.FILL
            mPaint!!.color = mColorText
            mPaint!!.isAntiAlias = true
            mPaint!!.typeface = mTypeFaceHelvetica
            mPaint!!.textAlign = Paint.Align.CENTER
            mPaint!!.textSize = mTextSizeCancel.toFloat()
            mPaint!!.setShadowLayer(
                    4 * screenDensity, 1f, -1f,
                    mColorShadow
            )
        }
    }

    /**
     * Sets the countdown size and colour but leaves any shadow layer that earlier calls put on the
     * shared paint.
     */
    private fun prepareCountdownPaint() {
        if (mPaint != null) {
            mPaint!!.isAntiAlias = true
            mPaint!!.typeface = mTypeFaceHelvetica
            mPaint!!.textAlign = Paint.Align.CENTER
            mPaint!!.style = Paint.Style.FILL
            mPaint!!.color = Color.YELLOW
            mPaint!!.textSize = countdownTextSize.toFloat()
        }
    }

    /**
     * Zeroing every coordinate makes onDraw treat all four corners as missing, so cornerCount
     * drops to 0 and alignment fails. It also restarts the bad-frame count.
     */
    private fun resetQuadPoints() {
        badFrames = 0
        quadPoints.topLeft.x = 0
        quadPoints.topLeft.y = 0
        quadPoints.topRight.x = 0
        quadPoints.topRight.y = 0
        quadPoints.bottomLeft.x = 0
        quadPoints.bottomLeft.y = 0
        quadPoints.bottomRight.x = 0
        quadPoints.bottomRight.y = 0
    }

    /**
     * Runs when the countdown finishes. Clearing photoTimer and then stopping tracking, which
     * nulls motionManager, makes the next onDraw skip the auto-capture block, so no new countdown
     * starts during the capture. The capture itself goes through the app's main-thread executor.
     */
    private val countdownCompletion: DepositModel.CompletionHandler =
            object : DepositModel.CompletionHandler {
                override fun completion() {
                    synchronized(this@CameraOverlay) { photoTimer = null }

                    setTakingPicture()
                    stopMotionTracking()
                    val executor = AppExecutors.sharedInstance().mainThread()
                    executor.execute(Runnable { mCameraActivity.takePicture(null, mCameraMode) })
                }
            }

    /**
     * Switches the overlay to the taking-picture text and a 64 dp hold-steady bitmap.
     * mIsTakingPicture makes them render even when edge instructions are off.
     */
    private fun setTakingPicture() {
        mActionText = mCameraActivity.getResources().getString(R.string.rdc_camera_taking_picture)
        mBitmapAction = VIPImageUtils.getBitmapFromVectorDrawable(
                mCameraActivity, R.drawable.rdc_hold_steady,
                (64 * screenDensity).toInt(), (64 * screenDensity).toInt()
        )
        mIsTakingPicture = true
    }

    /**
     * Creates the manager only once under the lock, then starts tracking 500 ms later on the main
     * looper. If stopMotionTracking runs within that delay, the manager is null and the posted
     * start does nothing.
     */
    private fun startMotionTracking() {
        synchronized(this) {
            if (motionManager == null) motionManager = CameraMotionManager(
                    mCameraActivity
            )
        }
        val looper = Looper.getMainLooper()
        val mainHandler = Handler(looper)
        mainHandler.postDelayed({
            if (motionManager != null) motionManager!!.startTrackingMotion()
        }, 500)
    }

    /**
     * Stops tracking and discards the manager, so the next start builds a fresh one.
     */
    private fun stopMotionTracking() {
        synchronized(this) {
            if (motionManager != null) motionManager!!.stopTrackingMotion()
            motionManager = null
        }
    }

    fun isLiveCornersEnabled(): Boolean {
        return mShowCorners
    }

    /**
     * The first call lazily builds geometry from the activity's fractional viewport. For example,
     * width 1080 with viewport left 0.1 and right 0.9 gives mLeft 108 and mRight 972, and the crop
     * bounds then become 108 + 172 = 280 and 972 − 172 = 800.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        try {
            if (mPaint == null) {
                mPaint = Paint()
                mLeft = (mWidth * mCameraActivity.rectViewportPreview.left).toInt()
                mRight = (mWidth * mCameraActivity.rectViewportPreview.right).toInt()
                mTop = (mHeight * mCameraActivity.rectViewportPreview.top).toInt()
                mBottom = (mHeight * mCameraActivity.rectViewportPreview.bottom).toInt()
                mCropBounds = Rect()
                mCropBounds!!.left = mLeft + ((mRight - mLeft) * 0.2).toInt()
                mCropBounds!!.top = mTop + ((mBottom - mTop) * 0.3).toInt()
                mCropBounds!!.bottom = mBottom - ((mBottom - mTop) * 0.3).toInt()
                mCropBounds!!.right = mRight - ((mRight - mLeft) * 0.2).toInt()
                mPathGrid = Path()
                mPathViewport = Path()
                mPathViewport!!.addRect(
                        RectF(
                                mLeft.toFloat(), mTop.toFloat(), mRight.toFloat(),
                                mBottom.toFloat()
                        ), Path.Direction.CW
                )
                mTypeFaceHelvetica = Typeface.create(
                        StringDecoder.decodeStringSecure("16538"),
                        Typeface.NORMAL
                )
                // The action text sits below centre by its own size plus 8 dp. For example, height
                // 1920, text size 48 and padding 24 give 960 + 48 + 24 = 1032.
                mActionTextPadding = (8.0 * screenDensity).toInt()
                mActionButtonY = mHeight / 2 + mTextSizeAction + mActionTextPadding
            }

            // The lock keeps the timer and manager checks consistent with countdownCompletion,
            // setCameraMode and the tracking methods, which also change them.
            synchronized(this) {
                // Auto-capture occurs when stable, good focus, and good illumination.
                var stable = true
                // In automatic mode, stable, bright and sharp together start a countdown if none
                // is running. Failing any one of them stops and discards it, so the count restarts
                // from the beginning next time. In other modes stable stays true.
                if ((mCameraMode == CameraActivity.VIP_CAMERA_MODE_AUTOMATIC) &&
                        (motionManager != null)
                ) {
                    stable = motionManager!!.isDeviceStable
                    if (stable &&
                            (averageLuma >= VIP_MIN_LUMINOSITY) &&
                            (focusScore >= VIP_MIN_FOCUS_SCORE)
                    ) {
                        // Set timer here if needed.
                        if (photoTimer == null) {
                            photoTimer = CountdownTimer(
                                    3,
                                    750L,
                                    countdownCompletion
                            )
                        }
                    } else {
                        if (photoTimer != null) {
                            photoTimer!!.stop()
                            photoTimer = null
                        }
                    }
                }

                // Show the user the state of illumination, focus, and orientation sensors.
                val scoreFactor = 4
                var left = 0
                var top = 0
                if (mBitmapLightOk != null) {
                    left = mWidth - mBitmapLightOk!!.width - (scoreFactor * screenDensity).toInt()
                    // If the light bitmap is missing, top stays 0 and left starts at 0 for the
                    // remaining glyphs.
                    top = mTopCameraGlyphs
                    if (averageLuma >= VIP_MIN_LUMINOSITY) {
                        canvas.drawBitmap(mBitmapLightOk!!, left.toFloat(), top.toFloat(), mPaint)
                    } else {
                        canvas.drawBitmap(
                                mBitmapLightNotOk!!, left.toFloat(), top.toFloat(),
                                mPaint
                        )
                    }
                    left = left - mBitmapLightOk!!.getWidth() - (scoreFactor * screenDensity).toInt()
                }
                if (mBitmapFocusOk != null) {
                    if (focusScore >= VIP_MIN_FOCUS_SCORE) {
                        canvas.drawBitmap(mBitmapFocusOk!!, left.toFloat(), top.toFloat(), mPaint)
                    } else {
                        canvas.drawBitmap(
                                mBitmapFocusNotOk!!, left.toFloat(), top.toFloat(),
                                mPaint
                        )
                    }
                    left = left - mBitmapFocusOk!!.getWidth() - (scoreFactor * screenDensity).toInt()
                }
                if (mBitmapGyroOk != null) {
                    if (stable) {
                        canvas.drawBitmap(mBitmapGyroOk!!, left.toFloat(), top.toFloat(), mPaint)
                    } else {
                        canvas.drawBitmap(mBitmapGyroNotOk!!, left.toFloat(), top.toFloat(), mPaint)
                    }
                }
                // The corner block runs when the device is unstable, or when focus and light both
                // pass. A stable device with poor focus or light draws only the glyph row.
                if (!stable ||
                        ((focusScore >= VIP_MIN_FOCUS_SCORE) &&
                                (averageLuma >= VIP_MIN_LUMINOSITY))
                ) {
                    if (mShowCorners) {
                        // Count the detected corners that lie outside the crop bounds.
                        var cornerCount = 0
                        if ((quadPoints.topLeft.x > 0) && (quadPoints.topLeft.y > 0)) {
                            if ((quadPoints.topLeft.x <= mCropBounds!!.left) &&
                                    (quadPoints.topLeft.y <= mCropBounds!!.top)
                            ) {
                                cornerCount++
                            }
                        }
                        if ((quadPoints.bottomLeft.x > 0) && (quadPoints.bottomLeft.y > 0)) {
                            if ((quadPoints.bottomLeft.x <= mCropBounds!!.left) &&
                                    (quadPoints.bottomLeft.y >= mCropBounds!!.bottom)
                            ) {
                                cornerCount++
                            }
                        }
                        if ((quadPoints.topRight.x > 0) && (quadPoints.topRight.y > 0)) {
                            if ((quadPoints.topRight.x >= mCropBounds!!.right) &&
                                    (quadPoints.topRight.y <= mCropBounds!!.top)
                            ) {
                                cornerCount++
                            }
                        }
                        if ((quadPoints.bottomRight.x > 0) && (quadPoints.bottomRight.y > 0)) {
                            if ((quadPoints.bottomRight.x >= mCropBounds!!.right) &&
                                    (quadPoints.bottomRight.y >= mCropBounds!!.bottom)
                            ) {
                                cornerCount++
                            }
                        }
                        // Angle at each corner, measured between its two neighbouring corners. All
                        // four must fall within the inclusive companion band.
                        val topLeftAngle = VIPQuadrilateral.getAngle(
                                quadPoints.topLeft,
                                quadPoints.topRight,
                                quadPoints.bottomLeft
                        )
                        val topRightAngle = VIPQuadrilateral.getAngle(
                                quadPoints.topRight,
                                quadPoints.topLeft,
                                quadPoints.bottomRight
                        )
                        val bottomLeftAngle = VIPQuadrilateral.getAngle(
                                quadPoints.bottomLeft,
                                quadPoints.topLeft,
                                quadPoints.bottomRight
                        )
                        val bottomRightAngle = VIPQuadrilateral.getAngle(
                                quadPoints.bottomRight,
                                quadPoints.topRight,
                                quadPoints.bottomLeft
                        )

                        // Alignment fails when any corner misses the crop region or any angle
                        // leaves the band. The view then draws nothing more, unless an automatic
                        // countdown is running, in which case the cancel hint is shown.
                        if ((cornerCount != 4) ||
                                (topLeftAngle < VIP_CORNER_ANGLE_MIN) ||
                                (topLeftAngle > VIP_CORNER_ANGLE_MAX) ||
                                (topRightAngle < VIP_CORNER_ANGLE_MIN) ||
                                (topRightAngle > VIP_CORNER_ANGLE_MAX) ||
                                (bottomLeftAngle < VIP_CORNER_ANGLE_MIN) ||
                                (bottomLeftAngle > VIP_CORNER_ANGLE_MAX) ||
                                (bottomRightAngle < VIP_CORNER_ANGLE_MIN) ||
                                (bottomRightAngle > VIP_CORNER_ANGLE_MAX)
                        ) {
                            contentDescription = mAccessibilityLabelAlign
                            if ((mCameraMode == CameraActivity.VIP_CAMERA_MODE_MANUAL) ||
                                    ((mCameraMode == CameraActivity.VIP_CAMERA_MODE_AUTOMATIC) &&
                                            (photoTimer == null))
                            ) {
                                return  // nothing
                            }
                            // A countdown is running in auto capture: show the cancel hint.
                            if (mCameraMode == CameraActivity.VIP_CAMERA_MODE_AUTOMATIC) {
                                prepareCancelPaint()
                                canvas.drawText(
                                        (cancelInstruction)!!, mWidth / 2f,
                                        mActionButtonY.toFloat(), mPaint!!
                                )
                            }
                        }
                        // Countdown number drawn just above centre, reached both with and without
                        // alignment.
                        if ((mCameraMode == CameraActivity.VIP_CAMERA_MODE_AUTOMATIC) && (photoTimer != null)) {
                            prepareCountdownPaint()
                            val tVal = String.format(Locale.US, "%d", photoTimer!!.count)
                            canvas.drawText(
                                    tVal,
                                    mWidth / 2f,
                                    (mHeight / 2f) - mActionTextPadding,
                                    mPaint!!
                            )
                        }
                        // Exact negation of the failure test above: all four corners counted and
                        // all angles in band.
                        if (((cornerCount == 4)) &&
                                (topLeftAngle >= VIP_CORNER_ANGLE_MIN) &&
                                (topLeftAngle <= VIP_CORNER_ANGLE_MAX) &&
                                (topRightAngle >= VIP_CORNER_ANGLE_MIN) &&
                                (topRightAngle <= VIP_CORNER_ANGLE_MAX) &&
                                (bottomLeftAngle >= VIP_CORNER_ANGLE_MIN) &&
                                (bottomLeftAngle <= VIP_CORNER_ANGLE_MAX) &&
                                (bottomRightAngle >= VIP_CORNER_ANGLE_MIN) &&
                                (bottomRightAngle <= VIP_CORNER_ANGLE_MAX)
                        ) {
                            contentDescription = if (mCameraMode == CameraActivity.VIP_CAMERA_MODE_AUTOMATIC)
                                mAccessibilityLabelHoldSteady
                            else
                                mAccessibilityLabelTapPhoto
                            // Text appears only while a countdown runs, when the schema asks for
                            // edge instructions, or during a capture.
                            if (mActionText!!.isNotEmpty()) {
                                if (photoTimer != null || mSchema.showEdgeInstructions || mIsTakingPicture) {
                                    // If there's an action to be rendered, do so.
                                    prepareActionPaint()
                                    canvas.drawText(
                                            mActionText!!,
                                            (mWidth / 2f),
                                            mActionButtonY.toFloat(), mPaint!!
                                    )
                                }
                            }
                            // The bitmap is hidden during a countdown so that the number has the
                            // centre to itself.
                            if (mBitmapAction != null && photoTimer == null) {
                                if (mSchema.showEdgeInstructions || mIsTakingPicture) {
                                    // If there is a bitmap to render, do so.
                                    canvas.drawBitmap(
                                            mBitmapAction!!,
                                            (mWidth / 2f) - (mBitmapAction!!.getWidth() / 2f),
                                            (mHeight / 2f) - mBitmapAction!!.getHeight() - mActionTextPadding,
                                            mPaint
                                    )
                                }
                            }

                            // Shade the viewport outside the detected quadrilateral.
                            if (mPaint != null) {
                                mPaint!!.color = mColorCornerFill
                                mPaint!!.style = Paint.Style.FILL
                            }
                            if (mPathGrid != null) {
                                mPathGrid!!.reset()
                                mPathGrid!!.moveTo(
                                        quadPoints.topLeft.x.toFloat(),
                                        quadPoints.topLeft.y.toFloat()
                                )
                                mPathGrid!!.lineTo(
                                        quadPoints.topRight.x.toFloat(),
                                        quadPoints.topRight.y.toFloat()
                                )
                                mPathGrid!!.lineTo(
                                        quadPoints.bottomRight.x.toFloat(),
                                        quadPoints.bottomRight.y.toFloat()
                                )
                                mPathGrid!!.lineTo(
                                        quadPoints.bottomLeft.x.toFloat(),
                                        quadPoints.bottomLeft.y.toFloat()
                                )
                                mPathGrid!!.lineTo(
                                        quadPoints.topLeft.x.toFloat(),
                                        quadPoints.topLeft.y.toFloat()
                                )
                                mPathGrid!!.close()
                            }
                            // The DIFFERENCE clip excludes the quadrilateral, so filling the
                            // viewport rectangle shades only the area around the document. The
                            // clip stays in force for the rest of this draw.
                            canvas.clipPath(mPathGrid!!, Region.Op.DIFFERENCE)
                            canvas.drawPath(mPathViewport!!, mPaint!!)

                            // Outline the shape defined by the four corners.
                            if (mPaint != null) {
                                mPaint!!.color = mColorCornerStroke
                                mPaint!!.style = Paint.Style.STROKE
                                mPaint!!.strokeWidth = mStrokeWidthCorners
                            }
                            // Each outline vertex is pushed outward by half the stroke width
                            // because the clip still hides anything inside the quadrilateral.
                            // Otherwise the inner half of the stroke would be cut off.
                            val offset = mStrokeWidthCorners / 2f
                            if (mPathGrid != null) {
                                mPathGrid!!.reset()
                                mPathGrid!!.moveTo(
                                        quadPoints.topLeft.x - offset, quadPoints
                                        .topLeft.y - offset
                                )
                                mPathGrid!!.lineTo(
                                        quadPoints.topRight.x + offset,
                                        quadPoints.topRight.y - offset
                                )
                                mPathGrid!!.lineTo(
                                        quadPoints.bottomRight.x + offset,
                                        quadPoints.bottomRight.y + offset
                                )
                                mPathGrid!!.lineTo(
                                        quadPoints.bottomLeft.x - offset,
                                        quadPoints.bottomLeft.y + offset
                                )
                                mPathGrid!!.lineTo(
                                        quadPoints.topLeft.x - offset, quadPoints.topLeft
                                        .y - offset
                                )
                                mPathGrid!!.close()
                            }
                            canvas.drawPath(mPathGrid!!, mPaint!!)
                        } else {
                            // Reached when alignment fails. With a running automatic countdown, it
                            // redraws the count at the same spot, changing only the colour and
                            // size on the shared paint.
                            if ((mCameraMode == CameraActivity.VIP_CAMERA_MODE_AUTOMATIC) && (photoTimer != null)) {
                                // Keep showing the countdown while the corners are out of alignment.
                                mPaint!!.color = Color.YELLOW
                                mPaint!!.textSize = countdownTextSize.toFloat()
                                val tVal = String.format(Locale.US, "%d", photoTimer!!.count)
                                canvas.drawText(
                                        tVal,
                                        mWidth / 2f,
                                        (mHeight / 2f) - mActionTextPadding,
                                        mPaint!!
                                )
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Drawing errors are printed rather than rethrown, so one bad frame does not take down
            // the view.
            e.printStackTrace()
        }
        super.onDraw(canvas)
    }

    /**
     * Ignores the parent's measure specs and always takes the preview size read in init.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(mWidth, mHeight)
    }

    fun onPause() {
        stopMotionTracking()
    }

    fun onResume() {
        // Tracking restarts when a manager exists but is idle. A null manager is recreated only in
        // auto mode while no picture is being taken.
        if (motionManager != null) {
            if (!motionManager!!.isTrackingMotion) startMotionTracking()
        } else if (mCameraMode == CameraActivity.VIP_CAMERA_MODE_AUTOMATIC && !mIsTakingPicture) {
            startMotionTracking()
        }
    }

    /**
     * A tap counts only if ACTION_DOWN landed strictly inside the viewport and the finger moved at
     * most 12 dp on each axis (36 px at density 3). Every event is consumed.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Detect touch gesture and then synthesize a click.
        if (mTouchEnabled) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> if (mPointStartTouch != null) {
                    mPointStartTouch!!.x = event.x.toInt()
                    mPointStartTouch!!.y = event.y.toInt()
                }

                MotionEvent.ACTION_UP -> if ((mPointStartTouch!!.x > mLeft) &&
                        (mPointStartTouch!!.x < mRight) &&
                        (mPointStartTouch!!.y > mTop) &&
                        (mPointStartTouch!!.y < mBottom)
                ) {
                    if ((Math.abs((mPointStartTouch!!.x - event.x.toInt()).toDouble()) <= 12 * screenDensity) &&
                            (Math.abs((mPointStartTouch!!.y - event.y.toInt()).toDouble()) <= 12 * screenDensity)
                    ) {
                        // Touch is disabled before the capture starts, so repeated taps cannot
                        // trigger overlapping pictures.
                        mTouchEnabled = false
                        setTakingPicture()
                        performClick()
                        mCameraActivity.takePicture(event, mCameraMode)
                    }
                }

                // Resetting to (0, 0) puts the start point outside the strict viewport test, so a
                // stray ACTION_UP after a cancel is ignored.
                MotionEvent.ACTION_CANCEL -> if (mPointStartTouch != null) {
                    mPointStartTouch!!.x = 0
                    mPointStartTouch!!.y = 0
                }

                else -> {}
            }
        }
        return true
    }

    /**
     * Overridden so that the synthesized tap goes through the standard click path used by
     * accessibility services.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * The parameter shadows the field, so inside the when, this.mCameraMode still holds the
     * previous mode. Switching to off from automatic therefore keeps the corners and text. Every
     * call ends by storing the mode, clearing the capture flag, cancelling any countdown and
     * invalidating.
     */
    fun setCameraMode(mCameraMode: Int) {
        when (mCameraMode) {
            CameraActivity.VIP_CAMERA_MODE_AUTOMATIC -> {
                mShowCorners = true
                mActionText = mCameraActivity.getResources().getString(R.string.rdc_camera_auto_message)
                mBitmapAction = VIPImageUtils.getBitmapFromVectorDrawable(
                        mCameraActivity,
                        R.drawable.rdc_hold_steady,
                        (64 * screenDensity).toInt(), (64 * screenDensity).toInt()
                )
                mTouchEnabled = false
                startMotionTracking()
            }

            CameraActivity.VIP_CAMERA_MODE_MANUAL -> {
                mShowCorners = true
                mActionText = mCameraActivity.getResources().getString(R.string.rdc_camera_manual_message)
                mBitmapAction = VIPImageUtils.getBitmapFromVectorDrawable(
                        mCameraActivity, R.drawable.rdc_touch_app,
                        (64 * screenDensity).toInt(), (64 * screenDensity).toInt()
                )
                mTouchEnabled = true
                stopMotionTracking()
            }

            CameraActivity.VIP_CAMERA_MODE_OFF -> {
                if (this.mCameraMode != CameraActivity.VIP_CAMERA_MODE_AUTOMATIC) {
                    mShowCorners = false
                    mActionText = StringDecoder.decodeStringSecure("16543")
                }
                mTouchEnabled = false
                stopMotionTracking()
            }

            else -> {}
        }
        this.mCameraMode = mCameraMode
        mIsTakingPicture = false

        synchronized(this) {
            if (photoTimer != null) {
                photoTimer!!.stop()
                photoTimer = null
            }
        }

        invalidate()
    }

    fun setEnableTouch() {
        mTouchEnabled = true
    }

    /**
     * Any corner coordinate at or below 0 marks the frame as bad, and the sixth bad frame in a row
     * clears the quad. A good frame averages each coordinate 50/50 with the stored one; from a
     * reset at 0, a steady 200 reads 100, then 150, then 175. The statistics are stored either
     * way, and no redraw is requested here.
     */
    fun updateFrame(
            pointTL: Point, pointTR: Point, pointBL: Point, pointBR: Point,
            averageLuma: Float, focusScore: Float
    ) {
        // Sanity check the incoming frame.
        // Otherwise lowpass the quad points to smooth out frequent updates.
        if ((pointTL.x <= 0) || (pointBL.x <= 0) || (pointTR.x <= 0) || (pointBR.x <= 0) ||
                (pointTL.y <= 0) || (pointBL.y <= 0) || (pointTR.y <= 0) || (pointBR.y <= 0)
        ) {            // Reset the quad points after too many bad frames in a row.
            badFrames++
            if (badFrames > VIP_BAD_FRAME_ALLOWANCE) {
                resetQuadPoints()
            }
        } else {
            quadPoints.topLeft.x = (quadPoints.topLeft.x * 0.5f + pointTL.x * 0.5f).toInt()
            quadPoints.topLeft.y = (quadPoints.topLeft.y * 0.5f + pointTL.y * 0.5f).toInt()
            quadPoints.topRight.x = (quadPoints.topRight.x * 0.5f + pointTR.x * 0.5f).toInt()
            quadPoints.topRight.y = (quadPoints.topRight.y * 0.5f + pointTR.y * 0.5f).toInt()
            quadPoints.bottomLeft.x = (quadPoints.bottomLeft.x * 0.5f + pointBL.x * 0.5f).toInt()
            quadPoints.bottomLeft.y = (quadPoints.bottomLeft.y * 0.5f + pointBL.y * 0.5f).toInt()
            quadPoints.bottomRight.x = (quadPoints.bottomRight.x * 0.5f + pointBR.x * 0.5f).toInt()
            quadPoints.bottomRight.y = (quadPoints.bottomRight.y * 0.5f + pointBR.y * 0.5f).toInt()
            badFrames = 0
        }

        // Store the frame's statistics so they can be drawn.
        this.averageLuma = averageLuma
        this.focusScore = focusScore
    }

    /**
     * Thresholds: luma and focus are compared with >=, and corner angles from getAngle must fall
     * in the inclusive 85–95 band.
     */
    companion object {
        private const val VIP_BAD_FRAME_ALLOWANCE = 5
        private const val VIP_CORNER_ANGLE_MIN = 85f
        private const val VIP_CORNER_ANGLE_MAX = 95f
        private const val VIP_MIN_LUMINOSITY = 64f
        private const val VIP_MIN_FOCUS_SCORE = 46f
    }
}
