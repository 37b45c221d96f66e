/*
 * Checks RearEndorsementTest.testRearEndorsement against a local HTTP server whose /read path
 * always returns the same two lines of text. The call sends the key as a Bearer Authorization
 * header, compares the returned text with the expected endorsements, stores the result in
 * endorsementScore, and passes at the given threshold of 80. A phrase that matches apart from
 * letter case scores 100 and passes, a different phrase scores 20 and fails, and a null URL gives
 * NOT_TESTED.
 */
package com.alvetec.viplibrary

import android.graphics.Bitmap
import com.alvetec.viplibrary.RearEndorsementTest.IURearEndorsement
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RearEndorsementCheckTest {

    @Test
    fun endorsementIsScoredAgainstTheTextTheVisionServiceReads() {
        var key: String? = null
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/read") { exchange ->
            key = exchange.requestHeaders.getFirst("Authorization")
            // The second line differs from the expected phrase only in letter case, and it still
            // scores 100.
            val text = "John Smith\nFOR MOBILE DEPOSIT ONLY".toByteArray()
            exchange.sendResponseHeaders(200, text.size.toLong())
            exchange.responseBody.use { it.write(text) }
        }
        server.start()
        try {
            val url = "http://localhost:${server.address.port}/read"
            // A blank 46 by 20 bitmap is enough, because the server's answer does not depend on
            // the image.
            val back = Bitmap.createBitmap(46, 20, Bitmap.Config.ARGB_8888)
            assertEquals(IURearEndorsement.VIP_ENDORSEMENT_TEST_PASSED,
                RearEndorsementTest.testRearEndorsement(back, arrayListOf("For Mobile Deposit Only"), 80, url, "key-1"))
            assertEquals(100.toShort(), RearEndorsementTest.endorsementScore)
            assertEquals("Bearer key-1", key)
            assertEquals(IURearEndorsement.VIP_ENDORSEMENT_TEST_FAILED,
                RearEndorsementTest.testRearEndorsement(back, arrayListOf("Pay to First Bank only"), 80, url, "key-1"))
            assertEquals(20.toShort(), RearEndorsementTest.endorsementScore)
            assertEquals(IURearEndorsement.VIP_ENDORSEMENT_TEST_NOT_TESTED,
                RearEndorsementTest.testRearEndorsement(back, arrayListOf("For Mobile Deposit Only"), 80, null, "key-1"))
        } finally {
            server.stop(0)
        }
    }
}
