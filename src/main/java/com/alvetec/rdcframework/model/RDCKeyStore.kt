/*
 * Keeps a symmetric secret key in shared preferences, wrapped by an asymmetric key pair held in
 * the Android keystore, and uses that key to encrypt and decrypt single preference values.
 * Construction loads the keystore, creates the key pair when its alias is missing, reads the pair
 * into mKeyPair, and only then calls getAesKey, which unwraps the stored secret key or creates and
 * stores a new one. The put and get methods pass values through encrypt and decrypt. Both of these
 * lock on the class object and return null while mSecretKey is unset. Stored values take the form
 * Base64 IV, separator, Base64 ciphertext.
 */
package com.alvetec.rdcframework.model

import android.app.KeyguardManager
import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log

import app.broadcast.SettingsReader
import app.strings.StringUtil2

import java.nio.charset.StandardCharsets
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Calendar
import java.util.GregorianCalendar

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

class RDCKeyStore(context: Context) {

    /**
     * Stays null until getAesKey succeeds. While it is null, every encrypt and decrypt call
     * returns null and hasSecureKeystore reports false.
     */
    private var mSecretKey: SecretKey? = null
    /**
     * Must be set before getAesKey runs, because unwrap and wrap both read it.
     */
    private var mKeyPair: KeyPair? = null

    companion object {

        private val KEYSTORE_PROVIDER_ANDROID_KEYSTORE = StringUtil2.decodeStringSecure("17240")

        private val RDC_CIPHER_KEY_WRAPPING = StringUtil2.decodeStringSecure("17241")
        private val RDC_KEY_ALIAS = StringUtil2.decodeStringSecure("17242")
        private val TYPE_RSA = StringUtil2.decodeStringSecure("17243")
        /**
         * Used as the algorithm name given to the unwrapped key.
         */
        private const val RDC_CIPHER_PROVIDER = "AES"
        private const val RDC_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding"
        private const val RDC_KEY_PREFERENCE_NAME = "settings.security.wrappedKey"
        /**
         * Size in bits of a newly generated secret key.
         */
        private const val RDC_KEY_LENGTH = 256
        /**
         * Separator on which decrypt splits stored text into its IV and ciphertext parts.
         */
        private const val DELIMITER = "]"

        /**
         * Reports whether the keyguard says the device has a secure lock. Any failure gives false,
         * including an application context that has not been set.
         */
        fun deviceLockEnabled(): Boolean {
            return try {
                var s: KeyguardManager = DepositModel.sharedInstance().applicationContext!!.getSystemService(
                    Context.KEYGUARD_SERVICE) as KeyguardManager
                s.isDeviceSecure
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }
    }

    /**
     * Removes one preference entry and deletes every alias in the Android keystore. After that,
     * the next construction has to generate a new key pair and a new secret key. Errors are
     * printed and swallowed.
     */
    private fun cleanup() {
        try {
            var prefs: SharedPreferences =
                DepositModel.sharedInstance().applicationContext!!.getSharedPreferences(
                    "RDCSettings",
                    Context.MODE_PRIVATE
                )

            var editor: SharedPreferences.Editor =  prefs.edit();
            editor.remove(StringUtil2.decodeStringSecure("17249"));
            editor.apply();

            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            val aliases = keyStore.aliases()
            while (aliases.hasMoreElements()) {
                val alias = aliases.nextElement()
                keyStore.deleteEntry(alias)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // input format: [iv_text][delimiter][encrypted_text]
    private fun decrypt(encryptedTextWithIv: String?): String? {
        var decryptedText: String?
        var plainText: ByteArray
        var cipherText: ByteArray
        var iv: ByteArray
        synchronized(RDCKeyStore::class.java) {
            if (mSecretKey == null) return null
            if (encryptedTextWithIv == null) return null

            try {
                // dropLastWhile removes only trailing empty pieces. For example, "abc]def" gives
                // two parts and is accepted, "abc]" gives one part and "a]b]c" gives three, and
                // both of those are rejected.
                val parts = encryptedTextWithIv.split(DELIMITER.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                if (parts.size != 2) {
                    throw IllegalArgumentException("Invalid encrypted text format")
                }
                val stringIv = parts[0]
                val stringCipherText = parts[1]
                iv = Base64.decode(stringIv, Base64.NO_WRAP)
                cipherText = Base64.decode(stringCipherText, Base64.NO_WRAP)
                val cipher = Cipher.getInstance(StringUtil2.decodeStringSecure("17253"))
                val ivParameterSpec = IvParameterSpec(iv)
                cipher.init(Cipher.DECRYPT_MODE, mSecretKey, ivParameterSpec)
                plainText = cipher.doFinal(cipherText)
                decryptedText = String(plainText, StandardCharsets.UTF_8)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
        return decryptedText
    }

    // returns String in format: [iv_text][delimiter][encrypted_text]
    private fun encrypt(plainText: String?): String? {
        synchronized(RDCKeyStore::class.java) {
            if (mSecretKey == null) return null
            if (plainText == null) return null

            return try {
                val cipher = Cipher.getInstance(StringUtil2.decodeStringSecure("17255"))
                // A new random IV is made for each call, with one cipher block of length, so the
                // same plain text encrypts differently each time. The IV is stored in front of the
                // ciphertext so that decrypt can recover it.
                val iv = generateIv(cipher.blockSize)
                val ivParameterSpec = IvParameterSpec(iv)
                cipher.init(Cipher.ENCRYPT_MODE, mSecretKey, ivParameterSpec)
                val cipherText = cipher.doFinal(plainText.toByteArray(StandardCharsets.UTF_8))
                String.format(
                    "%s%s%s",
                    Base64.encodeToString(iv, Base64.NO_WRAP),
                    StringUtil2.decodeStringSecure("17258"),
                    Base64.encodeToString(cipherText, Base64.NO_WRAP)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    private fun generateIv(length: Int): ByteArray {
        val secureRandom = SecureRandom()
        val iv = ByteArray(length)
        secureRandom.nextBytes(iv)
        return iv
    }

    /**
     * Creates a key pair under the keystore alias with both encrypt and decrypt purposes. Errors
     * are only printed, so the second log line still runs and init then fails when it reads the
     * entry.
     */
    private fun generateKeyPair(context: Context) {
        val TAG = StringUtil2.decodeStringSecure("17259")
        // Generate a key pair for encryption
        Log.d(TAG, "RDCKeyStore; generate keypair")
        try {
            val start = GregorianCalendar()
            val end = GregorianCalendar()
            end.add(Calendar.YEAR, 100)
            val kpg = KeyPairGenerator.getInstance(StringUtil2.decodeStringSecure("17260"), "AndroidKeyStore")
            val spec = KeyGenParameterSpec.Builder( "com.alvetec.deposit.security.keyPair",
                KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT)
                .setBlockModes(StringUtil2.decodeStringSecure("17262"))
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build()
            kpg.initialize(spec) //final key pair generation properties
            kpg.generateKeyPair()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d(TAG, "RDCKeyStore; keypair generated")
    }

    private fun getAesKey(context: Context) {
        val keyPreferenceName = StringUtil2.decodeStringSecure("17264")
        try {
            val cipher = Cipher.getInstance(
                StringUtil2.decodeStringSecure("17265")
            )

            // reads value of shared preference
            val prefs: SharedPreferences = context.getSharedPreferences("RDCSettings", Context.MODE_PRIVATE)
            val wrappedKey = SettingsReader.getString(prefs,
                keyPreferenceName,
                null)
            // An absent preference, or a stored key that unwrap cannot recover, both leave
            // mSecretKey null and lead to a new key below.
            if (wrappedKey != null) {
                val wrappedKeyBytes = Base64.decode(wrappedKey, Base64.NO_WRAP)
                mSecretKey = unwrap(cipher, wrappedKeyBytes)
            }
            // A new key overwrites the stored wrapped key, so values that were encrypted under an
            // earlier key then decrypt to null.
            if (mSecretKey == null) {
                val keyGen = KeyGenerator.getInstance(StringUtil2.decodeStringSecure("17267"))
                keyGen.init(RDC_KEY_LENGTH)
                mSecretKey = keyGen.generateKey()
                val wrappedKeyBytes: ByteArray? = wrap(cipher)
                // writes value to shared pref
                val editor = prefs.edit()
                editor.putString(keyPreferenceName, Base64.encodeToString(wrappedKeyBytes,
                    Base64.NO_WRAP))
                editor.apply()
                Log.d("RDCFramework", StringUtil2.decodeStringSecure("17268"))
            }
        } catch (e: Exception) {
            // Rethrown so that the caller's catch in init sees the failure; init logs it and
            // leaves mSecretKey unset.
            throw RuntimeException(e)
        }
    }

    /**
     * Recovers the secret key with the private key. It returns null when there is no key pair or
     * unwrapping fails, and getAesKey treats that as a reason to generate a new key.
     */
    private fun unwrap(cipher: Cipher, wrappedRdcKeyBytes: ByteArray): SecretKey? {
        return try {
            if (mKeyPair != null) {
                cipher.init(Cipher.UNWRAP_MODE, mKeyPair!!.private)
                cipher.unwrap(
                    wrappedRdcKeyBytes, RDC_CIPHER_PROVIDER,
                    Cipher.SECRET_KEY
                ) as SecretKey
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    /**
     * Encrypts mSecretKey with the public key so that it can be stored. A missing key pair or any
     * cipher error gives null.
     */
    private fun wrap(cipher: Cipher): ByteArray? {
        return try {
            cipher.init(Cipher.WRAP_MODE, mKeyPair!!.public)
            cipher.wrap(mSecretKey)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Removes the stored value only; the secret key and key pair stay as they are.
     */
    fun deletePreference(key: String?) {
        val prefs: SharedPreferences = DepositModel.sharedInstance().applicationContext!!.getSharedPreferences(
            StringUtil2.decodeStringSecure("17269"),
            Context.MODE_PRIVATE)
        prefs.edit().remove(key).apply()
    }

    // For retrieving String only
    fun getPreference(key: String): String? {
        val prefs: SharedPreferences = DepositModel.sharedInstance().applicationContext!!.getSharedPreferences("RDCSettings",
            Context.MODE_PRIVATE)
        val encryptedText = SettingsReader.getString(prefs,
            key,
            null)
        return decrypt(encryptedText)
    }

    // For retrieving data only
    fun getPreferenceData(key: String?): ByteArray {
        var prefs: SharedPreferences

        prefs = DepositModel.sharedInstance().applicationContext!!.getSharedPreferences("RDCSettings",
            Context.MODE_PRIVATE
        )
        val text = SettingsReader.getString(prefs,
            key,
            null)
        // The reverse of putPreferenceData: decrypt to Base64 text, then decode to bytes.
        // An absent or undecryptable value gives an empty array.
        val plain = decrypt(text) ?: return ByteArray(0)
        // DEFAULT decoding accepts the line breaks that DEFAULT encoding added in
        // putPreferenceData.
        return Base64.decode(plain, Base64.DEFAULT)
    }

    /**
     * Is true only after construction has obtained a secret key.
     */
    fun hasSecureKeystore(): Boolean {
        return mSecretKey != null
    }

    // For storing String only
    fun putPreference(key: String, value: String) {
        val prefs: SharedPreferences = DepositModel.sharedInstance().applicationContext!!.getSharedPreferences(
            StringUtil2.decodeStringSecure("17274"),
            Context.MODE_PRIVATE)
        val epr     : SharedPreferences.Editor
        epr = prefs.edit()
        epr.putString(key, encrypt(value))
        epr.apply()
    }

    // For storing data only
    fun putPreferenceData(key: String, value: ByteArray) {
        var prefs: SharedPreferences
        var epr     : SharedPreferences.Editor

        prefs = DepositModel.sharedInstance().applicationContext!!.getSharedPreferences("RDCSettings", Context.MODE_PRIVATE)
        epr = prefs.edit()
        // The bytes are turned into Base64 text before encryption, because encrypt takes a String.
        // For example, the bytes 1, 2, 3 become "AQID" followed by a newline under DEFAULT.
        val text = Base64.encodeToString(value, Base64.DEFAULT)
        epr.putString(key, encrypt(text))
        epr.apply()
    }

    init {

        try {
            // Locks the same class object as encrypt and decrypt, so no value is processed while
            // the keys are being set up.
            synchronized(RDCKeyStore::class.java) {
                // AndroidKeyStore is a storage facility for cryptographic keys
                val keyStore = KeyStore.getInstance(StringUtil2.decodeStringSecure("17244"))
                // AndroidKeyStore needs load(null) before it can be queried.
                keyStore.load(null)

                // Generate the key pair if the keystore does not hold it yet
                if (!keyStore.containsAlias(StringUtil2.decodeStringSecure("17245")))
                {
                    generateKeyPair(context)
                }

                // If the entry is missing or is not a private key entry, the cast below throws.
                // The catch then leaves both keys null, and every later encrypt and decrypt
                // returns null.
                val entry   = keyStore.getEntry("com.alvetec.deposit.security.keyPair",
                        null)

                // A credential consisting of a private key and an associated certificate chain.
                val keyPairEntry = entry as KeyStore.PrivateKeyEntry

                // this public/private keyPair is important, it allows the AES keys to be encrypted/decrypted securely.
                mKeyPair = KeyPair(
                    keyPairEntry.certificate.publicKey,
                    (entry
                            ).privateKey
                )

                // Must follow the assignment of mKeyPair, because unwrapping or wrapping the
                // secret key uses that pair.
                getAesKey(context)
            }
        } catch (e: Exception) {
            Log.e("RDCFramework",  StringUtil2.decodeStringSecure("17247"))
            e.printStackTrace()
        }
    }
}
