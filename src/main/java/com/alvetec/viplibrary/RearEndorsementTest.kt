package com.alvetec.viplibrary

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Checks a restrictive endorsement on the back of a check: the image goes to the vision (text
 * recognition) service that the registration names, which answers with the text it reads; the
 * score is the share, in percent, of an expected endorsement's words found in that text (the best
 * endorsement counts), and the test passes when it reaches the threshold.
 */
object RearEndorsementTest {
    enum class IURearEndorsement(val value: Short) {
        VIP_ENDORSEMENT_TEST_PASSED(0),
        VIP_ENDORSEMENT_TEST_FAILED(1),
        VIP_ENDORSEMENT_TEST_NOT_TESTED(2)
    }

    /** The score of the last test, 0..100. */
    var endorsementScore: Short = 0
        private set

    fun testRearEndorsement(
        bitmap: Bitmap,
        endorsements: ArrayList<String>,
        threshold: Short,
        visionApiUrl: String?,
        visionApiKey: String?
    ): IURearEndorsement {
        endorsementScore = 0
        if (endorsements.isEmpty() || visionApiUrl.isNullOrEmpty() || visionApiKey.isNullOrEmpty()) {
            return IURearEndorsement.VIP_ENDORSEMENT_TEST_NOT_TESTED
        }
        val text = try {
            recognizeText(bitmap, visionApiUrl, visionApiKey)
        } catch (e: Exception) {
            e.printStackTrace()
            return IURearEndorsement.VIP_ENDORSEMENT_TEST_NOT_TESTED
        }
        val found = words(text).toSet()
        endorsementScore = endorsements.maxOf { endorsement ->
            val expected = words(endorsement)
            if (expected.isEmpty()) 0 else expected.count { it in found } * 100 / expected.size
        }.toShort()
        return if (endorsementScore >= threshold) IURearEndorsement.VIP_ENDORSEMENT_TEST_PASSED else IURearEndorsement.VIP_ENDORSEMENT_TEST_FAILED
    }

    private fun words(text: String): List<String> =
        text.uppercase(Locale.US).split(Regex("[^A-Z0-9]+")).filter { it.isNotEmpty() }

    private fun recognizeText(bitmap: Bitmap, visionApiUrl: String, visionApiKey: String): String {
        val image = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, VIPLibrary.VIP_COLOR_IMAGE_JPG_QUALITY, image)
        val connection = URL(visionApiUrl).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 60000
            connection.setRequestProperty("Content-Type", "image/jpeg")
            connection.setRequestProperty("Authorization", "Bearer $visionApiKey")
            connection.outputStream.use { it.write(image.toByteArray()) }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw java.io.IOException("Vision service answered " + connection.responseCode)
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
