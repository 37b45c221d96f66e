/*
 * Turns a camera photo of a document into a perspective-corrected color image and an adaptive
 * black-and-white image, with a list of feedback messages, and finds document corners in live
 * preview frames. processPhoto finds four corners on a 640-pixel-wide luma thumbnail, scales them
 * back to the photo, then crops, zooms and checks corner angles and aspect ratio before a native
 * warp. When no feedback has been raised, drawImageBW thresholds the warped image and checks
 * darkness and focus, and it may rerun once on a rescaled or 180-degree-rotated copy. Feedback
 * strings collect in one JSONArray that each return path tries to store in the result, and the
 * pixel work is done by native functions loaded when the companion object initializes.
 */
package com.alvetec.viplibrary

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import app.strings.StringUtil2
import java.io.ByteArrayOutputStream
import java.nio.ShortBuffer
import java.util.Locale
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Android ViP Bridge library
 *
 */
class VIPLibrary {

    /**
     * Crop, straighten and convert a photo into the outputs for VIP Core transmission
     * @param photo Photo to process
     * @param visibleFrame Target size of the output image, or null for front side images
     * @param quadrilaterals Bounds, as fractions of the photo size, in which to look for the corners
     * @param threshold Black and white conversion threshold
     * @return JSON object with the feedback array and, on success, the black and white and color images
     */
    fun processPhoto(
        photo: Bitmap,
        visibleFrame: Rect?,
        quadrilaterals: RectF,
        threshold: Float
    ): JSONObject {
        // Each return path tries to store the feedback array under this key, so callers can read
        // it even when no images were produced.
        val vipFeedbackKey = StringUtil2.lookup("17822")
        // Passing no visibleFrame selects front-side processing, which changes the zoom rule here
        // and the darkness, focus and MICR rules in drawImageBW.
        val isFront = visibleFrame == null
        val vipReturnData: JSONObject = JSONObject()
        val vipFeedback = JSONArray()
        // Assigned only inside the try below; its catch returns, so the value is set whenever the
        // black-and-white stage reads it.
        var colorImage: Bitmap

        // Perspective transform and crop the photo according to size and corner data
        try {

            // Finds the 4 corners of the image on a thumbnail
            val quadCornersBuffer = IntArray(8)
            val unscaledSize = Rect(0, 0, photo.width, photo.height)
            // The thumbnail height keeps the photo's aspect ratio: a 4000x3000 photo gives 640 /
            // 4000 * 3000 = 480 rows.
            val scaledThumbHeight: Int =
                (VCORNER_LOCATOR_THUMB_WIDTH.toFloat() / unscaledSize.width()
                    .toFloat() * unscaledSize.height()
                    .toFloat()).toInt()
            // Maps thumbnail coordinates back to the photo; the example above gives 4000 / 640 =
            // 6.25.
            val thumbRatio = unscaledSize.width().toFloat() / VCORNER_LOCATOR_THUMB_WIDTH.toFloat()
            val thumb = Bitmap.createScaledBitmap(
                photo,
                VCORNER_LOCATOR_THUMB_WIDTH,
                scaledThumbHeight,
                false
            )
            // The ARGB pixels are copied out so the thumbnail can be recycled at once; the luma
            // conversion below works on the copy.
            val thumbBuffer = IntArray(VCORNER_LOCATOR_THUMB_WIDTH * scaledThumbHeight)
            thumb.getPixels(
                thumbBuffer,
                0,
                VCORNER_LOCATOR_THUMB_WIDTH,
                0,
                0,
                VCORNER_LOCATOR_THUMB_WIDTH,
                scaledThumbHeight
            )
            thumb.recycle()
            val thumbBufferLuma = ByteArray(VCORNER_LOCATOR_THUMB_WIDTH * scaledThumbHeight)
            // Fills one luma byte per thumbnail pixel, which is the buffer getCornersLuma
            // searches.
            setImagePixelsLuma(
                thumbBuffer,
                VCORNER_LOCATOR_THUMB_WIDTH,
                scaledThumbHeight,
                thumbBufferLuma
            )


            // Each bound is widened by 0.025 of the frame unless it already lies within 0.05 of
            // that edge. For example, a left bound of 0.10 becomes 0.075, so the search starts at
            // column 48.
            val paddedLeft =
                if (quadrilaterals.left > 0.05F) quadrilaterals.left - 0.025F else quadrilaterals.left
            val thumbCheckLeft = (paddedLeft * VCORNER_LOCATOR_THUMB_WIDTH).toInt()

            val paddedRight =
                if (quadrilaterals.right < 0.95F) quadrilaterals.right + 0.025F else quadrilaterals.right
            var thumbCheckRight = (VCORNER_LOCATOR_THUMB_WIDTH * paddedRight).toInt()
            // Clamps to the last valid column, because a right bound of 1.0 would otherwise give
            // column 640.
            if (thumbCheckRight >= VCORNER_LOCATOR_THUMB_WIDTH) thumbCheckRight =
                VCORNER_LOCATOR_THUMB_WIDTH - 1

            val paddedTop =
                if (quadrilaterals.top > 0.05F) quadrilaterals.top - 0.025F else quadrilaterals.top
            val thumbCheckTop = (paddedTop * scaledThumbHeight).toInt()

            val paddedBottom =
                if (quadrilaterals.bottom < 0.95F) quadrilaterals.bottom + 0.025F else quadrilaterals.bottom
            var thumbCheckBottom = (scaledThumbHeight * paddedBottom).toInt()
            if (thumbCheckBottom >= scaledThumbHeight) thumbCheckBottom = scaledThumbHeight - 1


            // Only the padded area is searched, and its width and height are inclusive counts,
            // hence the +1. The two-float output, which processFrame reports as luma and focus, is
            // discarded here. The eight ints receive x,y pairs in thumbnail coordinates.
            getCornersLuma(
                thumbBufferLuma,
                VCORNER_LOCATOR_THUMB_WIDTH,
                scaledThumbHeight,
                thumbCheckLeft,
                thumbCheckTop,
                thumbCheckRight - thumbCheckLeft + 1,
                thumbCheckBottom - thumbCheckTop + 1,
                FloatArray(2),
                quadCornersBuffer
            )
            // Rescales every coordinate to photo pixels with truncation; at ratio 6.25, thumbnail
            // x 100 becomes 625.
            for (i in 0..7) {
                quadCornersBuffer[i] = (quadCornersBuffer[i] * thumbRatio).toInt()
            }
            // p1 top-left, p2 top-right, p3 bottom-right, p4 bottom-left
            val p1 = Point(quadCornersBuffer[0], quadCornersBuffer[1])
            val p2 = Point(quadCornersBuffer[2], quadCornersBuffer[3])
            val p3 = Point(quadCornersBuffer[4], quadCornersBuffer[5])
            val p4 = Point(quadCornersBuffer[6], quadCornersBuffer[7])
            // A corner left at (0,0) counts as not found, so any missing corner ends processing
            // with a crop error before any full-size bitmap is made.
            if ((p1.x == 0 && p1.y == 0) || (p2.x == 0 && p2.y == 0)) {
                vipFeedback.put("CropError")
                vipReturnData.put(vipFeedbackKey, vipFeedback)
                return vipReturnData
            }
            if ((p4.x == 0 && p4.y == 0) || (p3.x == 0 && p3.y == 0)) {
                vipFeedback.put("CropError")
                vipReturnData.put(vipFeedbackKey, vipFeedback)
                return vipReturnData
            }

            // Set the crop rectangle coordinates from the found corners
            var cropLeft = min(p1.x, p4.x)
            // The crop is the axis-aligned box around all four corners, using the outermost
            // coordinate of each edge's two corners.
            var cropTop = min(p1.y, p2.y)
            var cropRight = max(p2.x, p3.x)
            var cropBottom = max(p4.y, p3.y)

            // Keep the crop inside the given bounds
            if (p1.x > 0 && p4.x > 0 && p2.x > 0 && p3.x > 0) {
                // When every corner has a nonzero x, each side is clamped back to the caller's
                // unpadded bounds, so the padding used for the search does not widen the crop past
                // them.
                if (cropLeft < ((unscaledSize.width() * quadrilaterals.left).toInt()))
                    cropLeft = ((unscaledSize.width() * quadrilaterals.left).toInt())

                if (cropRight > ((unscaledSize.width() * quadrilaterals.right).toInt()))
                    cropRight = ((unscaledSize.width() * quadrilaterals.right).toInt())

                if (cropTop < ((unscaledSize.height() * quadrilaterals.top).toInt()))
                    cropTop = ((unscaledSize.height() * quadrilaterals.top).toInt())

                if (cropBottom > ((unscaledSize.height() * quadrilaterals.bottom).toInt()))
                    cropBottom =
                        ((unscaledSize.height() * quadrilaterals.bottom).toInt())
            }
            val cropRect = Rect(cropLeft, cropTop, cropRight, cropBottom)


            // Crossed corners or clamping that meets leaves an empty or negative box, which
            // Bitmap.createBitmap rejects; it is reported as a crop error instead.
            if ((cropRect.width() <= 0) || (cropRect.height() <= 0)) {
                vipFeedback.put("CropError")
                vipReturnData.put(vipFeedbackKey, vipFeedback)
                return vipReturnData
            }

            val scaleMatrix = Matrix()
            // For front images the zoom is found by search. It first shrinks in 0.025 steps until
            // width <= 1720 and height <= 820, then grows in 0.10 steps until width >= 1180 and
            // height >= 500. A 3000x1300 crop shrinks to about 0.55, giving 1650x715, which needs
            // no growth.
            val zoom: Float = if (visibleFrame == null) { // No target size, so use the min and max limits
                var zoomChk = 1.0F
                // Shrink until within the max limits, then grow until within the min limits
                while ((cropRect.width() * zoomChk) > 1720.0F || (cropRect.height() * zoomChk) > 820.0F) {
                    zoomChk -= 0.025F
                }
                while ((cropRect.width() * zoomChk) < 1180.0F || (cropRect.height() * zoomChk) < 500.0F) {
                    zoomChk += 0.10f
                }
                zoomChk

            } else { // Scale to the target width
                // Back images are scaled so the crop width equals the target frame width, and the
                // height follows the same factor.
                visibleFrame.width().toFloat() / cropRect.width()
            }
            scaleMatrix.setScale(zoom, zoom)

            // Crop and scale the color image
            val cropColorImage = Bitmap.createBitmap(
                photo, cropRect.left, cropRect.top,
                cropRect.width(), cropRect.height(), scaleMatrix, false
            )
            // These are the dimensions of the zoomed crop, the space the corner coordinates are
            // moved into below; imgWidth is later reused for the output width.
            var imgWidth = cropColorImage.width
            val imgHeight = cropColorImage.height
            var dstSize: Int

            // Move the corners to match the above crop and scaling.
            val adjustX = (abs((p1.x - p4.x).toDouble()) * zoom).toFloat()
            // On each edge, the outer corner is pinned to the crop border and its partner is
            // offset by their original distance times the zoom. For example, p1.x 100 and p4.x 130
            // at zoom 0.5 give p1.x 0 and p4.x 15. The left and top edges pin to 0.
            if (p1.x <= p4.x) {
                p1.x = 0
                p4.x = adjustX.toInt()
            } else {
                p1.x = adjustX.toInt()
                p4.x = 0
            }
            val adjustY = (abs((p1.y - p2.y).toDouble()) * zoom).toFloat()
            if (p1.y <= p2.y) {
                p1.y = 0
                p2.y = adjustY.toInt()
            } else {
                p1.y = adjustY.toInt()
                p2.y = 0
            }
            val adjustX2 = (abs((p2.x - p3.x).toDouble()) * zoom).toFloat()
            // The right and bottom edges pin to the last column or row of the zoomed crop instead.
            if (p2.x >= p3.x) {
                p2.x = imgWidth - 1
                p3.x = p2.x - adjustX2.toInt()
            } else {
                p2.x = imgWidth - 1 - adjustX2.toInt()
                p3.x = imgWidth - 1
            }
            val adjustY2 = (abs((p4.y - p3.y).toDouble()) * zoom).toFloat()
            if (p4.y >= p3.y) {
                p4.y = imgHeight - 1
                p3.y = p4.y - adjustY2.toInt()
            } else {
                p4.y = imgHeight - 1 - adjustY2.toInt()
                p3.y = imgHeight - 1
            }

            // Corner angles
            val a = getAngle(p1, p2, p4)
            // Each corner's angle is measured between its two neighbours on the quadrilateral: a
            // is top-left, b top-right, c bottom-left and d bottom-right. A perfect rectangle
            // gives 90 for all four.
            val b = getAngle(p2, p1, p3)
            val c = getAngle(p4, p1, p3)
            val d = getAngle(p3, p2, p4)

            // Check for suboptimal corners
            if (a < VCROP_CORNER_ANGLE_MIN || a > VCROP_CORNER_ANGLE_MAX ||
                b < VCROP_CORNER_ANGLE_MIN || b > VCROP_CORNER_ANGLE_MAX ||
                c < VCROP_CORNER_ANGLE_MIN || c > VCROP_CORNER_ANGLE_MAX ||
                d < VCROP_CORNER_ANGLE_MIN || d > VCROP_CORNER_ANGLE_MAX
            ) {
                // Any corner outside 75..105 degrees rejects the photo outright.
                vipFeedback.put("CropError")
                vipReturnData.put(vipFeedbackKey, vipFeedback)
                return vipReturnData
            }
            // The first count covers corners strictly inside 88..92 degrees, and the second covers
            // corners outside 82..98. A photo with at least two corners in the first group and one
            // in the second is rejected. Angles 90, 90, 80, 90 give counts 3 and 1 and fail;
            // angles 90, 90, 85, 95 give 2 and 0 and pass.
            val suboptimalCornersCount = (
                    (if (a > VCROP_CORNER_ANGLE_OPTIMAL_MIN && a < VCROP_CORNER_ANGLE_OPTIMAL_MAX) 1 else 0)
                            + (if (b > VCROP_CORNER_ANGLE_OPTIMAL_MIN && b < VCROP_CORNER_ANGLE_OPTIMAL_MAX) 1 else 0)
                            + (if (c > VCROP_CORNER_ANGLE_OPTIMAL_MIN && c < VCROP_CORNER_ANGLE_OPTIMAL_MAX) 1 else 0)
                            + if (d > VCROP_CORNER_ANGLE_OPTIMAL_MIN && d < VCROP_CORNER_ANGLE_OPTIMAL_MAX) 1 else 0)
            val nonOptimalCornersCount =
                (if (a < VCROP_CORNER_ANGLE_SUBOPTIMAL_MIN || a > VCROP_CORNER_ANGLE_SUBOPTIMAL_MAX) 1 else 0) +
                        (if (b < VCROP_CORNER_ANGLE_SUBOPTIMAL_MIN || b > VCROP_CORNER_ANGLE_SUBOPTIMAL_MAX) 1 else 0) +
                        (if (c < VCROP_CORNER_ANGLE_SUBOPTIMAL_MIN || c > VCROP_CORNER_ANGLE_SUBOPTIMAL_MAX) 1 else 0) +
                        if (d < VCROP_CORNER_ANGLE_SUBOPTIMAL_MIN || d > VCROP_CORNER_ANGLE_SUBOPTIMAL_MAX) 1 else 0
            if ((suboptimalCornersCount >= 2) && (nonOptimalCornersCount >= 1)) {
                vipFeedback.put("CropError")
                vipReturnData.put(vipFeedbackKey, vipFeedback)
                return vipReturnData
            }
            // The output size uses the longer of each pair of opposite edges, so the warped image
            // is as large as the longer side.
            val dstWidthFloat =
                max(getVectorLength(p1, p2), getVectorLength(p4, p3))
            val dstHeightFloat =
                max(getVectorLength(p1, p4), getVectorLength(p2, p3))
            imgWidth = dstWidthFloat.toInt()
            dstSize = dstHeightFloat.toInt()

            // When both top corners lean the same way (both above 92 or both below 88), the height
            // is stretched by the top angles' mean distance from 90, taken as a percentage. For
            // example, a = 94 and b = 96 average 95, so 800 rows become 840.
            if (((a > 92.0 && b > 92.0) || (a < 88.0 && b < 88.0)) &&
                (a in 75.0..105.0) &&
                (b in 75.0..105.0) &&
                (c in 75.0..105.0) &&
                (d in 75.0..105.0)
            ) {
                dstSize = (dstSize * (1.0 +
                        (abs(((a + b) / 2 - 90).toDouble()) / 100.0))).toInt()
            }

            // Scale to the target width, then look for a nearby width whose height fits the target
            if (visibleFrame != null) {
                // The width is forced to the frame width and the height is scaled by the same
                // factor, which keeps the warped aspect ratio.
                val scalePercent = visibleFrame.width().toFloat() / imgWidth
                imgWidth = visibleFrame.width()
                dstSize = (dstSize * scalePercent).toInt()
                val scaledSize = dstSize.toFloat()

                // If the height misses the frame by 100 rows or more, widths from 70 below to 70
                // above the frame width are tried in steps of 10. The first width whose
                // proportional height is within 100 rows wins. With a 1200x550 frame and a height
                // of 660, width 1130 gives 621 rows and is taken.
                if (abs((scaledSize - visibleFrame.height()).toDouble()) >= 100.0) {
                    for (w in visibleFrame.width() - 70..visibleFrame.width() + 70 step 10) {
                        val scaledHeight = w.toFloat() / visibleFrame.width() * scaledSize
                        if (abs((scaledHeight - visibleFrame.height()).toDouble()) < 100.0) {
                            dstSize = scaledHeight.toInt()
                            imgWidth = w
                            break
                        }
                    }
                }

                // A height still 100 or more rows off adds a feedback message. That message later
                // skips the black-and-white stage, but the warp below still runs.
                if (abs((dstSize - visibleFrame.height()).toDouble()) >= 100.0) {
                    vipFeedback.put(StringUtil2.lookup("17824"))
                }
            }

            // A ratio outside 1.6..3.4 adds a crop error only when no earlier message exists, so
            // it never joins the frame-height message.
            val aspectRatio = imgWidth.toFloat() / dstSize
            if ((aspectRatio < VASPECT_RATIO_MIN || aspectRatio > VASPECT_RATIO_MAX) && (vipFeedback.length() == 0)) {
                vipFeedback.put("CropError")
            }

            // The destination is sized by the computed width and height and shares the crop's
            // pixel config; the native warp writes into it.
            colorImage = Bitmap.createBitmap(imgWidth, dstSize, cropColorImage.config)

            // Perform transformation on the cropped color image
            val source = DoubleArray(9)
            val destination = DoubleArray(9)
            // Native code derives the mapping between the output rectangle and the corners, which
            // are passed as top-left, top-right, bottom-left, bottom-right. Only the destination
            // matrix is used for warping.
            getPerspectiveTransform(
                imgWidth, dstSize,
                p1.x, p1.y, p2.x, p2.y, p4.x, p4.y, p3.x, p3.y,
                source, destination
            )
            // The warp has native variants for ARGB_8888 and RGB_565 only; any other config
            // throws, and the catch reports it as a system error.
            if (cropColorImage.config == Bitmap.Config.ARGB_8888) {
                doPerspectiveTransform(cropColorImage, colorImage, destination)
            } else if (cropColorImage.config == Bitmap.Config.RGB_565) {
                doPerspectiveTransform565(cropColorImage, colorImage, destination)
            } else {
                throw Exception(String.format(
                        Locale.US,
                        "VIPLibrary.processPhoto: Bitmap format %s not supported",
                        cropColorImage.config.toString()
                    )
                )
            }
            // The crop is released once the warp has filled colorImage.
            cropColorImage.recycle()
        } catch (e: Exception) {
            // Any failure during detection, cropping or warping logs its message and returns only
            // a system error in the feedback.
            Log.e(StringUtil2.lookup("17831"), e.message ?: "")
            try {
                vipFeedback.put("SystemError")
                vipReturnData.put(vipFeedbackKey, vipFeedback)
            } catch (ignored: JSONException) {
            }
            return vipReturnData
        }

        // Convert the adjusted color image to black and white, then match the color image to its size and orientation
        if (vipFeedback.length() == 0) {
            // The black-and-white stage runs only when nothing above was reported; otherwise the
            // feedback is returned without images.
            val bwImage: Bitmap?
            val colorImageData: ByteArray
            val bwImageData: ByteArray
            try {
                val vipMessagesLocal = java.util.ArrayList<String>()
                // drawImageBW returns null after an early system error. The non-null assertion
                // then throws into the catch below, which reports a system error.
                bwImage = drawImageBW(colorImage, vipMessagesLocal, isFront, threshold)
                // drawImageBW can rescale its input to a width found by its MICR search, so the
                // color image is resized to match the black-and-white output pixel for pixel.
                if (colorImage.width != bwImage!!.width || colorImage.height != bwImage.height) {
                    colorImage = Bitmap.createScaledBitmap(
                        colorImage,
                        bwImage.width,
                        bwImage.height,
                        false
                    )
                }
                // When the black-and-white messages contain "UpsideDown", the color image is
                // rotated 180 degrees, and one message is removed before the rest are copied into
                // the feedback.
                if (vipMessagesLocal.contains("UpsideDown")) {
                    vipMessagesLocal.remove(StringUtil2.lookup("17825"))
                    val upsideDownMatrix = Matrix()
                    upsideDownMatrix.postRotate(180f)
                    colorImage = Bitmap.createBitmap(
                        colorImage, 0, 0,
                        colorImage.width,
                        colorImage.height, upsideDownMatrix, true
                    )
                }
                for (message in vipMessagesLocal) {
                    vipFeedback.put(message)
                }
                // Size limits are checked on the final black-and-white image. Above 1880x900 in
                // either dimension counts as oversized, and below 1140x460 adds another message;
                // both cases still return images.
                if (bwImage.width > 1880 || bwImage.height > 900) {
                    vipFeedback.put("OversizedImage")
                }

                if (bwImage.width < 1140 || bwImage.height < 460) {
                    vipFeedback.put(StringUtil2.lookup("17826"))
                }

                // The black-and-white image is stored losslessly as PNG, for which the quality
                // argument is ignored.
                bwImage.let {
                    val bwImageStream = ByteArrayOutputStream()
                    it.compress(Bitmap.CompressFormat.PNG, 100, bwImageStream)
                    bwImageData = bwImageStream.toByteArray()
                    bwImageStream.close()
                }
                // Only the color copy is lossy, with its quality taken from
                // VIP_COLOR_IMAGE_JPG_QUALITY.
                colorImage.let {
                    val colorImageStream = ByteArrayOutputStream()
                    it.compress(
                        Bitmap.CompressFormat.JPEG, VIP_COLOR_IMAGE_JPG_QUALITY,
                        colorImageStream
                    )
                    colorImageData = colorImageStream.toByteArray()
                    colorImageStream.close()
                }
            } catch (e: Exception) {
                Log.e(StringUtil2.lookup("17831"), e.message ?: "")
                try {
                    vipFeedback.put("SystemError")
                    vipReturnData.put(vipFeedbackKey, vipFeedback)
                } catch (ignored: JSONException) {
                }
                return vipReturnData
            }
            try {
                // The result carries both encoded byte arrays and both Bitmap objects alongside
                // the feedback. The bitmaps are not recycled here, so the caller holds them.
                vipReturnData.put("imageBWData", bwImageData)
                vipReturnData.put(StringUtil2.lookup("17828"), bwImage)
                vipReturnData.put("imageColorData", colorImageData)
                vipReturnData.put(StringUtil2.lookup("17829"), colorImage)
                vipReturnData.put(vipFeedbackKey, vipFeedback)
            } catch (e: Exception) {
                Log.e(StringUtil2.lookup("17831"), e.message ?: "")
                try {
                    vipFeedback.put("SystemError")
                    vipReturnData.put(vipFeedbackKey, vipFeedback)
                } catch (ignored: JSONException) {
                }
            }
        } else {
            // Feedback raised before the black-and-white stage is returned alone.
            try {
                vipReturnData.put(vipFeedbackKey, vipFeedback)
            } catch (e: Exception) {
                Log.e(StringUtil2.lookup("17831"), e.message ?: "")
                try {
                    vipFeedback.put("SystemError")
                    vipReturnData.put(vipFeedbackKey, vipFeedback)
                } catch (ignored: JSONException) {
                }
            }
        }
        return vipReturnData
    }


    /**
     * Convert a bitmap to black and white for VIP Core consumption
     *
     * @param bitmap Color image to convert
     * @param vipMessagesLocalOut Receives the feedback messages
     * @param isFrontSide True for front side images, false otherwise
     * @param threshold Conversion threshold, sets the starting target ratio
     * @return Black and white RGB_565 image, or null on failure
     */
    private fun drawImageBW(
        bitmap: Bitmap,
        vipMessagesLocalOut: java.util.ArrayList<String>,
        isFrontSide: Boolean,
        threshold: Float
    ): Bitmap? {
        // Source image for a single rerun with a rescaled or rotated copy
        var sourceBitmap: Bitmap? = bitmap
        // The output bitmap is kept across passes and returned from every exit after the first
        // conversion, even on error. It is null if the first pass fails before drawing.
        var compatibleBitmap: Bitmap? = null

        // Get bitmap data from Java API
        val bitmapDim = Rect()
        // Holds the luma of the current source. A rerun replaces it with the luma of a rescaled or
        // rotated copy, and getImagePixelsLuma updates bitmapDim to that copy's size in the same
        // call.
        var bitmapData: ByteArray? = null
        var desiredBWPixelRatio = 0f
        // Image width reported by the MICR search, 0 until searched
        var imageWidth = 0
        // The black pixel ratio from the previous adjustment step, used to tell when the ratio has
        // settled.
        var oldBwPixelRatio = 0f
        try {
            bitmapData = getImagePixelsLuma(bitmap, bitmapDim)
            // A threshold of 0.5 gives a starting target of 0.85, and each 0.1 above it lowers the
            // target by 0.02, so 1.0 gives 0.75 and 0.0 gives 0.95.
            desiredBWPixelRatio = 0.85f - (threshold - 0.5f) * 0.2f
        } catch (e: Exception) {
            e.printStackTrace()
            vipMessagesLocalOut.add("SystemError")
            return null
        }

        // Runs at most two passes. The first may set up a rescaled or rotated rerun and clears
        // sourceBitmap. The second always returns, either because sourceBitmap is null or, for
        // fronts, because imageWidth is already set.
        while (true) {
            // Buffers are rebuilt on each pass because the image size can change between passes.
            var bwImageBW: ShortArray? = null
            var imageIntegralBuffer: IntArray? = null
            var bwPixelRatio = 0f
            try {
                // Adjust the target ratio until the black pixel ratio settles
                for (i in 0..4) {
                    // From the second step on, the target moves based on the last ratio. Below the
                    // optimal minimum it rises by 0.05, capped at 1. Otherwise it falls by 0.1 for
                    // ratios of 0.2 or more, by 0.075 from 0.15, and by 0.05 below that, floored
                    // at 0. A front ratio of 0.17 lowers a 0.85 target to 0.775.
                    if (i > 0) {
                        desiredBWPixelRatio = if (bwPixelRatio < (if (isFrontSide) VDARKNESS_FRONT_OPTIMAL_MIN else VDARKNESS_BACK_OPTIMAL_MIN)) {
                            min(
                                (desiredBWPixelRatio + 0.05f).toDouble(),
                                1.0
                            ).toFloat()
                        } else if (bwPixelRatio >= 0.2) {
                            max(
                                (desiredBWPixelRatio - 0.1f).toDouble(),
                                0.0
                            ).toFloat()
                        } else if (bwPixelRatio >= 0.15) {
                            max(
                                (desiredBWPixelRatio - 0.075f).toDouble(),
                                0.0
                            ).toFloat()
                        } else {
                            max(
                                (desiredBWPixelRatio - 0.05f).toDouble(),
                                0.0
                            ).toFloat()
                        }
                    }
                    if (bwImageBW == null) {
                        bwImageBW =
                            ShortArray(bitmapDim.width() * bitmapDim.height())
                    }

                    // The integral image depends only on the luma, so it is built once per pass
                    // and reused by every threshold attempt.
                    if (imageIntegralBuffer == null) {
                        imageIntegralBuffer = IntArray(bitmapDim.width() * bitmapDim.height())
                        setImageIntegral(
                            bitmapData,
                            imageIntegralBuffer,
                            bitmapDim.width(),
                            bitmapDim.height()
                        )
                    }
                    // Writes the RGB_565 black-and-white pixels into bwImageBW and returns the
                    // pixel count that the ratio below is built from.
                    val bwPixelsSum = setImageBWAdaptive(
                        bitmapData,
                        imageIntegralBuffer,
                        bwImageBW,
                        bitmapDim.width(),
                        bitmapDim.height(),
                        desiredBWPixelRatio
                    )
                    // This is a fraction of all pixels: for a 1200x500 image, a count of 36000
                    // gives 0.06, inside the front optimal range.
                    bwPixelRatio =
                        bwPixelsSum.toFloat() / (bitmapDim.width() * bitmapDim.height()).toFloat()

                    // Stop once the ratio no longer changes and is within the limits
                    if (i > 0 && (abs((bwPixelRatio - oldBwPixelRatio).toDouble()) < VDARKNESS_LOOP_INCREMENT_MIN) &&
                        ((isFrontSide && bwPixelRatio > VDARKNESS_FRONT_MIN && bwPixelRatio < VDARKNESS_FRONT_MAX) ||
                                (!isFrontSide && bwPixelRatio > VDARKNESS_BACK_MIN && bwPixelRatio < VDARKNESS_BACK_MAX))
                    ) {
                        break
                    }
                    // A ratio strictly inside the optimal range ends the search at once, even on
                    // the first step.
                    if (bwPixelRatio < (if (isFrontSide) VDARKNESS_FRONT_OPTIMAL_MAX else VDARKNESS_BACK_OPTIMAL_MAX) &&
                        bwPixelRatio > if (isFrontSide) VDARKNESS_FRONT_OPTIMAL_MIN else VDARKNESS_BACK_OPTIMAL_MIN) {
                        break
                    }

                    oldBwPixelRatio = bwPixelRatio
                }
            } catch (e: Exception) {
                e.printStackTrace()
                vipMessagesLocalOut.add("SystemError")
                // Returns the bitmap from an earlier pass, or null on the first, after adding a
                // system error message.
                return compatibleBitmap
            }

            try {

                // Darkness messages are judged on the final ratio, whether or not the five steps
                // settled.
                setDarknessResults(vipMessagesLocalOut, bwPixelRatio, isFrontSide)

                // Focus check for front images
                val luminanceSum: Int = getFocusScore(bitmapData, bitmapDim.width(), bitmapDim.height())

                // Only front images are focus-checked, and a native score below 64 adds a message.
                if (isFrontSide && (luminanceSum < VFOCUS_THRESHOLD)) {
                    vipMessagesLocalOut.add(StringUtil2.lookup("17817"))
                }

                // Draw the BW image now
                if (compatibleBitmap == null || compatibleBitmap.width != bitmapDim.width()) {
                    // On the second pass the bitmap is reused when the width is unchanged.
                    compatibleBitmap = Bitmap.createBitmap(
                        bitmapDim.width(),
                        bitmapDim.height(),
                        Bitmap.Config.RGB_565
                    )
                }
                // Copy processed image data onto the RGB565 bitmap
                val bwImageOutputBuffer = ShortBuffer.wrap(bwImageBW)
                // RGB_565 stores one short per pixel, matching what setImageBWAdaptive writes, so
                // the buffer copies over without conversion.
                compatibleBitmap.copyPixelsFromBuffer(bwImageOutputBuffer)
            } catch (e: Exception) {
                e.printStackTrace()
                vipMessagesLocalOut.add("SystemError")
                return compatibleBitmap
            }

            // This message is added to the list whenever a rerun uses a 180-degree rotated copy.
            val NormalMICROrientation = StringUtil2.lookup("17818")

            try {
                // On the first front pass, the last getImageSize565 flag is false here and true in
                // the fallback below. A positive result is a width to rescale the source to.
                if (isFrontSide && imageWidth == 0) {
                    // Look for the MICR line, first upright, then upside down
                    imageWidth = getImageSize565(bwImageBW!!, bitmapDim.width(), bitmapDim.height(), isFrontSide, false)
                    if (imageWidth > 0) {
                        if (sourceBitmap == null) {
                            return compatibleBitmap
                        }
                        vipMessagesLocalOut.clear()
                        // Messages from this pass are dropped, and the source is rescaled to the
                        // returned width with its aspect ratio kept; for example, 1650x715 at
                        // width 1400 gives 606 rows. bitmapDim follows through getImagePixelsLuma.
                        bitmapData = getImagePixelsLuma(
                            Bitmap.createScaledBitmap(
                                sourceBitmap,
                                imageWidth,
                                (imageWidth.toFloat() / bitmapDim.width() * bitmapDim.height()).toInt(),
                                false
                            ),
                            bitmapDim
                        )
                    } else {
                        // This is the fallback search. A failure here ends processing, adding a
                        // MICR location message to the darkness and focus messages already
                        // present.
                        imageWidth = getImageSize565(bwImageBW, bitmapDim.width(), bitmapDim.height(), isFrontSide, true)
                        if (imageWidth <= 0 || sourceBitmap == null) {
                            vipMessagesLocalOut.add("MICRLocate")
                            return compatibleBitmap
                        }
                        // The source is rotated 180 degrees and then scaled to the returned width
                        // before the rerun.
                        val upsideDownMatrix = Matrix()
                        upsideDownMatrix.postRotate(180f)
                        val rotatedBitmap = Bitmap.createScaledBitmap(
                            Bitmap.createBitmap(
                                sourceBitmap, 0, 0,
                                bitmapDim.width(), bitmapDim.height(), upsideDownMatrix, true
                            ),
                            imageWidth,
                            (imageWidth.toFloat() / bitmapDim.width() * bitmapDim.height()).toInt(),
                            false
                        )
                        // Clearing first means only the rotation message carries over; the rerun
                        // adds its own darkness and focus results.
                        vipMessagesLocalOut.clear()
                        vipMessagesLocalOut.add(NormalMICROrientation)
                        bitmapData = getImagePixelsLuma(rotatedBitmap, bitmapDim)
                    }
                } else {
                    // On the second front pass the MICR width is already known, so the rerun's
                    // bitmap is final.
                    if (isFrontSide) {
                        return compatibleBitmap
                    }
                    // For backs, any positive MICR search result is reported as a message and ends
                    // processing.
                    if (getImageSize565(bwImageBW, bitmapDim.width(), bitmapDim.height(), isFrontSide, false) > 0 ||
                        getImageSize565(bwImageBW, bitmapDim.width(), bitmapDim.height(), isFrontSide, true) > 0
                    ) {
                        vipMessagesLocalOut.add("MICRLocate")
                        return compatibleBitmap
                    }
                    // Test for the endorsement, rotate and retry if none was tested
                    val endorsementResult = testEndorsement(bwImageBW, bitmapDim.width(), bitmapDim.height())
                    // A tested endorsement ends processing and adds a message only on a failed
                    // result; only an untested result leads to a rotated retry.
                    if (endorsementResult != RearEndorsementTest.IURearEndorsement.VIP_ENDORSEMENT_TEST_NOT_TESTED.value) {
                        if (endorsementResult == RearEndorsementTest.IURearEndorsement.VIP_ENDORSEMENT_TEST_FAILED.value) {
                            vipMessagesLocalOut.add(StringUtil2.lookup("17819"))
                        }
                        return compatibleBitmap
                    }
                    // On the second back pass there is no further retry.
                    if (sourceBitmap == null) {
                        return compatibleBitmap
                    }
                    val upsideDownMatrix = Matrix()
                    upsideDownMatrix.postRotate(180f)
                    // Back retries rotate without rescaling, so the size stays the same.
                    val rotatedBitmap = Bitmap.createBitmap(
                        sourceBitmap, 0, 0,
                        bitmapDim.width(), bitmapDim.height(), upsideDownMatrix, true
                    )
                    vipMessagesLocalOut.clear()
                    vipMessagesLocalOut.add(NormalMICROrientation)
                    bitmapData = getImagePixelsLuma(rotatedBitmap, bitmapDim)
                }
                // Clearing the source is what limits drawImageBW to one rerun.
                sourceBitmap = null
                continue
            } catch (e: Exception) {
                e.printStackTrace()
                vipMessagesLocalOut.add("SystemError")
                return compatibleBitmap
            }
        }
    }

    /**
     * Adds a message when the black pixel ratio is at or above the side's maximum (front 0.25,
     * back 0.15), and "TooLight" when it is at or below the minimum (front 0.03, back 0.006). At
     * most one of the two can apply, since each minimum is below its maximum.
     */
    private fun setDarknessResults(
        vipMessagesLocalOut: java.util.ArrayList<String>,
        p: Float,
        isFrontSide: Boolean
    ) {
        val erMes = StringUtil2.lookup("17820")
        if (isFrontSide) {
            if (p >= VDARKNESS_FRONT_MAX) {
                vipMessagesLocalOut.add(erMes)
            }
        } else {
            if (p >= VDARKNESS_BACK_MAX) {
                vipMessagesLocalOut.add(erMes)
            }
        }

        if (isFrontSide) {
            if (p <= VDARKNESS_FRONT_MIN) {
                vipMessagesLocalOut.add("TooLight")
            }
        } else {
            if (p <= VDARKNESS_BACK_MIN) {
                vipMessagesLocalOut.add("TooLight")
            }
        }
    }

    /**
     * Get the Y (luminance) pixels from a bitmap and return them in a byte array suitable for JNI calls
     * @param image Bitmap image object to use as a source
     * @param croppedMaxFrameBounds Receives the bitmap bounds
     * @return    Y-only pixel byte array from bitmap, or null on failure
     */
    private fun getImagePixelsLuma(image: Bitmap, croppedMaxFrameBounds: Rect): ByteArray? {
        // Writes the image bounds into the caller's Rect, through Kotlin's indexed assignment for
        // Rect.set(0, 0, width, height), then converts the ARGB pixels to one luma byte each.
        // drawImageBW depends on that Rect update when it swaps in a rescaled copy. Exceptions are
        // printed and turn into a null result.
        try {
            // 1. Load bitmap dimensions in Rect objects
            croppedMaxFrameBounds[0, 0, image.width] = image.height
            // 2. Allocate the pixel buffer
            val bufferSize: Int = croppedMaxFrameBounds.width() * croppedMaxFrameBounds.height()
            val yuvImageBuffer = IntArray(bufferSize)
            // 3. Extract bitmap pixels
            image.getPixels(yuvImageBuffer, 0, croppedMaxFrameBounds.width(), 0, 0,
                croppedMaxFrameBounds.width(), croppedMaxFrameBounds.height()
            )
            val yuvToCropData = ByteArray(bufferSize)
            // 4. Convert the pixels to Y
            setImagePixelsLuma(
                yuvImageBuffer, croppedMaxFrameBounds.width(), croppedMaxFrameBounds.height(),
                yuvToCropData
            )
            return yuvToCropData
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Holds shared constants, the native entry points and the frame-processing API. The init block
     * runs when the companion is first initialized, before any of its external functions can be
     * called.
     */
    companion object {
        /** The dictionary key, when returned from processFrame, indicating a quadrilateral object  */
        var VIP_FRAME_DICTIONARY_QUAD_POINTS_KEY = StringUtil2.lookup("17815")

        /** The dictionary key, when returned from processFrame, indicating the average luma  */
        var VIP_FRAME_DICTIONARY_LUMA_KEY = StringUtil2.lookup("17816")

        /** The dictionary key, when returned from processFrame, indicating the focus score  */
        var VIP_FRAME_DICTIONARY_FOCUS_KEY = "focus"

        /** VIP color image JPEG compression quality  */
        const val VIP_COLOR_IMAGE_JPG_QUALITY = 30

        /** Log tag  */
        @JvmField
        val LOG_TITLE: String = StringUtil2.lookup("17814")

        const val DEBUG = false

        /** Android ViP library version string  */
        private const val VERSION = "10.0"

        /**
         * The width of the luma thumbnail searched for corners in processPhoto; processFrame uses
         * the same width as a literal.
         */
        private const val VCORNER_LOCATOR_THUMB_WIDTH = 640

        /**
         * The minimum native focus score for front images in drawImageBW.
         */
        private const val VFOCUS_THRESHOLD = 64.0f

        // Black pixel ratio limits used in drawImageBW()
        private const val VDARKNESS_FRONT_MIN = 0.03f
        /**
         * Front ratios outside this range get darkness messages, and the adjustment loop accepts a
         * settled ratio only strictly inside it.
         */
        private const val VDARKNESS_FRONT_MAX = 0.25f

        //Optimal
        private const val VDARKNESS_FRONT_OPTIMAL_MIN = 0.05f
        /**
         * A ratio strictly inside this range stops the adjustment immediately, and a ratio below
         * its minimum raises the target.
         */
        private const val VDARKNESS_FRONT_OPTIMAL_MAX = 0.08f

        /**
         * The back-side counterparts, all lower than the front values.
         */
        private const val VDARKNESS_BACK_OPTIMAL_MIN = 0.012f
        private const val VDARKNESS_BACK_OPTIMAL_MAX = 0.075f
        private const val VDARKNESS_BACK_MIN = 0.006f
        private const val VDARKNESS_BACK_MAX = 0.15f

        /**
         * The smallest change between adjustment steps that still counts as movement.
         */
        private const val VDARKNESS_LOOP_INCREMENT_MIN = 0.006f

        /**
         * The width-to-height range of the warped output that processPhoto accepts; 1600x600 gives
         * 2.67 and passes.
         */
        private const val VASPECT_RATIO_MIN = 1.6f

        private const val VASPECT_RATIO_MAX = 3.4f

        /**
         * Three nested corner-angle bands in degrees: outside 75..105 rejects the photo, while
         * outside 82..98 and inside 88..92 feed the two counts in processPhoto.
         */
        private const val VCROP_CORNER_ANGLE_MIN = 75.0f
        private const val VCROP_CORNER_ANGLE_MAX = 105.0f
        private const val VCROP_CORNER_ANGLE_SUBOPTIMAL_MIN = 82.0f
        private const val VCROP_CORNER_ANGLE_SUBOPTIMAL_MAX = 98.0f
        private const val VCROP_CORNER_ANGLE_OPTIMAL_MIN = 88.0f
        private const val VCROP_CORNER_ANGLE_OPTIMAL_MAX = 92.0f

        /**
         * Loads libVIPLibrary.so once, when the companion is initialized.
         */
        init {
            System.loadLibrary("VIPLibrary")
        }

        /**
         * Takes the luma, the integral from setImageIntegral, the output short buffer and a target
         * ratio; drawImageBW treats the returned count as black pixels.
         */
        @JvmStatic
        private external fun setImageBWAdaptive(
            imgBuffer: ByteArray?,
            upsideDownUse: IntArray?,
            dstBuffer: ShortArray?,
            imgWidth: Int,
            imgHeight: Int,
            desiredPercentRGB565Pixels: Float
        ): Int

        /**
         * Returns an integer score that drawImageBW compares against VFOCUS_THRESHOLD.
         */
        @JvmStatic
        private external fun getFocusScore(
            imgBuffer: ByteArray?,
            imgWidth: Int,
            imgHeight: Int
        ): Int

        /**
         * Searches the given sub-area of a luma buffer, filling dstBuffer with four x,y corner
         * pairs and the two-float array with values that processFrame reports as luma and focus.
         */
        @JvmStatic
        private external fun getCornersLuma(
            yuvBuffer: ByteArray?,
            imgWidth: Int,
            imgHeight: Int,
            areaLeft: Int,
            areaTop: Int,
            areaWidth: Int,
            areaHeight: Int,
            average_Luma: FloatArray?,
            dstBuffer: IntArray?
        )

        /**
         * Convert image pixels to luminance (Y) values
         * @param yuvBuffer    Pixel data to convert
         * @param imgWidth     Image width
         * @param imgHeight    Image height
         * @param lumaBuffer   Receives the Y pixel data
         */
        @JvmStatic
        private external fun setImagePixelsLuma(
            yuvBuffer: IntArray?,
            imgWidth: Int,
            imgHeight: Int,
            lumaBuffer: ByteArray?
        )

        /**
         * Fills the int buffer from the luma, one entry per pixel; drawImageBW calls it once per
         * pass before thresholding.
         */
        @JvmStatic
        private external fun setImageIntegral(
            imgBuffer: ByteArray?,
            upsideDownUse: IntArray?,
            imgWidth: Int,
            imgHeight: Int
        ): Int

        /**
         * Called on the black-and-white buffer; a positive result is used as a new image width,
         * and zero or less means not found.
         */
        @JvmStatic
        private external fun getImageSize565(
            imgBuffer: ShortArray?,
            imgWidth: Int,
            imgHeight: Int,
            legacy: Boolean,
            useNearMICR: Boolean
        ): Int

        /**
         * Warps an ARGB_8888 source into the destination bitmap using the nine-value matrix from
         * getPerspectiveTransform.
         */
        @JvmStatic
        private external fun doPerspectiveTransform(
            srcBitmap: Bitmap?,
            dstBitmap: Bitmap?,
            source: DoubleArray?
        )

        /**
         * The same warp for RGB_565 sources.
         */
        @JvmStatic
        private external fun doPerspectiveTransform565(
            srcBitmap: Bitmap?,
            dstBitmap: Bitmap?,
            source: DoubleArray?
        )

        /**
         * Test a rear endorsement
         * @param imgBuffer         Image data to test
         * @param imgWidth          Image width
         * @param imgHeight         Image height
         * @return Endorsement test result value
         */
        @JvmStatic
        private external fun testEndorsement(imgBuffer: ShortArray?, imgWidth: Int, imgHeight: Int): Short

        /**
         * Fills two nine-double matrices for an output of the given width and height and four
         * corner points; processPhoto passes the corners as top-left, top-right, bottom-left,
         * bottom-right.
         */
        @JvmStatic
        private external fun getPerspectiveTransform(
            width: Int,
            height: Int,
            p1x: Int,
            p1y: Int,
            p2x: Int,
            p2y: Int,
            p3x: Int,
            p3y: Int,
            p4x: Int,
            p4y: Int,
            source: DoubleArray?,
            destination: DoubleArray?
        )

        /**
         * Converts YUV420SP to scaled Y data only.
         * @param yuvBuffer    YUV420SP buffer to convert to Y data and shrink.
         * @param dstBuffer   Y-only buffer to be filled after operation.
         * @param imgWidth  Width of YUV420SP image.
         * @param imgHeight  Height of YUV420SP image.
         * @param dstWidth   Width of the destination image.
         * @param dstHeight   Height of the destination image.
         */
        @JvmStatic
        private external fun yuv2yScaled(
            yuvBuffer: ByteArray, dstBuffer: ByteArray?, imgWidth: Int, imgHeight: Int,
            dstWidth: Int, dstHeight: Int
        )

        /** Angle in degrees at [junction] between the lines to [sideTopLeft] and [sideBottomRight] */
        private fun getAngle(junction: Point, sideTopLeft: Point, sideBottomRight: Point): Double {
            // The dot product divided by the product of the lengths gives the cosine. For example,
            // junction (0,0) with neighbours (10,0) and (0,10) gives cosine 0 and therefore 90
            // degrees.
            val l = getVectorLength(junction, sideTopLeft)
            val l2 = getVectorLength(junction, sideBottomRight)
            val dp =
                (sideTopLeft.x - junction.x) * (sideBottomRight.x - junction.x) + (sideTopLeft.y - junction.y) * (sideBottomRight.y - junction.y)
            val cosa = dp / (l * l2)
            val a = acos(cosa)
            return a * (180.0 / Math.PI)
        }

        /**
         * The Euclidean distance between two points, used for angles and output edge lengths.
         */
        private fun getVectorLength(p1: Point, p2: Point): Double {
            return hypot((p2.x - p1.x).toDouble(), (p2.y - p1.y).toDouble())
        }

        /** Get the version of the ViP bridge  */
        val version: String
            get() = VERSION

        /**
         * Process a video frame to return 4 corners
         * @param grayFrame   Raw YUV420sp frame to process
         * @param sizePreview Size of the frame
         * @param bounds      Bounds, as fractions of the frame size, housing the corner quad
         * @return Quadrilateral, average luma and focus values, or null on failure
         */
        fun processFrame(grayFrame: ByteArray, sizePreview: Rect, bounds: RectF): JSONObject? {
            val width = sizePreview.width()
            val height = sizePreview.height()
            var outputWidth = sizePreview.width()
            var outputHeight = sizePreview.height()
            return try {
                var frameData: ByteArray = grayFrame
                val pixelScale: Float
                // Wider frames are reduced to a 640-wide Y-only buffer with the same aspect ratio,
                // and corners found there are multiplied back by the width ratio; a 1280x720 frame
                // becomes 640x360 with scale 2. Narrower frames are searched in place, using the Y
                // plane that begins a YUV420SP frame.
                if (width > 640) {
                    outputHeight = (640.0f / width * height).toInt()
                    pixelScale = sizePreview.width().toFloat() / 640
                    val b = ByteArray(outputHeight * 640)
                    frameData = b
                    yuv2yScaled(grayFrame, b, width, height, 640, outputHeight)
                    outputWidth = 640
                } else {
                    pixelScale = 1.0f
                }
                // The search area comes from the fractional bounds. Left and right are used as
                // given, with right clamped to the last column. Top moves up 20 rows when above
                // row 20, and bottom moves down 20 rows when that stays inside the frame. A bottom
                // of 0.8 on 360 rows gives row 288, extended to 308.
                val corners: Int = (bounds.left * outputWidth.toFloat()).toInt()
                var corners2: Int = (outputWidth.toFloat() * bounds.right).toInt()
                if (corners2 >= outputWidth) corners2 = outputWidth - 1

                var corners3: Int = (bounds.top * outputHeight.toFloat()).toInt()
                if (corners3 > 20) corners3 -= 20
                var corners4: Int = (outputHeight.toFloat() * bounds.bottom).toInt()
                if (corners4 >= outputHeight) corners4 = outputHeight - 1
                if (corners4 < outputHeight - 20) corners4 += 20
                val quadCorners1 = IntArray(8)
                val info = FloatArray(2)
                getCornersLuma(
                    frameData, outputWidth, outputHeight, corners, corners3,
                    corners2 - corners + 1, corners4 - corners3 + 1, info, quadCorners1
                )
                // Corner coordinates are returned in full frame pixels.
                if (pixelScale != 1.0f) {
                    for (i in 0..7) {
                        quadCorners1[i] = (quadCorners1[i] * pixelScale).toInt()
                    }
                }
                val o = JSONObject()
                // The points are passed in slot order 0, 1, 3, 2, so the bottom-left pair comes
                // before the bottom-right pair.
                val quad = VIPQuadrilateral(
                    Point(quadCorners1[0], quadCorners1[1]),
                    Point(quadCorners1[2], quadCorners1[3]),
                    Point(quadCorners1[6], quadCorners1[7]),
                    Point(quadCorners1[4], quadCorners1[5])
                )
                o.put(VIP_FRAME_DICTIONARY_QUAD_POINTS_KEY, quad)
                // The two floats filled by getCornersLuma are reported as luma, then focus.
                o.put(VIP_FRAME_DICTIONARY_LUMA_KEY, info[0])
                o.put(VIP_FRAME_DICTIONARY_FOCUS_KEY, info[1])
                o
            } catch (e: Exception) {
                // Any exception yields null after its stack trace is printed.
                e.printStackTrace()
                null
            }
        }

        /**
         * Delegates the rear endorsement test to RearEndorsementTest, passing every argument
         * through unchanged.
         */
        fun restrictiveEndorsementTest(
            bitmap: Bitmap,
            vipMessages: java.util.ArrayList<String>,
            endorsementScore: Short,
            UUID: String?,
            token: String?
        ): RearEndorsementTest.IURearEndorsement {
            return RearEndorsementTest.testRearEndorsement(
                bitmap,
                vipMessages,
                endorsementScore,
                UUID,
                token
            )
        }

        /**
         * Reads through to RearEndorsementTest on each access.
         */
        val endorsementScore: Short
            get() = RearEndorsementTest.endorsementScore
    }
}
