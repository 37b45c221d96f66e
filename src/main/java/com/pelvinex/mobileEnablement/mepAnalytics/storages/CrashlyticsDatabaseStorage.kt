/*
 * Binds PersistentAnalyticsStore to the database that MepCrashlyticsDatabase.getDatabase returns
 * for this context, and passes the context and configuration through unchanged.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.storages

import android.content.Context
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsConfiguration
import com.pelvinex.mobileEnablement.mepAnalytics.database.MepCrashlyticsDatabase

class CrashlyticsDatabaseStorage(context: Context, configuration: MepAnalyticsConfiguration) : PersistentAnalyticsStore(
    context, MepCrashlyticsDatabase.getDatabase(context), configuration
)
