/*
 * Robolectric tests for app helper objects: fingerprint matching in the certificate pinner, the
 * crash handler's forwarding to the earlier handler, the settings reader, and three helpers whose
 * hidden string names make them stop or return nothing under test.
 */
package app

import android.content.Context
import app.broadcast.FaceDownDetector
import app.broadcast.SettingsReader
import app.crash.DefaultExceptionHandler
import app.editor.SslSocketInjector
import app.ssl.CertificatePinner
import app.ssl.SslSocketFactoryProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

@RunWith(RobolectricTestRunner::class)
class AppHelpersTest {

    /**
     * Robolectric's application, read fresh on each use.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun pinnerTrustsAddedFingerprintsIgnoringCaseAndSeparator() {
        // Before anything is added, null and empty fingerprints are not trusted.
        assertFalse(CertificatePinner.isTrusted(null))
        assertFalse(CertificatePinner.isTrusted(""))
        // "ab cd ef" matches "AB:CD:EF", so case and separators are ignored, but one differing
        // byte, as in "AB:CD:00", fails.
        CertificatePinner.addTrustedCertificates(arrayListOf("ab cd ef"))
        assertTrue(CertificatePinner.isTrusted("AB:CD:EF"))
        assertFalse(CertificatePinner.isTrusted("AB:CD:00"))
    }

    @Test
    fun crashHandlerPassesTheThrowableToTheEarlierHandler() {
        val seen = mutableListOf<Throwable>()
        // Saved here and restored in finally, so the recording handler never reaches other tests.
        val earlier = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, th -> seen.add(th) }
        try {
            DefaultExceptionHandler.installHandler()
            val boom = IllegalStateException("boom")
            // Calling the handler now installed must forward the same throwable exactly once to
            // the handler that was in place before.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
            assertEquals(listOf<Throwable>(boom), seen)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(earlier)
        }
    }

    @Test
    fun settingsReaderAnswersOtherKeysFromThePreferences() {
        val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // commit writes synchronously, so the read that follows sees the value.
        prefs.edit().putString("server", "local").commit()
        assertEquals("local", SettingsReader.getString(prefs, "server", "none"))
        // A key with no stored value gives back the default.
        assertEquals("none", SettingsReader.getString(prefs, "missing", "none"))
    }

    @Test
    fun faceDownDetectorStopsAtItsHiddenServiceName() {
        // The service name is a hidden string: the key finds no system service.
        val failure = runCatching { FaceDownDetector.register(context) }.exceptionOrNull()
        // After the failed registration, the detector still reports that the device is not face
        // down.
        assertTrue(failure is NullPointerException)
        assertFalse(FaceDownDetector.isDeviceFaceDown())
    }

    @Test
    fun socketFactoryNeedsItsHiddenProtocolNames() {
        // Both protocol names are hidden strings, so no SSLContext is found and the provider reports null.
        assertNull(SslSocketFactoryProvider.createSocketFactory())
    }

    @Test
    fun injectorKeepsTheGivenFactoryForOtherHosts() {
        // Opening the connection sends nothing over the network until connect is called.
        val connection = URL("https://localhost/").openConnection() as HttpsURLConnection
        val given = SSLSocketFactory.getDefault() as SSLSocketFactory
        SslSocketInjector.applySslFactory(connection, given)
        // For this host the injector keeps the very factory it was given.
        assertSame(given, connection.sslSocketFactory)
    }
}
