package com.alvetec.rdcframework.views

import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.alvetec.rdcframework.AppExecutors
import com.alvetec.rdcframework.activities.CameraActivity
import com.alvetec.viplibrary.VIPLibrary
import com.alvetec.viplibrary.VIPQuadrilateral

/**
 * The live camera view of CameraActivity. It runs the device's back camera while its surface
 * exists, tells the activity the preview and photo sizes and the part of them where the check is
 * to be aligned, hands each preview frame to VIPLibrary.processFrame and the corners found to the
 * activity's overlay, and takes the picture when asked.
 */
@Suppress("DEPRECATION")
class CameraPreview(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs), SurfaceHolder.Callback, Camera.PreviewCallback {
    private val activity = context as CameraActivity
    private var camera: Camera? = null
    private var surfaceReady = false

    @Volatile
    private var processingFrame = false

    init {
        holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        onStartPreview(true)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        onStopPreview()
    }

    /** Opens the camera if needed and starts the preview; focusContinuous asks for continuous focus. */
    fun onStartPreview(focusContinuous: Boolean) {
        if (!surfaceReady) return
        try {
            val cam = camera ?: Camera.open() ?: return
            camera = cam
            val params = cam.parameters
            val previewSize = params.supportedPreviewSizes.maxByOrNull { it.width * it.height }!!
            val pictureSize = params.supportedPictureSizes.maxByOrNull { it.width * it.height }!!
            params.setPreviewSize(previewSize.width, previewSize.height)
            params.setPictureSize(pictureSize.width, pictureSize.height)
            if (focusContinuous && params.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            cam.parameters = params
            activity.sizePreview = Rect(0, 0, previewSize.width, previewSize.height)
            activity.photoSize = Rect(0, 0, pictureSize.width, pictureSize.height)
            activity.rectViewportPreview = checkViewport(previewSize.width, previewSize.height)
            activity.rectViewportPhoto = checkViewport(pictureSize.width, pictureSize.height)
            cam.setPreviewDisplay(holder)
            cam.setPreviewCallback(this)
            cam.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Stops the preview and frees the camera for other apps. */
    fun onStopPreview() {
        val cam = camera ?: return
        camera = null
        try {
            cam.setPreviewCallback(null)
            cam.stopPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        cam.release()
    }

    /** Sets a flash mode ("off", "auto", "on"); false when the camera has no such mode. */
    fun onSetFlashMode(mode: String?): Boolean {
        val cam = camera ?: return false
        return try {
            val params = cam.parameters
            if (params.supportedFlashModes?.contains(mode) != true) return false
            params.flashMode = mode
            cam.parameters = params
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Focuses on focusArea (camera coordinates, -1000..1000) and takes the picture; the activity
     * gets the photo and pictureTaken, or pictureFailed when focus or capture fail. quad is the
     * activity's capture mode, which focuses the same way.
     */
    fun onTakePicture(focusArea: Rect, quad: Int) {
        val cam = camera
        if (cam == null) {
            activity.pictureFailed()
            return
        }
        try {
            val params = cam.parameters
            if (params.maxNumFocusAreas > 0) {
                params.focusAreas = listOf(Camera.Area(focusArea, 1000))
                params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                cam.parameters = params
            }
            cam.autoFocus { success, focused ->
                if (!success) {
                    activity.pictureFailed()
                    return@autoFocus
                }
                focused.takePicture(null, null) { data, _ ->
                    if (data == null) {
                        activity.pictureFailed()
                    } else {
                        activity.setPhoto(data)
                        activity.pictureTaken()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.pictureFailed()
        }
    }

    override fun onPreviewFrame(data: ByteArray?, cam: Camera?) {
        if (data == null || processingFrame) return
        processingFrame = true
        val sizePreview = activity.sizePreview
        val bounds = activity.rectViewportPreview
        AppExecutors.sharedInstance().imageProcessing().execute {
            try {
                val result = VIPLibrary.processFrame(data, sizePreview, bounds)
                if (result != null) {
                    val quad = result.get(VIPLibrary.VIP_FRAME_DICTIONARY_QUAD_POINTS_KEY) as VIPQuadrilateral
                    val luma = result.getDouble(VIPLibrary.VIP_FRAME_DICTIONARY_LUMA_KEY).toFloat()
                    val focus = result.getDouble(VIPLibrary.VIP_FRAME_DICTIONARY_FOCUS_KEY).toFloat()
                    AppExecutors.sharedInstance().mainThread().execute {
                        activity.updateFrame(quad.topLeft, quad.topRight, quad.bottomLeft, quad.bottomRight, luma, focus)
                    }
                }
            } finally {
                processingFrame = false
            }
        }
    }

    companion object {
        /** Checks are about 2.3 times as wide as high. */
        private const val CHECK_ASPECT_RATIO = 2.3f

        /** The centred part of a width x height image where a check fills 90% of the width (or height). */
        fun checkViewport(width: Int, height: Int): RectF {
            var w = 0.9f
            var h = w * width / (CHECK_ASPECT_RATIO * height)
            if (h > 0.9f) {
                w *= 0.9f / h
                h = 0.9f
            }
            return RectF((1 - w) / 2, (1 - h) / 2, (1 + w) / 2, (1 + h) / 2)
        }
    }
}
