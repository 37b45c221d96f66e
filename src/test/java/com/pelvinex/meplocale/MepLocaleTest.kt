/*
 * Tests the locale library. They check that an activity shows the chosen locale and switches to a
 * supported system locale when the configuration changes. They also check how the final locale is
 * picked from the supported list and that each SDK keeps its own locale, with English as the
 * fallback. The manager and provider are shared objects, so values set in one test can still be
 * there in the next.
 */
package com.pelvinex.meplocale

import android.content.res.Configuration
import com.pelvinex.meplocale.impl.mepLocaleManager
import com.pelvinex.meplocale.impl.mepLocaleProvider
import com.pelvinex.meplocale.model.SupportedLocale
import com.pelvinex.meplocale.util.LocaleUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MepLocaleTest {

    /**
     * Robolectric needs a concrete activity class to build.
     */
    class HostActivity : MepLocaleActivity()

    @Test
    fun activityShowsTheChosenLocaleAndFollowsTheSystemLocale() {
        mepLocaleManager.locale = Locale.FRENCH
        val activity = Robolectric.buildActivity(HostActivity::class.java).create().get()
        /**
         * A locale set before create shows up in the activity's resources.
         */
        assertEquals(Locale.FRENCH, activity.resources.configuration.locales[0])

        mepLocaleManager.supportedLocales = mutableListOf(SupportedLocale("en_GB", ""), SupportedLocale("de_DE", ""))
        /**
         * "de_DE" is in the supported list, so the configuration change moves the provider to
         * German (Germany).
         */
        activity.onConfigurationChanged(Configuration().apply { setLocale(Locale("de", "DE")) })
        assertEquals(Locale("de", "DE"), mepLocaleProvider.locale)
    }

    @Test
    fun finalLocaleIsTheExactMatchElseTheDeviceDefault() {
        val supported = listOf(SupportedLocale("en_US", ""), SupportedLocale("es_MX", ""))
        // createLocaleString gives the form used in the supported codes, so "es_MX" matches
        // exactly.
        assertEquals(Locale("es", "MX"), LocaleUtils.getFinalLocale(supported, LocaleUtils.createLocaleString(Locale("es", "MX"))))
        // "ja_JP" is not in the list, so the device default is returned.
        assertEquals(Locale.getDefault(), LocaleUtils.getFinalLocale(supported, "ja_JP"))
    }

    @Test
    fun sdkLocalesAreKeptPerSdkAndFallBackToEnglish() {
        mepLocaleManager.setLocaleForSdk("push", Locale.GERMAN)
        assertEquals(Locale.GERMAN, mepLocaleProvider.getLocaleForSdk("push"))
        // An SDK with no locale set gets English.
        assertEquals(Locale.ENGLISH, mepLocaleProvider.getLocaleForSdk("card"))
    }
}
