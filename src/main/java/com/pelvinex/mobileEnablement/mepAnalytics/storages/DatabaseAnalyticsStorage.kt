/*
 * Binds PersistentAnalyticsStore to the database that MepAnalyticsDatabase.getDatabase returns for
 * this context, and passes the context and configuration through unchanged.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.storages

import android.content.Context
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsConfiguration
import com.pelvinex.mobileEnablement.mepAnalytics.database.MepAnalyticsDatabase

class DatabaseAnalyticsStorage(context: Context, configuration: MepAnalyticsConfiguration) : PersistentAnalyticsStore(
    context, MepAnalyticsDatabase.getDatabase(context), configuration
)
