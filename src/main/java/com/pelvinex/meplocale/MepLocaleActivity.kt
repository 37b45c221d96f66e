/*
 * Base activity that applies the shared manager's locale to its context on attach, and maps each
 * new system locale onto a supported one when the configuration changes.
 */
package com.pelvinex.meplocale

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import com.pelvinex.meplocale.impl.mepLocaleManager
import com.pelvinex.meplocale.impl.mepLocaleProvider
import com.pelvinex.meplocale.util.LocaleUtils

abstract class MepLocaleActivity : AppCompatActivity() {

    private fun attachLocaleContext(ctx: Context): Context {
        // Mutates the passed context's own configuration in place before a new context is built
        // from it.
        ctx.resources.configuration.apply {
            setLayoutDirection(mepLocaleProvider.locale)
            setLocale(mepLocaleProvider.locale)
        }.let {
            return ctx.createConfigurationContext(it)
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(attachLocaleContext(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val locale = newConfig.locales.get(0)
         // The mapped locale is stored first because attachLocaleContext reads it back through
         // mepLocaleProvider when rebuilding.
         locale?.let { it ->
             mepLocaleManager.locale = LocaleUtils.getFinalLocale(
                 mepLocaleProvider.supportedLocalesForSdk,
                 LocaleUtils.createLocaleString(it))
             resources.updateConfiguration(
                 attachLocaleContext(this).resources.configuration,
                 resources.displayMetrics)
         }
    }
}
