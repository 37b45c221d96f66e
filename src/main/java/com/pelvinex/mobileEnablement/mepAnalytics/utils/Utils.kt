/*
 * Adds the key only when the value is non-null, and returns what map.put returns, or null when
 * nothing is added.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.utils

object Utils {

    fun putIfNotNull(map: MutableMap<String, Any>, key: String, value: Any?) =
        value?.let {
            map.put(key, it)
        }
}
