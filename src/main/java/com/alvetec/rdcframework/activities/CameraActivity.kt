/*
 * Runs the camera screen for one side of a check in a remote-deposit flow: it shows instructions
 * and an alignment hint, takes a photo, processes it with VIPLibrary and either shows a preview or
 * an error list before the photo is saved to the deposit item. Control starts in onCreate, which
 * waits for the deposit LiveData and then calls startCamera. The camera callbacks pictureTaken and
 * pictureFailed lead to processPhoto, which runs on the image-processing executor and hands back
 * to the main thread. From there acceptPhoto saves the images and queues uploads, while
 * resetCamera returns to the live camera. The fields bitmapInput, bwBitmap, colorBitmap and the
 * two byte arrays are shared between these steps and the background work.
 */
package com.alvetec.rdcframework.activities

import android.app.ActivityOptions
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.slider.Slider
import com.alvetec.rdcframework.AppExecutors
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.dialogs.Tooltip
import com.alvetec.rdcframework.dialogs.WorkingDialog
import com.alvetec.rdcframework.model.Deposit
import com.alvetec.rdcframework.model.DepositItem
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.model.DepositModel.RDCImageSide
import com.alvetec.rdcframework.model.ResultsConverters
import com.alvetec.rdcframework.network.DepositItemUpdateOperation.RDCDepositItemUpdateOperationType
import com.alvetec.rdcframework.network.NetworkQueue
import com.alvetec.rdcframework.utility.EventManager
import com.alvetec.rdcframework.utility.EventManager.RDCUserEvents
import com.alvetec.rdcframework.viewmodel.DepositViewModel
import com.alvetec.rdcframework.views.CameraOverlay
import com.alvetec.rdcframework.views.CameraPreview
import com.alvetec.rdcframework.views.FocusRectView
import com.alvetec.rdcframework.views.FrontCheckView
import com.alvetec.rdcframework.views.RearCheckView
import com.alvetec.rdcframework.views.UISchema
import com.alvetec.rdcframework.views.VIPViewUtils
import com.alvetec.viplibrary.RearEndorsementTest
import com.alvetec.viplibrary.VIPLibrary

import app.strings.StringDecoder
import app.bootstrap.ActivityLifecycleHooks

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements CameraCallbacks, whose pictureTaken and pictureFailed overrides below are what the
 * camera view calls once a capture ends.
 */
class CameraActivity : AppCompatActivity(), CameraCallbacks {
    private lateinit var mLayoutView: RelativeLayout
    lateinit var mLayoutAlignment // alignment image overlay
            : ConstraintLayout
    lateinit var mCameraPreview // camera preview screen
            : CameraPreview
    lateinit var mCameraMode: ToggleButton
    private lateinit var mButtonInfo // information button
            : ImageButton
    private lateinit var mTitle // camera title section of top toolbar
            : TextView
    var mOverlay // camera overlay view
            : CameraOverlay? = null
    lateinit var mFocusRectView // focus rectangle view
            : FocusRectView
    private lateinit var mPhotoPreviewView // image preview
            : ImageView
    private lateinit var mSliderBrightness: Slider
    private lateinit var mToolbarCameraTop: LinearLayout
    private lateinit var mToolbarCameraBottom: LinearLayout
    private lateinit var mToolbarPreview: LinearLayout
    private lateinit var mButtonFlash: ImageButton // flash mode button
    private lateinit var mButtonReject: ImageButton // reject picture button
    private lateinit var mButtonAccept: Button // accept picture button
    private lateinit var mButtonInfoPreview: ImageButton // preview screen information button
    protected lateinit var cameraInstructionActivityResultLauncher: ActivityResultLauncher<Intent>
    lateinit var sharedPrefs: SharedPreferences
    /**
     * Read from the intent in onCreate. When true, accepting the front photo switches this same
     * activity to the back side and clears the flag, so accepting the back photo then finishes
     * normally.
     */
    private var mAutoMode // RDCImage was captured in Auto mode if true
            = false
    /**
     * Index of the current flash state: 0 for the entry paired with the flash-off icon, 1 for
     * "auto" and 2 for "on", as set at the end of setNextFlashMode. It starts at 0 to match the
     * flash-off icon set in onCreate.
     */
    private var mFlashMode = 0 // flash mode
    private var tooltip: Tooltip? = null
    private lateinit var mSchema: UISchema // color schema reference
    private lateinit var mDepositModel: DepositModel // RDC controller
    private lateinit var mCameraViewModel: DepositViewModel
    /**
     * Chosen from the intent in onCreate. acceptPhoto switches it to BACK in auto mode, and most
     * branches (titles, overlays, preferences, error tables) key off it.
     */
    var mImageSide // side of check being photographed
            : RDCImageSide? = null
    private var mDepositItem // deposit item being updated
            : DepositItem? = null
    /**
     * This field and the next three are filled only by savePhotosLocal from a processing result.
     * savePhotosToModel hands them to the model and clearPhotosLocal nulls them.
     */
    private var bwBitmap // bw rectified result image
            : Bitmap? = null
    private var colorBitmap // color rectified result image
            : Bitmap? = null
    private var bwImageData // bw bitmap image data
            : ByteArray? = null
    private var colorImageData // color bitmap image data
            : ByteArray? = null
    /**
     * The decoded camera photo from setPhoto. adjustContrast and acceptPhoto both lock on this
     * object, so it cannot be recycled while background processing reads it.
     */
    private var bitmapInput: Bitmap? = null
    private lateinit var mVIP // reference to VIPLibrary class
            : VIPLibrary
    var photoSize = Rect() // size of photo
    var sizePreview = Rect() // size of camera preview
    /**
     * Passed to VIPLibrary.processPhoto as the photo viewport when a picture is processed.
     */
    var rectViewportPhoto = RectF()
    /**
     * Fractional viewport within the preview. showAlignmentImage multiplies it by sizePreview to
     * get pixel spans.
     */
    var rectViewportPreview = RectF()
    /**
     * Converts a preview-pixel touch point into a 200x200 area in the -1000..1000 camera
     * coordinate space. For x = 540 on a 1080-wide preview, 540/1080*2000-1000 = 0, so the area
     * runs from 0 to 200. For x = 1080 the value 1000 is clamped to 800, so the area still ends at
     * 1000.
     */
    private fun calculateFocusArea(x: Int, y: Int): Rect {
        // map the point to the -1000..1000 camera area space, keeping room for the 200 wide area
        val left = (x / mCameraPreview.width.toFloat() * 2000 - 1000).toInt().coerceIn(-1000, 800)
        // The same mapping is applied to the vertical coordinate, which becomes the top edge of
        // the returned rectangle.
        val right = (y / mCameraPreview.height.toFloat() * 2000 - 1000).toInt().coerceIn(-1000, 800)
        return Rect(left, right, left + 200, right + 200)
    }

    /**
     * Reports the cancel event before the default back handling closes the activity.
     */
    override fun onBackPressed() {
        EventManager.sendUserEventNotification(RDCUserEvents.takePhotosCancel)
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Everything runs inside one try block, so a failure at any step only shows a toast and leaves
     * the remaining setup undone.
     */
    override fun onCreate(bundle: Bundle?) {
        ActivityLifecycleHooks.onCreateEnter(this, bundle)
        try {
            // The window feature has to be requested before any content view is attached, which is
            // why this comes ahead of super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            mDepositModel = DepositModel.sharedInstance()
            mSchema = UISchema.sharedInstance()
            super.onCreate(bundle)
            // A theme id of zero or less keeps the manifest theme. The theme is applied before
            // setContentView so the inflated layout picks it up.
            if (mSchema.themeResourceId > 0) {
                setTheme(mSchema.themeResourceId)
            }
            setContentView(R.layout.rdc_activity_camera)
            // On Android 11 and later the status bar is hidden through the insets controller.
            // Older versions use the deprecated fullscreen window flag instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val controller = window.insetsController
                controller?.hide(WindowInsets.Type.statusBars())
            } else {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }
            // Keeps the display awake while the camera is in use.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            mCameraViewModel = ViewModelProvider(this).get(DepositViewModel::class.java)
            // LiveData only delivers values once the activity reaches the started state. So the
            // callback, and the startCamera call in it, run after all the view lookups further
            // down have finished.
            if (mCameraViewModel.deposit != null) {
                mCameraViewModel.deposit?.observe(this, object : Observer<Deposit?> {
                    override fun onChanged(deposit: Deposit?) {
                        if (deposit == null) {
                            return
                        }
                        // Removes itself on the first non-null deposit, so item selection and
                        // startCamera happen once per activity instance.
                        mCameraViewModel.deposit?.removeObserver(this)
                        val intent2 = intent
                        val extras = intent2.extras
                        if (extras != null) {
                            // A missing index extra reads as 0, which selects the first deposit
                            // item.
                            var i = extras.getInt("com.alvetec.deposit.selectedItemIndex")
                            mDepositItem = deposit.items?.get(i)
                            if (mDepositModel.debugMode) {
                                val s =
                                    java.lang.String.format(
                                        "CameraActivity: selected=%d depositItem=%d hasFront=%s",
                                        intent.extras!!.getInt("com.alvetec.deposit.selectedItemIndex"),
                                        mDepositItem!!.itemId,
                                        if (mDepositItem!!.isFrontImagePresent) "YES" else StringDecoder.decode("16815")
                                    )
                                Log.d("RDCFramework", s)
                            }
                        } else {
                            // Without extras no deposit item is selected; finish only schedules
                            // the close and does not stop the rest of this callback.
                            finish()
                        }
                        // Starts the camera UI for the side chosen below from the intent.
                        startCamera(false)
                    }
                })
            }
            mAutoMode = intent.getBooleanExtra("com.alvetec.deposit.autoMode", false)
            // A missing extra defaults to true, so the screen photographs the FRONT unless told
            // otherwise.
            mImageSide =
                if (intent.extras!!.getBoolean(StringDecoder.decode("16623"), true)) RDCImageSide.FRONT else RDCImageSide.BACK

            // get references to objects in the activity
            mVIP = VIPLibrary()
            // Private settings store, used for the camera mode and for the per-side instruction
            // flags.
            sharedPrefs = getSharedPreferences("RDCSettings", MODE_PRIVATE)
            mLayoutView = findViewById(R.id.layoutView)
            mLayoutAlignment =
                mLayoutView.findViewById(R.id.layoutAlignment) // reference to alignment layout overlay
            mToolbarCameraTop = findViewById(R.id.layoutToolbarTop)
            mToolbarCameraBottom = findViewById(R.id.layoutToolbarCamera)
            mToolbarPreview = findViewById(R.id.layoutToolbarPreview)
            mTitle = findViewById(R.id.textLabel)
            mButtonFlash = findViewById(R.id.buttonFlash)
            mCameraMode = findViewById(R.id.switchCameraMode)
            mButtonInfo = findViewById(R.id.buttonInfo)
            mCameraPreview = findViewById(R.id.cameraPreview)
            mPhotoPreviewView = findViewById(R.id.imageZoom)
            mButtonAccept = findViewById(R.id.buttonAcceptPreview)
            mButtonReject = findViewById(R.id.buttonDeletePreview)
            mButtonInfoPreview = findViewById(R.id.buttonInfoPreview)
            mSliderBrightness = findViewById(R.id.contrastSlider)
            val imageViewMin: ImageView = findViewById(R.id.sliderLeftImage)
            val imageViewMax: ImageView = findViewById(R.id.sliderRightImage)

            // use color schema colors to update appearance
            mToolbarCameraTop.setBackgroundColor(mSchema.getColorPrimary(this))
            mToolbarCameraBottom.setBackgroundColor(mSchema.getColorPrimary(this))
            mToolbarPreview.setBackgroundColor(mSchema.getColorPrimary(this))
            mCameraMode.setTextColor(mSchema.getColorOnPrimary(this))
            mTitle.setTextColor(mSchema.getColorBarLabel(this))
            val textInfo = findViewById<TextView>(R.id.textLabelInfo)
            textInfo.setTextColor(mSchema.getColorBarLabel(this))
            mButtonFlash.setImageDrawable(
                VIPViewUtils.getTintedDrawable(
                    this,
                    R.drawable.rdc_flash_off,
                    mSchema.getColorOnPrimary(this)
                )
            )
            mButtonInfo.setImageDrawable(
                VIPViewUtils.getTintedDrawable(
                    this,
                    R.drawable.rdc_info,
                    mSchema.getColorOnPrimary(this)
                )
            )
            mButtonInfoPreview.setImageDrawable(
                VIPViewUtils.getTintedDrawable(
                    this,
                    R.drawable.rdc_info,
                    mSchema.getColorOnPrimary(this)
                )
            )
            mButtonReject.setImageDrawable(
                VIPViewUtils.getTintedDrawable(
                    this,
                    R.drawable.rdc_delete,
                    mSchema.getColorOnPrimary(this)
                )
            )
            mButtonAccept.setTextColor(mSchema.getColorOnPrimary(this))
            imageViewMin.setImageDrawable(
                VIPViewUtils.getTintedDrawable(
                    this,
                    R.drawable.rdc_darkness,
                    mSchema.getColorBarLabel(this)
                )
            )
            imageViewMax.setImageDrawable(
                VIPViewUtils.getTintedDrawable(
                    this,
                    R.drawable.rdc_brightness,
                    mSchema.getColorBarLabel(this)
                )
            )
            // A ColorStateList with one empty state set matches every view state, so the slider
            // parts get a single fixed color.
            val colorThumb =
                ColorStateList(arrayOf<IntArray>(intArrayOf()), intArrayOf(mSchema.getColorOnPrimary(this)))
            val colorTrackActive = ColorStateList(
                arrayOf(intArrayOf()), intArrayOf(
                    ContextCompat.getColor(this, R.color.rdcSliderTrackActive)
                )
            )
            val colorTrackInactive = ColorStateList(
                arrayOf<IntArray>(intArrayOf()), intArrayOf(
                    ContextCompat.getColor(this, R.color.rdcSliderTrackInactive)
                )
            )
            mSliderBrightness.setThumbTintList(colorThumb)
            mSliderBrightness.setTrackActiveTintList(colorTrackActive)
            mSliderBrightness.setTrackInactiveTintList(colorTrackInactive)

            // update typeface values
            VIPViewUtils.setTypeface(mTitle, mSchema.fontBody)
            VIPViewUtils.setTypeface(textInfo, mSchema.fontCaption)
            val fontCaption = mSchema.fontCaption
            if (fontCaption != null) {
                mCameraMode.setTypeface(fontCaption)
            }
            val fontButton = mSchema.fontButton
            if (fontButton != null) {
                mButtonAccept.setTypeface(fontButton)
            }
            // Only drags by the user reprocess the photo. showPreview sets the value to 0.5 in
            // code, which arrives with fromUser false and so triggers nothing.
            mSliderBrightness.addOnChangeListener(Slider.OnChangeListener { slider: Slider, f: Float, fromUser: Boolean ->
                if (fromUser) {
                    adjustContrast(f)
                }
            })

            // add an event handler to change the camera flash
            mButtonFlash.setOnClickListener { v: View? -> setNextFlashMode() }

            // add an event handler to change the camera mode (manual/auto)
            val cameraMode = sharedPrefs.getInt(StringDecoder.decode("16619"), VIP_CAMERA_MODE_MANUAL)
            // The toggle's checked state stands for automatic mode; other code reads isChecked as
            // "automatic".
            mCameraMode.setChecked(cameraMode == VIP_CAMERA_MODE_AUTOMATIC)
            // Each change persists the new mode, reports it as a user event and applies it to the
            // overlay at once if one exists.
            mCameraMode.setOnCheckedChangeListener { button: CompoundButton?, isChecked: Boolean ->
                val editor = sharedPrefs.edit()
                if (isChecked) {
                    EventManager.sendUserEventNotification(RDCUserEvents.setCameraModeAutomatic)
                    editor.putInt("settings.deposit.cameraMode", VIP_CAMERA_MODE_AUTOMATIC)
                    mOverlay?.setCameraMode(VIP_CAMERA_MODE_AUTOMATIC)
                } else {
                    EventManager.sendUserEventNotification(RDCUserEvents.setCameraModeManual)
                    editor.putInt("settings.deposit.cameraMode", VIP_CAMERA_MODE_MANUAL)
                    mOverlay?.setCameraMode(VIP_CAMERA_MODE_MANUAL)
                }
                editor.apply()
            }

            // the stored value is read again but not used
            sharedPrefs.getInt(StringDecoder.decode("16619"), VIP_CAMERA_MODE_MANUAL)

            // Creates the 72x72 pixel focus marker once, hidden and placed at the top-left.
            // showFocusRect moves it by changing its margins.
            mFocusRectView = FocusRectView(this)
            val params = RelativeLayout.LayoutParams(72, 72)
            params.leftMargin = 0
            params.topMargin = 0
            mFocusRectView.setLayoutParams(params)
            mFocusRectView.setVisibility(View.INVISIBLE)
            mLayoutView.addView(mFocusRectView)

            // add an event handler to show instruction activity
            mButtonInfo.setOnClickListener { view: View? ->
                Tooltip.clearTooltipPreference(
                    this@CameraActivity,
                    if (mImageSide === RDCImageSide.FRONT) "settings.deposit.showFrontTooltip" else StringDecoder.decode("16587")
                )
                showCameraInstruction(if (mImageSide === RDCImageSide.FRONT) RDCInstructionKind.FRONT else RDCInstructionKind.BACK)
            }

            // Result launchers must be registered while the activity is being created. Returning
            // from the instruction screen, whatever its result, replays the alignment hint.
            cameraInstructionActivityResultLauncher = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                object : ActivityResultCallback<ActivityResult> {
                    override fun onActivityResult(result: ActivityResult) {
                        showAlignmentImage()
                    }
                })

        } catch (exception: Exception) {
            // The toast message is a fixed prefix followed by the exception message.
            Toast.makeText(this, StringDecoder.decode("16635") + exception.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * FRONT and BACK go through the result launcher, so returning from them triggers
     * showAlignmentImage. PREVIEW is started without a result, so returning from it leaves the
     * preview screen as it was.
     */
    private fun showCameraInstruction(instructionKind: RDCInstructionKind) {
        val intent = Intent(this, CameraInstructionActivity::class.java)
        intent.putExtra("com.alvetec.deposit.instructionKind", instructionKind.toString())
        when (instructionKind) {
            RDCInstructionKind.FRONT -> {
                EventManager.sendUserEventNotification(RDCUserEvents.viewCameraInstructionFront)

                // show the instructions activity for taking the front of check photo
                cameraInstructionActivityResultLauncher.launch(intent)
            }

            RDCInstructionKind.BACK -> {
                EventManager.sendUserEventNotification(RDCUserEvents.viewCameraInstructionBack)

                // show the instructions activity for taking the back of check photo
                cameraInstructionActivityResultLauncher.launch(intent)
            }

            // Uses a scene transition animation, which is only available through the
            // ActivityOptions bundle.
            RDCInstructionKind.PREVIEW -> {
                val options = ActivityOptions.makeSceneTransitionAnimation(this)
                startActivity(intent, options.toBundle())
            }

            else -> {}
        }
    }

    /**
     * Adds the overlay on first use, sized like the camera preview, and then either shows the
     * instruction screen or goes straight to the alignment hint. Called from the deposit observer
     * with false and from resetCamera with its retake flag.
     */
    private fun startCamera(skipInstructions: Boolean) {
        if (mOverlay == null) {
            mOverlay = CameraOverlay(this)
            mOverlay!!.setLayoutParams(mCameraPreview.layoutParams)
            mLayoutView.addView(mOverlay)
        }
        // Instructions appear when the model forces them or when the side's preference is unset or
        // true. skipInstructions overrides both.
        var showInstructions = (mDepositModel.alwaysShowCameraInstructions
                || sharedPrefs.getBoolean(
            if (mImageSide === RDCImageSide.FRONT) "settings.deposit.showFrontInstruction" else StringDecoder.decode("16615"),
            true
        ))
        if (skipInstructions || !showInstructions) {
            showAlignmentImage()
        } else {
            showCameraInstruction(if (mImageSide === RDCImageSide.FRONT) RDCInstructionKind.FRONT else RDCInstructionKind.BACK)
        }
        // The title is set every time, since mImageSide may have changed to BACK between calls.
        mTitle.text = resources.getString(if (mImageSide === RDCImageSide.FRONT) R.string.rdc_front_label else R.string.rdc_back_label)
    }

    /**
     * Stops capture, draws a half-transparent front or rear check outline and animates the
     * alignment layer in and then out. Does nothing until startCamera has created the overlay.
     */
    private fun showAlignmentImage() {
        if (mOverlay == null) {
            return
        }
        // Capture stays off during the hint animation; the listener attached in onAnimationEnd
        // restores the mode afterwards.
        mOverlay!!.setCameraMode(VIP_CAMERA_MODE_OFF)
        // Touch capture is enabled only in manual mode (toggle unchecked).
        if (!mCameraMode.isChecked) {
            mOverlay!!.setEnableTouch()
        }
        // Converts the fractional viewport into pixel positions. For a preview 1000 wide with left
        // 0.1 and right 0.9 this gives 100 and 900, so checkWidth is 800. The vertical span is
        // computed the same way from the preview height.
        val rectWidth = (sizePreview.width() * rectViewportPreview.left).toInt()
        val rectHeight = (sizePreview.width() * rectViewportPreview.right).toInt()
        val rectLeft = (sizePreview.height() * rectViewportPreview.top).toInt()
        val rectRight = (sizePreview.height() * rectViewportPreview.bottom).toInt()
        val checkWidth = rectHeight - rectWidth
        val checkHeight = rectRight - rectLeft
        val textView = mLayoutView.findViewById<TextView>(R.id.textAlign)
        VIPViewUtils.setTypeface(textView, mSchema.fontBody)
        if (mImageSide === RDCImageSide.FRONT) {
            textView.setText(R.string.rdc_align_fit)
            val frameLayout = mLayoutView.findViewById<FrameLayout>(R.id.checkOverlay)
            // The outline view is rebuilt on every call. removeAllViews keeps only one outline in
            // the frame.
            val frontCheckView: FrontCheckView = FrontCheckView(this, false)
            frontCheckView.setAlpha(0.5f)
            frameLayout.removeAllViews()
            frameLayout.addView(frontCheckView)
        } else {
            textView.setText(R.string.rdc_sign_align)
            val frameLayout2 = mLayoutView.findViewById<FrameLayout>(R.id.checkOverlay)
            val paintSignature: RearCheckView = RearCheckView(this)
            paintSignature.setAlpha(0.5f)
            frameLayout2.removeAllViews()
            frameLayout2.addView(paintSignature)
        }
        // Grows from 60% to full size around the point (checkWidth/2, checkHeight/2) in pixels
        // while fading in, all within 400 ms, because the set shares that duration.
        val animationSet = AnimationSet(true)
        val checkScale = ScaleAnimation(
            0.6f, 1.0f, 0.6f, 1.0f,
            checkWidth.toFloat() / 2f, checkHeight.toFloat() / 2f
        )
        val checkFade = AlphaAnimation(0.0f, 1.0f)
        animationSet.addAnimation(checkScale)
        animationSet.addAnimation(checkFade)
        animationSet.setDuration(400)
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                mLayoutAlignment.visibility = View.VISIBLE
            }

            // After the intro the layer stays visible for 1200 ms and then fades out over 1400 ms.
            override fun onAnimationEnd(animation: Animation) {
                val checkFade = AlphaAnimation(1.0f, 0.0f)
                checkFade.duration = 1400
                checkFade.startOffset = 1200
                // Once hidden, the overlay takes pictures again in the chosen mode.
                checkFade.setAnimationListener(AlignmentAnimationListener(this@CameraActivity))
                mLayoutAlignment.startAnimation(checkFade)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        mLayoutAlignment.startAnimation(animationSet)
    }

    // set the next flash mode and update the button
    private fun setNextFlashMode() {
        var flashMode: Array<String?> = emptyArray()
        var flashIcon = IntArray(0)
        var flashEvent: Array<RDCUserEvents> = emptyArray()
        var modeTitles: Array<String?> = emptyArray()
        // The four arrays stay aligned by position, so index i pairs one mode string with its
        // icon, event and content description.
        when (mFlashMode) {
            0 -> {
                flashMode = arrayOf<String?>(
                    "auto",
                    "on",
                    StringDecoder.decode("16605")
                )
                flashIcon = intArrayOf(
                    R.drawable.rdc_flash_auto,
                    R.drawable.rdc_flash_on,
                    R.drawable.rdc_flash_off
                )
                flashEvent = arrayOf<RDCUserEvents>(
                    RDCUserEvents.setCameraFlashAuto,
                    RDCUserEvents.setCameraFlashOn,
                    RDCUserEvents.setCameraFlashOff
                )
                modeTitles = arrayOf<String?>(
                    resources.getString(R.string.rdc_flash_mode_auto),
                    resources.getString(R.string.rdc_flash_mode_on),
                    resources.getString(R.string.rdc_flash_mode_off)
                )
            }

            1 -> {
                flashMode = arrayOf<String?>(
                    "on",
                    StringDecoder.decode("16605"),
                    "auto"
                )
                flashIcon = intArrayOf(
                    R.drawable.rdc_flash_on,
                    R.drawable.rdc_flash_off,
                    R.drawable.rdc_flash_auto
                )
                flashEvent = arrayOf<RDCUserEvents>(
                    RDCUserEvents.setCameraFlashOn,
                    RDCUserEvents.setCameraFlashOff,
                    RDCUserEvents.setCameraFlashAuto
                )
                modeTitles = arrayOf<String?>(
                    resources.getString(R.string.rdc_flash_mode_on),
                    resources.getString(R.string.rdc_flash_mode_off),
                    resources.getString(R.string.rdc_flash_mode_auto)
                )
            }

            2 -> {
                flashMode = arrayOf<String?>(
                    StringDecoder.decode("16605"),
                    "auto",
                    "on"
                )
                flashIcon = intArrayOf(
                    R.drawable.rdc_flash_off,
                    R.drawable.rdc_flash_auto,
                    R.drawable.rdc_flash_on
                )
                flashEvent = arrayOf<RDCUserEvents>(
                    RDCUserEvents.setCameraFlashOff,
                    RDCUserEvents.setCameraFlashAuto,
                    RDCUserEvents.setCameraFlashOn
                )
                modeTitles = arrayOf<String?>(
                    resources.getString(R.string.rdc_flash_mode_off),
                    resources.getString(R.string.rdc_flash_mode_auto),
                    resources.getString(R.string.rdc_flash_mode_on)
                )
            }
        }
        // A mode the camera rejects is skipped, so on hardware without a flash the loop may end
        // with nothing changed.
        for (i in flashMode.indices) {
            if (mCameraPreview.onSetFlashMode(flashMode[i])) {
                EventManager.sendUserEventNotification(flashEvent[i])
                mButtonFlash.setImageDrawable(
                    VIPViewUtils.getTintedDrawable(
                        this,
                        flashIcon[i],
                        mSchema.getColorOnPrimary(this)
                    )
                )
                mButtonFlash.setContentDescription(modeTitles[i])
                // The index is derived from the accepted mode string, not from the loop position,
                // so the next press starts from the mode that is actually active.
                mFlashMode =
                    if (flashMode[i] == StringDecoder.decode("16605")) 0 else if (flashMode[i] == "auto") 1 else 2
                break
            }
        }
    }

    /**
     * Dismisses a tooltip still on screen before the activity is torn down.
     */
    override fun onDestroy() {
        if (tooltip != null) {
            tooltip!!.dismiss()
        }
        super.onDestroy()
    }

    override fun onResume() {
        ActivityLifecycleHooks.onResumeEnter(this)
        super.onResume()
        mOverlay?.onResume()
    }

    /**
     * Stops the camera preview and pauses the overlay whenever the activity leaves the foreground.
     * The overlay gets the matching onResume call.
     */
    override fun onPause() {
        ActivityLifecycleHooks.onPauseEnter(this)
        super.onPause()
        mCameraPreview.onStopPreview()
        if (mOverlay != null) {
            mOverlay!!.onPause()
        }
    }

    /**
     * Forwards the detected corner points and frame values to the overlay and forces a redraw. Any
     * error is only logged, so a bad frame is skipped.
     */
    fun updateFrame(
        pointTL: Point,
        quadPreview: Point,
        pointBL: Point,
        windowPosition: Point,
        rectFrame: Float,
        rectWindow: Float
    ) {
        if (mOverlay == null) {
            return
        }
        try {
            mOverlay!!.updateFrame(pointTL, quadPreview, pointBL, windowPosition, rectFrame, rectWindow)
            mOverlay!!.invalidate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /// take the picture using the touch point, or a default point on the preview if there is no event
    fun takePicture(event: MotionEvent?, quad: Int) {
        // Without a touch event the focus point is 80% across and halfway down the preview. For a
        // 1080x1920 preview that is (864, 960).
        val focusPoint: Point =
            if (event != null) Point(event.x.toInt(), event.y.toInt()) else Point((mCameraPreview.width * 0.8).toInt(), mCameraPreview.height / 2)
        // Any open tooltip is closed before capture begins.
        dismissTooltip()
        val focusArea = calculateFocusArea(focusPoint.x, focusPoint.y)
        showFocusRect(focusPoint, true)
        mCameraPreview.onTakePicture(focusArea, quad)
    }

    /**
     * Centers the focus marker on a preview point, then fades it in over 1000 ms and out over 400
     * ms.
     */
    fun showFocusRect(point: Point, takingPicture: Boolean) {
        try {
            // set the position of the view to our touch point
            val params = mFocusRectView.layoutParams as RelativeLayout.LayoutParams
            // The point is relative to the camera preview, so the preview's own offset is added,
            // and half the marker size is taken away to center it.
            params.leftMargin = mCameraPreview.left + point.x - mFocusRectView.width / 2
            params.topMargin = mCameraPreview.top + point.y - mFocusRectView.height / 2
            mFocusRectView.setLayoutParams(params)
            mFocusRectView.bringToFront()

            val focusFadeIn = AlphaAnimation(0.0f, 1.0f)
            focusFadeIn.duration = 1000
            focusFadeIn.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    // During a capture touch stays as it is. After a plain focus tap in manual
                    // mode, touch is enabled again.
                    if (!takingPicture && !mCameraMode.isChecked) {
                        mOverlay!!.setEnableTouch()
                    }
                    mFocusRectView.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {
                    val focusFadeOut = AlphaAnimation(1.0f, 0.0f)
                    focusFadeOut.duration = 400
                    focusFadeOut.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}

                        override fun onAnimationEnd(animation: Animation) {
                            mFocusRectView.visibility = View.INVISIBLE
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                    mFocusRectView.startAnimation(focusFadeOut)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            mFocusRectView.startAnimation(focusFadeIn)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reprocesses the current photo with the slider's contrast value in the background and shows
     * the new black-and-white result. The call is ignored when there is no photo.
     */
    private fun adjustContrast(contrastValue: Float) {
        val barcodeList: MutableList<String> = ArrayList()
        val input = bitmapInput ?: return
        // The photo is captured as input before queuing, so the work uses the bitmap that existed
        // when the slider moved.
        AppExecutors.sharedInstance().imageProcessing().execute {
            val failuresKey = StringDecoder.decode("16579")
            try {
                if (bitmapInput == null) {
                    return@execute
                }
                barcodeList.clear()
                // Holding the bitmap's lock blocks acceptPhoto from recycling it mid-process. A
                // bitmap that was already recycled ends the task quietly.
                val results = synchronized(input) {
                    if (input.isRecycled) {
                        return@execute
                    }
                    mVIP.processPhoto(
                        input,
                        if (mImageSide === RDCImageSide.FRONT) null else mDepositItem!!.rectFront,
                        rectViewportPhoto,
                        contrastValue
                    )
                }
                var failures: JSONArray? = null
                if (results.has(failuresKey)) {
                    failures = results.getJSONArray(failuresKey)
                }
                if (failures != null) {
                    for (i in 0 until failures.length()) {
                        val failure = failures.getString(i)
                        barcodeList.add(failure)
                    }
                }

                AppExecutors.sharedInstance().mainThread().execute mainThread@{
                    // The result is dropped if a new photo was decoded or the photo was accepted
                    // while processing ran.
                    if (bitmapInput !== input) {
                        return@mainThread
                    }
                    // keep the result images only when there were no errors
                    if (barcodeList.size == 0) {
                        savePhotosLocal(results)
                    }
                    // display the preview if the image quality passed
                    if (bwBitmap == null) {
                        return@mainThread
                    }
                    try {
                        mPhotoPreviewView.setImageBitmap(bwBitmap)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Called once a capture succeeds. Capture is turned off and the preview frozen before the
     * photo is processed.
     */
    override fun pictureTaken() {
        try {
            mOverlay?.setCameraMode(VIP_CAMERA_MODE_OFF)
            mCameraPreview.onStopPreview()
            processPhoto()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * After a failed capture the user sees a toast. Two seconds later touch and the mode chosen by
     * the toggle come back.
     */
    override fun pictureFailed() {
        Toast.makeText(
            this, resources.getString(R.string.rdc_focus_failed),
            Toast.LENGTH_SHORT
        ).show()
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            if (mOverlay != null) {
                mOverlay!!.setEnableTouch()
                mOverlay!!.setCameraMode(if (!mCameraMode.isChecked) VIP_CAMERA_MODE_MANUAL else VIP_CAMERA_MODE_AUTOMATIC)
            }
        }, 2000)
    }

    /**
     * Stores the captured bytes as a bitmap for processPhoto and adjustContrast, replacing any
     * earlier photo.
     */
    fun setPhoto(photoData: ByteArray) {
        val bmpOptions = BitmapFactory.Options()
        // These two options are deprecated decode hints; BitmapFactory ignores them on current
        // Android versions.
        bmpOptions.inPurgeable = true
        bmpOptions.inInputShareable = true
        // decodeByteArray returns null for bytes it cannot decode; adjustContrast then does
        // nothing and processPhoto puts the camera back.
        bitmapInput = BitmapFactory.decodeByteArray(photoData, 0, photoData.size, bmpOptions)
    }

    /**
     * Shows a working dialog and processes the photo on the image-processing executor with the
     * default contrast 0.5. It then returns to the main thread to show the preview and, if the
     * quality checks failed, an error dialog. A back photo with no failures is accepted without a
     * preview.
     */
    private fun processPhoto() {
        WorkingDialog.showDialog(this, resources.getString(R.string.rdc_processing))
        val barcodeList: MutableList<String> = ArrayList()
        AppExecutors.sharedInstance().imageProcessing().execute imageProcessing@{
            val failuresKey = StringDecoder.decode("16589")
            try {
                // processingFailed dismisses the dialog and restarts the camera, so a photo that
                // could not be decoded puts the user back at capture.
                if (bitmapInput == null) {
                    processingFailed()
                    return@imageProcessing
                }
                barcodeList.clear()
                // The back side is checked against the front rectangle stored on the deposit item;
                // the front passes null.
                val results = mVIP.processPhoto(
                    bitmapInput!!,
                    if (mImageSide === RDCImageSide.FRONT) null else mDepositItem!!.rectFront,
                    rectViewportPhoto,
                    0.5f
                )
                var failures: JSONArray? = null
                if (results.has(failuresKey)) {
                    failures = results.getJSONArray(failuresKey)
                }
                if (failures != null) {
                    for (i in 0 until failures.length()) {
                        val failure = failures.getString(i)
                        barcodeList.add(failure)
                    }
                }

                // keep the result images only when there were no errors
                if (barcodeList.size == 0) {
                    savePhotosLocal(results)
                }
                // Picks the image shown when no black-and-white result exists: the color result,
                // or else the raw photo.
                val outputBitmap = if (colorBitmap != null) colorBitmap else bitmapInput
                AppExecutors.sharedInstance().mainThread()
                    .execute {
                        WorkingDialog.dismiss()
                        // The preview and its buttons are set up for every front photo and for a
                        // back photo that failed. Exceptions here are swallowed so the error
                        // dialog below still appears.
                        if (mImageSide === RDCImageSide.FRONT || barcodeList.size > 0) try {
                            if (bwBitmap != null) {
                                showPreview(bwBitmap)
                            } else {
                                // Scales the fallback image down to the window width without ever
                                // enlarging it. If the window width times density is 2000 and the
                                // bitmap is 4000 wide, the factor is 0.5. A bitmap narrower than
                                // that gives a factor above 1, which is capped at 1.0.
                                var screenDensity = mSchema.getScreenDensity(this@CameraActivity)
                                val dimensionDivision =
                                    (VIPViewUtils.getWindowWidth(this@CameraActivity) * screenDensity
                                            / outputBitmap!!.width)
                                screenDensity = if (dimensionDivision > 1.0f) {
                                    1.0f
                                } else {
                                    dimensionDivision
                                }
                                val bitmap =
                                    Bitmap.createScaledBitmap(
                                        outputBitmap,
                                        (outputBitmap.width * screenDensity).toInt(),
                                        (outputBitmap.height * screenDensity).toInt(),
                                        false
                                    )
                                showPreview(bitmap)
                            }
                            // The buttons are rebound on every processed photo, so each press acts
                            // on the latest result.
                            mButtonInfoPreview.setOnClickListener(View.OnClickListener { showCameraInstruction(RDCInstructionKind.PREVIEW) })
                            mButtonReject.setOnClickListener { view: View? ->
                                EventManager.sendUserEventNotification(RDCUserEvents.takePhotosDelete)
                                resetCamera(true)
                            }
                            mButtonAccept.setOnClickListener { view: View? ->
                                EventManager.sendUserEventNotification(RDCUserEvents.takePhotosAccept)
                                acceptPhoto()
                            }
                        } catch (ignored: Exception) {
                        }

                        // show the errors and take another photo
                        if (barcodeList.size > 0) {
                            val packageName = this@CameraActivity.packageName
                            val messageBuilder = StringBuilder()
                            for (key in barcodeList) {
                                // Front failures use the front table. The back side replaces that
                                // lookup with the back table, and a key missing from the table
                                // falls back to a fixed default message key.
                                var messageID = ResultsConverters.dictErrorsFront[key]
                                if (mImageSide !== RDCImageSide.FRONT) {
                                    messageID = ResultsConverters.dictErrorsBack[key]
                                }
                                if (messageID == null) {
                                    messageID = StringDecoder.decode("16594")
                                }
                                // getIdentifier returns 0 for an unknown resource name, and such
                                // keys add nothing to the message.
                                var messageResourceId = 0
                                if (messageID != null) {
                                    messageResourceId = resources.getIdentifier(messageID, "string", packageName)
                                }
                                if (messageResourceId > 0) {
                                    messageBuilder.append(String.format(StringDecoder.decode("16595"), resources.getString(messageResourceId)))
                                }
                            }
                            // Each failure line is formatted through the decoded pattern and
                            // parsed as legacy HTML, followed by the prompt to take a new photo.
                            val message =
                                HtmlCompat.fromHtml(messageBuilder.toString() + StringDecoder.decode("16596") + resources.getString(R.string.rdc_take_new_photo), HtmlCompat.FROM_HTML_MODE_LEGACY)
                            val builder = AlertDialog.Builder(this@CameraActivity)
                            builder.setTitle(resources.getString(R.string.rdc_error))
                                .setMessage(message)
                                .setIcon(
                                    VIPViewUtils.getTintedDrawable(
                                        this@CameraActivity,
                                        R.drawable.rdc_caution,
                                        mSchema.getColorWarning(this@CameraActivity)
                                    )
                                )
                                .setCancelable(false)
                                .setPositiveButton(resources.getString(R.string.rdc_ok)) { dialog, id ->
                                    dialog.cancel()
                                    // The dialog cannot be cancelled, so OK is the only way out
                                    // and it always returns to capture without instructions.
                                    resetCamera(true)
                                }
                            val dialog = builder.create()
                            dialog.show()
                        } else if (mImageSide === RDCImageSide.BACK) {
                            acceptPhoto()
                        }
                    }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
                processingFailed()
            }
        }
    }

    /**
     * Switches to the main thread because it can be called from the image-processing executor and
     * touches the dialog and views.
     */
    private fun processingFailed() {
        AppExecutors.sharedInstance().mainThread().execute {
            WorkingDialog.dismiss()
            resetCamera(true)
        }
    }

    /**
     * Hands the stored result images to the model for the current side and then clears the local
     * copies. Does nothing if no deposit item was selected.
     */
    private fun savePhotosToModel() {
        try {
            if (mDepositItem == null) {
                return
            }
            // The side's earlier results are cleared before the new images are stored.
            if (mImageSide === RDCImageSide.FRONT) {
                mDepositItem!!.clearResultsFront()
                mDepositModel.setFrontImages(mDepositItem!!, bwImageData, colorImageData)
            } else {
                mDepositItem!!.clearResultsBack()
                mDepositModel.setBackImages(mDepositItem!!, bwImageData, colorImageData)
            }
            clearPhotosLocal()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Copies the result bitmaps and their byte data out of the processing JSON. Keys that are
     * absent leave the matching field null.
     */
    private fun savePhotosLocal(results: JSONObject) {
        try {
            // All four fields are reset first, so nothing from an earlier photo survives a result
            // that lacks some keys.
            bwBitmap = null
            colorBitmap = bwBitmap
            bwImageData = null
            colorImageData = bwImageData
            try {
                // If a cast fails, the fields assigned before it keep their values and the ones
                // after it stay null.
                if (results.has("imageColor")) {
                    colorBitmap = results["imageColor"] as Bitmap
                }
                if (results.has(StringDecoder.decode("16602"))) {
                    bwBitmap = results[StringDecoder.decode("16602")] as Bitmap
                }
                if (results.has("imageColorData")) {
                    colorImageData = results["imageColorData"] as ByteArray
                }
                if (results.has(StringDecoder.decode("16601"))) {
                    bwImageData = results[StringDecoder.decode("16601")] as ByteArray
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Drops the references to the result images once the model has them.
     */
    private fun clearPhotosLocal() {
        bwBitmap = null
        colorBitmap = null
        bwImageData = null
        colorImageData = null
    }

    /**
     * Frees the raw photo, saves the results to the model and queues the upload for the side. It
     * then either moves on to the back side in auto mode or returns success and closes.
     */
    private fun acceptPhoto() {
        try {
            mPhotoPreviewView.setImageBitmap(null)
            if (bitmapInput != null) {
                // Recycles under the same lock adjustContrast uses, so a background pass either
                // finishes first or sees the bitmap as recycled.
                synchronized(bitmapInput!!) {
                    bitmapInput!!.recycle()
                }
                bitmapInput = null
                System.gc()
            }
            // The color result is captured here because savePhotosToModel clears colorBitmap. The
            // back-side endorsement test needs this reference.
            val rearColorBitmap = colorBitmap
            savePhotosToModel()
            if (mImageSide === RDCImageSide.FRONT) {
                AppExecutors.sharedInstance().diskIO().execute {
                    val deposit = mCameraViewModel.deposit?.value
                    if (deposit != null) {
                        NetworkQueue.sharedInstance().sendDepositItemUpdate(
                            deposit,
                            mDepositItem!!,
                            RDCDepositItemUpdateOperationType.FRONTIMAGEONLY,
                            null
                        )
                    }
                }
                // In auto mode the activity stays open for the back photo, and the false flag lets
                // the back instructions show according to the preferences.
                if (mAutoMode) {
                    mImageSide = RDCImageSide.BACK
                    mAutoMode = false
                    resetCamera(false)
                    return
                }
            } else {
                AppExecutors.sharedInstance().diskIO().execute {
                    val rearBitmap = rearColorBitmap
                    // The endorsement test runs only with a color image and a non-empty vision API
                    // key; otherwise the result is recorded as passed.
                    if (rearBitmap != null && mDepositModel.visionApiKey != null && !mDepositModel.visionApiKey!!.isEmpty()) {
                        mDepositModel.iuRearEndorsement = testRearEndorsement(rearBitmap)
                    } else {
                        mDepositModel.iuRearEndorsement = RearEndorsementTest.IURearEndorsement.VIP_ENDORSEMENT_TEST_PASSED
                    }
                    val deposit = mCameraViewModel.deposit?.value
                    if (deposit != null) {
                        NetworkQueue.sharedInstance().sendDepositItemUpdate(
                            deposit,
                            mDepositItem!!,
                            RDCDepositItemUpdateOperationType.BACKIMAGEONLY,
                            null
                        )
                    }
                }
            }
            // The activity finishes right away while the uploads queued above continue on the disk
            // executor.
            this.setResult(CAMERA_RESULT_SUCCESS, Intent(StringDecoder.decode("16576")))
            // The result code is 1, not RESULT_OK (-1), so callers have to compare against
            // CAMERA_RESULT_SUCCESS.
            finish()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Runs the restrictive endorsement check with the model's endorsements, threshold and vision
     * API settings. Runs on the disk executor from acceptPhoto.
     */
    private fun testRearEndorsement(rearEndorsementImage: Bitmap): RearEndorsementTest.IURearEndorsement {
        try {
            val iuRearEndorsement =
                VIPLibrary.restrictiveEndorsementTest(
                    rearEndorsementImage, mDepositModel.endorsements, mDepositModel.endorsementThreshold,
                    mDepositModel.visionApiUrl, mDepositModel.visionApiKey
                )
            if (mDepositModel.debugMode) {
                val logString =
                    java.lang.String.format(StringDecoder.decode("16617"), iuRearEndorsement)
                Log.d("RDCFramework", logString)
            }
            return iuRearEndorsement
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Any exception from the check ends in NOT_TESTED instead of a pass or a fail.
        return RearEndorsementTest.IURearEndorsement.VIP_ENDORSEMENT_TEST_NOT_TESTED
    }

    /**
     * Fades out the photo preview if it is showing and restarts the live preview. It then fades
     * the camera toolbars and overlay back in. retake is passed on to startCamera as
     * skipInstructions.
     */
    private fun resetCamera(retake: Boolean) {
        // The preview bitmap is released only once its 400 ms fade-out ends.
        if (mPhotoPreviewView.getVisibility() != View.INVISIBLE) {
            val photoPreviewHideAnim = AlphaAnimation(1.0f, 0.0f)
            photoPreviewHideAnim.duration = 400
            photoPreviewHideAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    mPhotoPreviewView.setImageBitmap(null)
                    mPhotoPreviewView.setVisibility(View.INVISIBLE)
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            mPhotoPreviewView.startAnimation(photoPreviewHideAnim)
        }
        mCameraPreview.onStartPreview(true)
        val cameraShowAnim = AlphaAnimation(0.0f, 1.0f)
        cameraShowAnim.duration = 600
        mToolbarCameraTop.startAnimation(cameraShowAnim)
        mCameraPreview.startAnimation(cameraShowAnim)
        // The toolbar swap happens when this 800 ms overlay animation starts. startCamera is
        // called only when it ends, so without an overlay startCamera is not reached from here.
        val cameraSwapAnim2 = AlphaAnimation(0.0f, 1.0f)
        cameraSwapAnim2.duration = 800
        cameraSwapAnim2.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                mOverlay?.visibility = View.VISIBLE
                mToolbarCameraTop.visibility = View.VISIBLE
                mOverlay?.setEnableTouch()
                mToolbarCameraBottom.visibility = View.VISIBLE
                mToolbarPreview.visibility = View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                startCamera(retake)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        if (mOverlay != null) {
            mOverlay!!.startAnimation(cameraSwapAnim2)
        }
    }

    /**
     * Fades the camera toolbars and overlay out over 400 ms and fades the photo preview in, then
     * swaps in the preview toolbar. If setting up the animations fails the preview is not shown.
     */
    fun showPreview(previewBitmap: Bitmap?) {
        EventManager.sendUserEventNotification(RDCUserEvents.viewCameraPreview)
        var imageCrossFade: AlphaAnimation? = null
        var cameraShowAnim2: AlphaAnimation? = null
        try {
            // The slider returns to 0.5, the contrast processPhoto uses, so the slider matches the
            // displayed image. A value set in code does not start a reprocess.
            mSliderBrightness.setValue(0.5f)
            imageCrossFade = AlphaAnimation(0.0f, 1.0f)
            imageCrossFade.duration = 400
            cameraShowAnim2 = AlphaAnimation(1.0f, 0.0f)
            cameraShowAnim2.duration = 400
            // One animation instance drives both toolbars and later the overlay, and its end
            // listener does the whole visibility swap.
            mToolbarCameraTop.startAnimation(cameraShowAnim2)
            mToolbarCameraBottom.startAnimation(cameraShowAnim2)
            cameraShowAnim2.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    mOverlay?.visibility = View.INVISIBLE
                    mToolbarCameraTop.visibility = View.INVISIBLE
                    mToolbarCameraBottom.visibility = View.INVISIBLE
                    mToolbarPreview.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
            return
        }
        try {
            mPhotoPreviewView.setScaleType(ImageView.ScaleType.FIT_CENTER)
            mPhotoPreviewView.setImageBitmap(previewBitmap)
            mPhotoPreviewView.startAnimation(imageCrossFade)
            mPhotoPreviewView.setVisibility(View.VISIBLE)
            mPhotoPreviewView.bringToFront()
            if (mOverlay != null) {
                mOverlay!!.startAnimation(cameraShowAnim2)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Builds a side-specific tooltip anchored to the info button and tied to its own preference.
     * It is kept in tooltip so dismissTooltip and onDestroy can close it. Any error leaves tooltip
     * as it was.
     */
    fun showTooltip() {
        try {
            val tooltipBuilder = Tooltip.TooltipBuilder(this)
                .setAssociatedPreference(if (mImageSide === RDCImageSide.FRONT) "settings.deposit.showFrontTooltip" else StringDecoder.decode("16642"))
                .setLeftDrawable(R.drawable.rdc_info)
                .addMessageText(
                    getString(
                        if (mImageSide === RDCImageSide.FRONT) R.string.rdc_front_instructions_tooltip_message else R.string.rdc_back_instructions_tooltip_message
                    )
                )
                .setPointerPosition(if (mImageSide === RDCImageSide.FRONT) 0.9f else 0.92f)
            // setAnchor ties the tooltip's pointer to the info button, at 0.9 for the front and
            // 0.92 for the back.
            tooltip = tooltipBuilder
                .setAnchor(mButtonInfo)
                .build()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Always clears the reference, even when the tooltip was not showing.
     */
    private fun dismissTooltip() {
        if (tooltip != null && tooltip!!.isShowing()) {
            tooltip!!.dismiss()
        }
        tooltip = null
    }

    companion object {
        /**
         * Result code passed to setResult when a photo is accepted and the activity finishes.
         */
        const val CAMERA_RESULT_SUCCESS = 1
        /**
         * Modes for the overlay and the stored preference. Automatic is tied to the toggle being
         * checked, manual is the default, and off stops capture while processing or animating.
         */
        const val VIP_CAMERA_MODE_AUTOMATIC = 0
        const val VIP_CAMERA_MODE_MANUAL = 1
        const val VIP_CAMERA_MODE_OFF = 2
    }
}
