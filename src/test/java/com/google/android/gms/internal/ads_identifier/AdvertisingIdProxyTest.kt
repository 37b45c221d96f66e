/*
 * Checks that the proxy returned by zzf.zza turns calls into Binder transactions. A local Binder
 * plays the remote advertising-id service, records each transaction code and answers the codes 1,
 * 2 and 6.
 */
package com.google.android.gms.internal.ads_identifier

import android.os.Binder
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdvertisingIdProxyTest {

    /** The advertising-id service as another process would answer it. */
    private class RemoteService : Binder() {
        /**
         * Codes are stored in the order the transactions arrive, which the test compares with the
         * order of its calls.
         */
        val codes = mutableListOf<Int>()

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            codes.add(code)
            // Every reply starts with the no-exception header, which AIDL-style proxies read
            // before any result.
            reply!!.writeNoException()
            when (code) {
                1 -> reply.writeString("ad-id")
                2 -> {
                    // the flag is the last int after the interface token
                    data.setDataPosition(data.dataSize() - 4)
                    reply.writeInt(data.readInt())
                }
                // Code 6 answers 0, which the proxy reads as false for zzc.
                6 -> reply.writeInt(0)
            }
            return true
        }
    }

    @Test
    fun remoteBinderIsQueriedThroughTheProxy() {
        // A null binder gives null instead of a proxy.
        assertNull(zzf.zza(null))
        val remote = RemoteService()
        val service = zzf.zza(remote)
        assertEquals("ad-id", service.id)
        assertFalse(service.zzc())
        assertTrue(service.zzb(true))
        // The order 1, 6, 2 matches the calls made above: id, then zzc, then zzb.
        assertEquals(listOf(1, 6, 2), remote.codes)
    }
}
