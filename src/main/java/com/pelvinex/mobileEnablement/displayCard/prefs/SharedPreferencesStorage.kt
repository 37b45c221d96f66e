/*
 * Stores typed values in a private SharedPreferences file under plain keys, returning null for
 * keys that are absent. Each numeric and boolean getter first reads its native type. When
 * SharedPreferences throws ClassCastException because the key holds another type, the getter reads
 * the value as a string and parses it. Writes go through apply(), so they are visible in memory at
 * once and reach disk later.
 */
package com.pelvinex.mobileEnablement.displayCard.prefs

import android.content.Context
import android.content.SharedPreferences
import com.pelvinex.mobileFoundation.storage.StorageInterface
import app.broadcast.SettingsReader

class SharedPreferencesStorage(context: Context, name: String) : StorageInterface {

    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun getBoolean(key: String): Boolean? =
        try {
            if (preferences.contains(key)) {
                preferences.getBoolean(key, false)
            } else {
                null
            }
        } catch (ex: ClassCastException) {
            getString(key)?.toBoolean()
        }

    override fun getInt(key: String): Int? =
        try {
            if (preferences.contains(key)) {
                preferences.getInt(key, 0)
            } else {
                null
            }
        } catch (ex: ClassCastException) {
            // For example, a string "42" stored under this key makes getInt throw, and the
            // fallback parses it to 42; text that does not parse gives null.
            getString(key)?.toIntOrNull()
        }

    override fun getLong(key: String): Long? =
        try {
            if (preferences.contains(key)) {
                preferences.getLong(key, 0L)
            } else {
                null
            }
        } catch (ex: ClassCastException) {
            getString(key)?.toLongOrNull()
        }

    override fun getFloat(key: String): Float? =
        try {
            if (preferences.contains(key)) {
                preferences.getFloat(key, 0.0f)
            } else {
                null
            }
        } catch (ex: ClassCastException) {
            getString(key)?.toFloatOrNull()
        }

    override fun getString(key: String): String? =
        if (preferences.contains(key)) {
            SettingsReader.getString(preferences, key, "")
        } else {
            null
        }

    override fun getStringSet(key: String): Set<String>? =
        if (preferences.contains(key)) {
            // The set comes straight from SharedPreferences, and the empty default matters only if
            // the key disappears between the contains check and this read.
            preferences.getStringSet(key, mutableSetOf())
        } else null

    override fun put(key: String, value: Boolean) =
        preferences.edit().putBoolean(key, value).apply()

    override fun put(key: String, value: Int) =
        preferences.edit().putInt(key, value).apply()

    override fun put(key: String, value: Long) =
        preferences.edit().putLong(key, value).apply()

    override fun put(key: String, value: Float) =
        preferences.edit().putFloat(key, value).apply()

    override fun put(key: String, value: String) =
        preferences.edit().putString(key, value).apply()

    override fun put(key: String, value: Set<String>) =
        preferences.edit().putStringSet(key, value).apply()

    override fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    override fun clear() {
        // Clears every key in this named file, not just ones written through this instance.
        preferences.edit().clear().apply()
    }

    override fun getAll(): Map<String, *> = preferences.all

    /**
     * Keys are returned exactly as stored, with no decoding.
     */
    override fun getAllKeys(): Set<String> = preferences.all.keys
}
