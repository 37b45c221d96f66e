/*
 * Creates a map-backed cache that runs the function only for keys not yet stored and returns the
 * stored value afterwards.
 */
@file:JvmName("CacheFactory")

package com.pelvinex.mobileEnablement.displayCard.cache

fun <K, T> createCache(): Cache2<K, T> {
    return object : Cache2<K, T> {
        private val cache = mutableMapOf<K, T>()

        override fun getOrCompute(key: K, function: (K) -> T): T {
            return cache.getOrPut(key) { function(key) }
        }
    }
}
