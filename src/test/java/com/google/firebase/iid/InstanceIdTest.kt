/*
 * Robolectric tests for the instance-id code. They cover the token store, which is keyed by
 * sender, scope and a third string, and the identity key file. They also check clearing of
 * restored preferences, a request without Play Services, the token sync after data collection is
 * enabled, and wrapped broadcast delivery. FirebaseApp is started only where a test needs it and
 * cleared after every test.
 */
package com.google.firebase.iid

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class InstanceIdTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * The sender id "1234" is the same entity the store lookups use in these tests.
     */
    private fun startFirebase(): FirebaseApp = FirebaseApp.initializeApp(
        context,
        FirebaseOptions.Builder().setApplicationId("1:1234:android:5678").setGcmSenderId("1234")
            .setApiKey("key").setProjectId("project").build(),
    )

    /**
     * The identity is written to this file in the no-backup directory, and the tests check that it
     * exists.
     */
    private val keyFile: File get() = File(ContextCompat.getNoBackupFilesDir(context), "com.google.InstanceId.properties")

    @After
    fun stopFirebase() = FirebaseApp.clearInstancesForTest()

    @Test
    fun storeKeepsTokensPerEntityAndScopeAndMakesTheIdentityOnce() {
        val store = zzaw(context)
        // The test stores a token and the app version "3" under entity "1234" and scope "*", then
        // reads both back.
        store.zza("1234", "*", "", "token-1", "3")
        assertEquals("token-1", store.zzb("1234", "*", "")!!.token)
        assertEquals("3", store.zzb("1234", "*", "")!!.appVersion)
        // A different scope finds nothing, so tokens are kept separately for each scope.
        assertNull(store.zzb("1234", "other", ""))
        store.zzc("1234", "*", "")
        assertNull(store.zzb("1234", "*", ""))

        val identity = store.zzg("")
        assertTrue(keyFile.exists())
        // A second call returns the same object, so the identity is made only once.
        assertSame(identity, store.zzg(""))
    }

    @Test
    fun restoredDataIsClearedAndCorruptIdentityResetsTheStore() {
        startFirebase()
        val prefs = context.getSharedPreferences("com.google.android.gms.appid", 0)
        // commit writes the value at once, so it is already there when the store is created, and
        // creating the store empties these preferences.
        prefs.edit().putString("restored", "value").commit()
        val store = zzaw(context)
        assertTrue(prefs.all.isEmpty())

        store.zza("1234", "*", "", "token-1", "3")
        // Overwriting the key file with text that is not a key makes zzg build a new identity and
        // drop the stored token.
        keyFile.writeText("not a key")
        assertNotNull(store.zzg(""))
        assertNull(store.zzb("1234", "*", ""))
    }

    @Test
    fun requestWithoutPlayServicesFailsAsMissingService() {
        try {
            // Without Play Services the request fails with an IOException carrying this message.
            RequestSender(context, AppInfo(context)).send(Bundle())
            fail()
        } catch (e: IOException) {
            assertEquals("MISSING_INSTANCEID_SERVICE", e.message)
        }
    }

    @Test
    fun enablingDataCollectionSyncsTheTokenOfTheRegisteredInstanceId() {
        val app = startFirebase()
        assertNotNull(FirebaseInstanceId.getInstance())
        // Turning data collection off and then on triggers a token sync; idling the main looper
        // runs the work posted for it.
        app.setDataCollectionDefaultEnabled(false)
        app.setDataCollectionDefaultEnabled(true)
        shadowOf(Looper.getMainLooper()).idle()

        // The token fetch finishes off the main thread, so its failure message is polled from the
        // log for up to 10 seconds.
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowLog.getLogsForTag("FirebaseInstanceId").none { "MISSING_INSTANCEID_SERVICE" in it.msg }) {
            assertTrue("no token fetch", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
        assertTrue(keyFile.exists())
        // The fetch failed, so the identity was created but no token was stored.
        assertNull(zzaw(context).zzb("1234", "*", ""))
    }

    @Test
    fun wrappedBroadcastReachesTheAppServiceThroughItsBinder() {
        val delivered = mutableListOf<String?>()
        // Runnable::run makes the binder handle each intent on the calling thread.
        val binder = zzf({ delivered.add(it.action) }, Runnable::run)
        // Robolectric binds this intent to the local binder, so binding to the app's service
        // succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(context.packageName),
            ComponentName(context, "AppService"),
            binder,
        )
        zzav.zzb(context, Intent("payload"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("payload"), delivered)
    }

    @Test
    fun undeliverableIntentsStillFinishOrAreRefused() {
        val receiver = FirebaseInstanceIdReceiver()
        context.registerReceiver(receiver, IntentFilter("test.UNBINDABLE"), Context.RECEIVER_NOT_EXPORTED)
        // This action cannot be bound, yet the test expects the receiver's pending result to be
        // finished.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("test.UNBINDABLE")
        context.sendBroadcast(Intent("test.UNBINDABLE").setPackage(context.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(shadowOf(receiver).originalPendingResult).future.isDone)

        val delivery = zzav.zzai()
        // An unknown action gets 500, and the intent is not left in the zzdc queue.
        assertEquals(500, delivery.zzb(context, "unknown", Intent("payload")))
        assertTrue(delivery.zzdc.none { it.action == "payload" })
    }
}
