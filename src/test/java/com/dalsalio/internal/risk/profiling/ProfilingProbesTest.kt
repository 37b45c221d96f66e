/*
 * Robolectric tests that drive the profiling probes as far as they go in a test JVM and check what
 * each one reports. One test traces the parameter encoder from typed values to a query string and
 * its gzip form. Others show the Play Services and Firebase bridges answering "absent" when their
 * classes cannot be found, location control refusing to start without a session, and the device
 * probes. The reflective strong-auth wrapper is also checked. PermissionDenialTracker keeps its
 * list outside any test, so the permission check clears it before adding.
 */
package com.dalsalio.internal.risk.profiling

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.HandlerThread
import app.strings.StringUtil2
import com.dalsalio.TrustDefender.RL.InternalService
import com.dalsalio.TrustDefender.RL.TMXStrongAuth
import com.dalsalio.assertHiddenStringFailure
import com.dalsalio.internal.rl.profiling.MockLocationDetector
import com.dalsalio.internal.rl.profiling.StatFsAccessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
class ProfilingProbesTest {

    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun encodedParamsTrimEncodeAndCompressTheProfile() {
        // Trace: "a" gets its own limit of 3, so "abcdef" becomes "abc". "b" is flagged true and
        // ends as "x+", which is the lowercase value cut to two characters with its space
        // form-encoded. "c" is empty and does not appear in the query at all, which is why only
        // three pieces are expected.
        val params = EncodedParams().putWithLimit("a", "abcdef", 3).putValue("b", "X Y", true).putValue("c", "", false)
        // The default limit applies, when the query is made, to every key without its own limit.
        params.maxValueLength = 2
        // Despite the method name, the assertion below expects "long" cut to "lo" by the default
        // limit of 2.
        params.putWithoutLimit("d", "long")
        val query = params.toQueryString()
        // Sorting makes the checks independent of the order in which the encoder writes its keys.
        val pieces = query.split("&").sorted()
        assertEquals(3, pieces.size)
        assertTrue(pieces[0].startsWith("a") && pieces[0].endsWith("abc"))
        assertTrue(pieces[1].startsWith("b") && pieces[1].endsWith("x+"))
        assertTrue(pieces[2].startsWith("d") && pieces[2].endsWith("lo"))
        val unzipped = ByteArrayOutputStream()
        // Unzipping must give back exactly the query string, so the compressed form is plain gzip
        // of the same text.
        GZIPInputStream(params.toCompressedBytes().inputStream()).copyTo(unzipped)
        assertEquals(query, unzipped.toString())
    }

    @Test
    fun playServicesClassesAreHiddenSoTheBridgeFindsNoServices() {
        assertFalse(GoogleServicesBridge.isAvailable())
        assertFalse(GoogleServicesBridge.isPlayServicesAvailable(context))
        assertNull(GoogleServicesBridge.getAdvertisingId(context))
        var answered = false
        // The callback sets a flag and returns null; it must never run while attestation has no
        // backing service.
        GoogleServicesBridge.attest(context, byteArrayOf(1)) { _, _, _ -> answered = true; null }
        assertFalse(answered)
    }

    @Test
    fun locationUpdatesNeedASessionFromTheBridge() {
        val thread = HandlerThread("location").apply { start() }
        val controller = ProfilingController()
        // The handler thread is passed in for location callbacks, and initialize returns false
        // because no session can be obtained.
        assertFalse(controller.initialize(context, 1000L, 500L, 0, { }, { }, thread))
        controller.setConnecting(false)
        assertFalse(controller.isActive)
        // The thread is stopped so it does not outlive the test.
        thread.quit()
    }

    @Test
    fun firebaseTokenNeedsTheHiddenInstanceIdClass() {
        assertFalse(FirebaseTokenProvider.isFirebaseAvailable())
        assertNull(FirebaseTokenProvider.getFirebaseToken())
    }

    @Test
    fun internalServiceStopsAtItsHiddenStrings() {
        // runCatching keeps the exception from onBind, and the helper checks it against the
        // decoder and the service classes.
        val failure = runCatching { Robolectric.buildService(InternalService::class.java).create().get().onBind(Intent()) }
        assertHiddenStringFailure(failure.exceptionOrNull(), StringDecoder::class.java, InternalService::class.java)
        // Only names the package manager knows survive: the made-up name is dropped and the app's
        // own package is kept.
        assertEquals(listOf(context.packageName),
            PackageDetector.detect(ProfileConfig(context), listOf("no.such.app", context.packageName)))
    }

    /** A strong-auth module's instance with one handler. */
    class StrongAuthModule {
        /**
         * A fixed instance, so the test can check with assertSame that the wrapper returns exactly
         * what the handler produced.
         */
        val result = TMXStrongAuth.AuthParamResult()

        /**
         * The handler hands back its answer by adding it to the out list instead of returning it;
         * the wrapper reads it from there.
         */
        fun register(context: Context, user: String, token: String, apiKey: String, pem: ByteArray,
                     callback: TMXStrongAuth.StrongAuthCallback?, out: MutableList<Any>) {
            out.add(result)
        }
    }

    @Test
    fun strongAuthWrapperCallsTheModulesHandlers() {
        val module = StrongAuthModule()
        // getMethod needs the exact parameter classes, and MutableList::class.java resolves to
        // java.util.List.
        val register = StrongAuthModule::class.java.getMethod("register", Context::class.java, String::class.java,
            String::class.java, String::class.java, ByteArray::class.java, TMXStrongAuth.StrongAuthCallback::class.java,
            MutableList::class.java)
        // The module's instance stands under the key that ModuleWrapper reads it by.
        val wrapper = StrongAuthWrapper(mapOf(StringUtil2.decodeStringSecure("18623") to module, "registerHandler" to register), "auth")
        assertSame(module.result, wrapper.register(context, "user", "token", "key", byteArrayOf(), null))
        assertNull(wrapper.lookup("guid"))
        assertFalse(wrapper.isValid)
    }

    @Test
    fun probesOfTheDevice() {
        // Robolectric lets a test flag a Location as mock directly.
        val mock = Location("gps").apply { isMock = true }
        assertTrue(MockLocationDetector.isMockLocation(mock))
        assertFalse(MockLocationDetector.isMockLocation(Location("gps")))
        // A null location counts as not mocked rather than failing.
        assertFalse(MockLocationDetector.isMockLocation(null))
        // StatFs is found by a hidden class name.
        assertEquals(0L, StatFsAccessor(context.filesDir.path).blockSize)
        PermissionDenialTracker.clearDeniedPermissions()
        PermissionDenialTracker.addPermission("android.permission.CAMERA")
        // The permission is reported without its "android.permission." prefix, inside a JSON
        // array.
        assertEquals("[\"CAMERA\"]", PermissionDenialTracker.describeDeniedPermissions())
    }

    @Test
    fun storedIdsDecideWhetherAnUpdateIsDue() {
        // The preferences are read through hidden class names, so nothing is stored between checks.
        val config = ProfileConfig(context)
        // Across the four cases the answer always equals the last flag, whether or not an old
        // value is given.
        assertTrue(ProfileValueStore(config, "store", "key", null, "new", true).shouldUpdate(config))
        assertFalse(ProfileValueStore(config, "store", "key", null, "new", false).shouldUpdate(config))
        assertTrue(ProfileValueStore(config, "store", "key", "old", "new", true).shouldUpdate(config))
        assertFalse(ProfileValueStore(config, "store", "key", "old", "new", false).shouldUpdate(config))
    }
}
