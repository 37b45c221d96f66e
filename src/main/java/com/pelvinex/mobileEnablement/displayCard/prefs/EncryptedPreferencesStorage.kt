/*
 * Stores preferences in a private SharedPreferences file, passing keys and most values through an
 * EncryptionAdapter. Every operation first encrypts the plain key and uses the result as the file
 * key, so lookups work only if the adapter gives the same output for the same input each time.
 * Numbers and strings are turned into text and encrypted, then read back by decrypting and
 * parsing. Booleans keep a plain value, and string sets have each member encrypted. When no
 * adapter is passed, a KeyStoreEncryptionAdapter built from the same context and name is used.
 */
package com.pelvinex.mobileEnablement.displayCard.prefs

import android.content.Context
import android.content.SharedPreferences
import com.pelvinex.mobileEnablement.displayCard.encryption.KeyStoreEncryptionAdapter
import com.pelvinex.mobileFoundation.storage.EncryptionAdapter
import com.pelvinex.mobileFoundation.storage.StorageInterface
import app.broadcast.SettingsReader

internal class EncryptedPreferencesStorage(
    context: Context,
    adapter: EncryptionAdapter?,
    name: String
) : StorageInterface {

    private val encryptionAdapter: EncryptionAdapter = adapter ?: KeyStoreEncryptionAdapter(context, name)
    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    // Keys and values are stored encrypted
    private fun readValue(key: String): String? {
        val encryptedKey = encryptionAdapter.encrypt(key)
        // An absent key returns null rather than a decrypted value, and a null read falls back to
        // an empty string before decryption.
        return if (preferences.contains(encryptedKey)) {
            val value = SettingsReader.getString(preferences, encryptedKey, "")
            encryptionAdapter.decrypt(value ?: "")
        } else {
            null
        }
    }

    private fun writeValue(key: String, value: String) {
        val encryptedKey: String = encryptionAdapter.encrypt(key)
        val encryptedValue = encryptionAdapter.encrypt(value)

        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read right after this sees the new value.
        preferences.edit().putString(encryptedKey, encryptedValue).apply()
    }

    override fun getBoolean(key: String): Boolean? {
        val encryptedKey = encryptionAdapter.encrypt(key)
        return if (preferences.contains(encryptedKey)) {
            // The value is read as a plain boolean, matching how put(key, Boolean) writes it.
            preferences.getBoolean(encryptedKey, false)
        } else {
            null
        }
    }

    /**
     * Values are decrypted and then parsed, so text that does not parse, such as "12.5" for an
     * Int, gives null just like a missing key.
     */
    override fun getInt(key: String): Int? = readValue(key)?.toIntOrNull()
    override fun getLong(key: String): Long? = readValue(key)?.toLongOrNull()
    override fun getFloat(key: String): Float? = readValue(key)?.toFloatOrNull()
    override fun getString(key: String): String? = readValue(key)

    override fun getStringSet(key: String): Set<String>? {
        val encryptedKey = encryptionAdapter.encrypt(key)

        return if (preferences.contains(encryptedKey)) {
            // Each member is decrypted on its own, and toSet merges members that decrypt to the
            // same text.
            preferences.getStringSet(encryptedKey, emptySet())?.map { value ->
                encryptionAdapter.decrypt(value)
            }?.toSet()
        } else null
    }

    // Booleans are stored under an encrypted key but with a plain value
    override fun put(key: String, value: Boolean) {
        val encryptedKey: String = encryptionAdapter.encrypt(key)
        preferences.edit().putBoolean(encryptedKey, value).apply()
    }

    override fun put(key: String, value: Int) = writeValue(key, value.toString())
    override fun put(key: String, value: Long) = writeValue(key, value.toString())
    override fun put(key: String, value: Float) = writeValue(key, value.toString())
    override fun put(key: String, value: String) = writeValue(key, value)
    override fun put(key: String, value: Set<String>) {
        val encryptedKey: String = encryptionAdapter.encrypt(key)
        val encryptedValue = value.map { encryptionAdapter.encrypt(it) }.toSet()
        preferences.edit().putStringSet(encryptedKey, encryptedValue).apply()
    }

    override fun remove(key: String) {
        val encryptedKey = encryptionAdapter.encrypt(key)
        preferences.edit().remove(encryptedKey).apply()
    }

    override fun clear() {
        // Removes every entry in the named file, including ones not written through this class.
        preferences.edit().clear().apply()
    }

    /**
     * Returns the raw file contents: encrypted keys mapped to encrypted text, plain booleans or
     * sets of encrypted members.
     */
    override fun getAll(): Map<String, *> = preferences.all

    override fun getAllKeys(): Set<String> = preferences.all.keys
}
