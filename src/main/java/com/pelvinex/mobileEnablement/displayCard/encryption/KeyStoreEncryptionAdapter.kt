/*
 * Encrypts and decrypts strings for the storage layer with a symmetric key that is generated once,
 * wrapped with the public half of a key pair held in the platform key store, and kept
 * Base64-encoded in a private SharedPreferences file named after keyAlias. encrypt and decrypt
 * each fetch the IV through getIv and then the key through getOrCreateSecretKey; both helpers
 * first try the preferences and create and store a new value only when nothing usable can be read,
 * holding a lock on an interned string while they do. The constructor loads the key store and,
 * when a named app file exists and has content, copies its bytes Base64-encoded into the
 * preferences and deletes the file. The names handed to the platform (key store type,
 * transformations, aliases, preference keys, file names) are produced at run time by the two
 * companion decoders, which read tables that the companion's init sets up. The companion counters
 * are shared by all instances and are rewritten by most methods as they run.
 */
package com.pelvinex.mobileEnablement.displayCard.encryption

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.crypto.CharSlot
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileFoundation.storage.EncryptionAdapter
import app.strings.StringUtil2
import app.broadcast.SettingsReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.reflect.Method
import java.math.BigInteger
import java.security.InvalidKeyException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal

/**
 * The context is kept because readFileBytes, isFileNonEmpty and deleteStoredFile open and delete
 * app files through it. keyAlias only names the SharedPreferences file. The key store aliases used
 * by encrypt and decrypt are decoded separately and do not come from this parameter.
 */
class KeyStoreEncryptionAdapter(@JvmField var context: Context, keyAlias: String): EncryptionAdapter {

    /**
     * This field is assigned only by createKeyStore, which the init block calls first. Reading it
     * before that throws UninitializedPropertyAccessException. The instance is not loaded when it
     * is created, so loadPublicKey and loadPrivateKey call load(null) before each use.
     */
    private lateinit var keyStore : KeyStore
    /**
     * This field holds the copied file contents, the IV and the wrapped key under three separate
     * decoded keys. It is declared above the init block, so it is already set when initPrefsFlag
     * writes to it during construction.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(keyAlias, Context.MODE_PRIVATE)

    init {
        val text = StringUtil2.decode("")
        // If the key store cannot be obtained, the exception leaves the constructor, so no adapter
        // instance is produced without a key store object.
        createKeyStore()
        val fileNameLength = (ViewConfiguration.getPressedStateDuration() shr 16) + 26
        val fileNameKey = View.MeasureSpec.getSize(0).toChar()
        val fileNameOffset = Color.blue(0)
        val fileNameOut = arrayOfNulls<Any>(1)
        decodeTableString(fileNameLength, fileNameKey, fileNameOffset, fileNameOut)
        // isFileNonEmpty returns false for a missing file or one that reports no available bytes.
        // In that case initPrefsFlag is not called and no file is read or deleted.
        if (isFileNonEmpty((fileNameOut[0] as java.lang.String).intern()))
        {
            if (initPrefsFlag())
            {
                Drawable.resolveOpacity(0, 0)
                TextUtils.indexOf(text, '0', 0, 0)
                MotionEvent.axisFromString(text)
            }
            else
            {
                View.MeasureSpec.getSize(0)
                ViewConfiguration.getScrollBarFadeDuration()
            }
        }
    }

    private fun createKeyStore()
    {
        val step = branchSeed + 99
        branchState = step % 128
        try {
            val typeLength = 15 - Color.red(0)
            val typeKey = ((ViewConfiguration.getLongPressTimeout() shr 16) + 26379).toChar()
            val typeOffset = Drawable.resolveOpacity(0, 0) + 97
            val typeOut = arrayOfNulls<Any>(1)
            decodeTableString(typeLength, typeKey, typeOffset, typeOut)
            // KeyStore.getInstance only selects the implementation. Loading happens later, in the
            // methods that read or create entries.
            keyStore = KeyStore.getInstance((typeOut[0] as java.lang.String).intern())
        } catch (e: Exception) {
            val nanos = SystemClock.elapsedRealtimeNanos()
            val messageMask = (31511 - nanos.compareTo(0L)).toChar()
            val messageShift = 480855675 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
            val messageOut = arrayOfNulls<Any>(1)
            decodeMaskedString(messageMask, StringUtil2.decode(""), "", StringUtil2.decode(""), messageShift, messageOut)
            // Any failure is rethrown as a plain Exception with a decoded message and the original
            // exception as its cause, so the type of the failure is only visible through getCause.
            throw Exception((messageOut[0] as java.lang.String).intern(), e)
        }
        val next = branchState + 27
        branchSeed = next % 128
    }

    /**
     * Copies the decoded app file into the preferences and reports whether that worked. Only
     * IllegalArgumentException is turned into false. An IOException from readFileBytes, including
     * FileNotFoundException, is not caught here and propagates out of the constructor after the
     * finally block has deleted the file.
     */
    private fun initPrefsFlag(): Boolean
    {
        try {
            val fileLength = KeyEvent.getDeadChar(0, 0) + 26
            val fileKey = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
            val fileOffset = TextUtils.indexOf("", '0') + 1
            val fileOut = arrayOfNulls<Any>(1)
            decodeTableString(fileLength, fileKey, fileOffset, fileOut)
            // The whole file is read into memory and encoded with NO_WRAP, so the stored
            // preference value is a single line with no line breaks.
            val encoded = Base64.encodeToString(readFileBytes(context, (fileOut[0] as java.lang.String).intern()), Base64.NO_WRAP)
            ViewConfiguration.getTouchSlop()
            ViewConfiguration.getDoubleTapTimeout()
            CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val editor = preferences.edit()
            val keyMask = (62203 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
            val tableText = StringUtil2.decode("")
            val keyText = StringUtil2.decode("")
            val keyShift = ViewConfiguration.getFadingEdgeLength() shr 16
            val keyOut = arrayOfNulls<Any>(1)
            decodeMaskedString(keyMask, tableText, "", keyText, keyShift, keyOut)
            // apply() writes the value to the in-memory preferences at once and persists it to
            // disk asynchronously, so a later read through the same preferences already sees the
            // copied value.
            val updated = editor.putString((keyOut[0] as java.lang.String).intern(), encoded)
            if (updated != null) {
                val step = branchState + 107
                branchSeed = step % 128
                if (step % 2 != 0) {
                    updated.apply()
                    throw ArithmeticException("/ by zero")
                } else {
                    updated.apply()
                }
                val next = branchState + 97
                branchSeed = next % 128
            }
            ViewConfiguration.getGlobalActionKeyTimeout()
            SystemClock.currentThreadTimeMillis()
            ViewConfiguration.getDoubleTapTimeout()
            return true
        } catch (e: IllegalArgumentException) {
            ImageFormat.getBitsPerPixel(0)
            Color.alpha(0)
            return false
        } finally {
            // The source file is removed whether or not it could be copied.
            val deleteLength = 26 - (ViewConfiguration.getPressedStateDuration() shr 16)
            val deleteKey = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
            val deleteOffset = ViewConfiguration.getTouchSlop() shr 8
            val deleteOut = arrayOfNulls<Any>(1)
            decodeTableString(deleteLength, deleteKey, deleteOffset, deleteOut)
            // The boolean returned by Context.deleteFile is discarded, so a file that could not be
            // deleted goes unnoticed.
            deleteStoredFile((deleteOut[0] as java.lang.String).intern())
        }
    }

    @Throws(IOException::class)
    private fun readFileBytes(context: Context, path: String): ByteArray
    {
        // openFileInput throws FileNotFoundException, a subtype of IOException, when the private
        // file does not exist, which matches the @Throws declaration above.
        val stream = context.openFileInput(path)
        val buffer = ByteArrayOutputStream(1024)
        val chunk = ByteArray(1024)
        var read = stream.read(chunk)
        // read returns the number of bytes actually filled, and only that many are appended. For
        // example, a 2500-byte file is read as 1024, 1024 and 452 bytes, then -1 ends the loop,
        // giving 2500 bytes with no stale bytes from the earlier chunks.
        while (read != -1) {
            val step = branchState + 7
            branchSeed = step % 128
            buffer.write(chunk, 0, read)
            read = stream.read(chunk)
            val next = branchSeed + 37
            branchState = next % 128
        }
        return buffer.toByteArray()
    }

    /**
     * Returns Base64 (NO_WRAP) of the ciphertext. The padding loop counts UTF-8 bytes, not
     * characters. "hello" (5 bytes) gets 11 spaces to reach 16 bytes, and "é" (2 bytes) gets 14.
     * An empty string is already a multiple of 16, so nothing is appended and the result is the
     * Base64 of an empty ciphertext.
     */
    override fun encrypt(data: String): String
    {
        var padded = data
        val step = branchState + 71
        branchSeed = step % 128
        if (step % 2 == 0) {
            val next = branchState + 105
            branchSeed = next % 128
            val charset = Charsets.UTF_8
            // AES/CBC without padding needs whole 16-byte blocks, so the text is filled up with spaces.
            while (padded.toByteArray(charset).size % 16 != 0) {
                padded = "$padded "
            }
            val paddedBytes = padded.toByteArray(charset)
            val cipherLength = ExpandableListView.getPackedPositionType(0L) + 17
            val cipherKey = (Process.myPid() shr 22).toChar()
            val cipherOffset = Color.red(0) + 80
            val cipherOut = arrayOfNulls<Any>(1)
            decodeTableString(cipherLength, cipherKey, cipherOffset, cipherOut)
            // The transformation is decoded on every call, and Cipher.getInstance returns a fresh,
            // uninitialized cipher each time, so no cipher state is shared between calls.
            val aesCipher = Cipher.getInstance((cipherOut[0] as java.lang.String).intern())
            // getIv returns the IV saved in the preferences once one exists. Encryption and
            // decryption therefore both depend on the same stored IV, and decrypt only recovers
            // the text while that stored value is unchanged.
            val iv = getIv()
            val aliasMask = (10948 - View.resolveSizeAndState(0, 0, 0)).toChar()
            val aliasShift = ExpandableListView.getPackedPositionGroup(0L)
            val aliasOut = arrayOfNulls<Any>(1)
            decodeMaskedString(aliasMask, StringUtil2.decode(""), "", StringUtil2.decode(""), aliasShift, aliasOut)
            // The alias names the key store entry whose key pair wraps the symmetric key. decrypt
            // decodes its own alias from separately computed arguments, and both must come out
            // equal for a value to decrypt again.
            aesCipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey((aliasOut[0] as java.lang.String).intern()), iv)
            val encryptedBytes = aesCipher.doFinal(paddedBytes)
            return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
        }
        throw NullPointerException()
    }

    /**
     * Reverses encrypt: Base64 decoding, decryption with the stored IV and key, then trimming. An
     * empty input is returned unchanged before any IV or key is touched, which mirrors encrypt
     * turning "" into an empty ciphertext.
     */
    override fun decrypt(encData: String): String
    {
        val step = branchSeed + 21
        branchState = step % 128
        val isEmpty: Boolean
        if (encData.length != 0) {
            val next = branchState + 83
            branchSeed = next % 128
            isEmpty = false
        } else {
            isEmpty = true
        }
        if (isEmpty) {
            val next = branchState + 95
            branchSeed = next % 128
            return encData
        }
        val iv = getIv()
        val charset = Charsets.UTF_8
        val encBytes = encData.toByteArray(charset)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val cipherLength = degrees.compareTo(0.0) + 17
        val cipherKey = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
        val cipherOffset = 79 - ExpandableListView.getPackedPositionChild(0L)
        val cipherOut = arrayOfNulls<Any>(1)
        decodeTableString(cipherLength, cipherKey, cipherOffset, cipherOut)
        val aesCipher = Cipher.getInstance((cipherOut[0] as java.lang.String).intern())
        val aliasMask = (View.getDefaultSize(0, 0) + 10948).toChar()
        val aliasShift = ViewConfiguration.getScrollBarSize() shr 8
        val aliasOut = arrayOfNulls<Any>(1)
        decodeMaskedString(aliasMask, StringUtil2.decode(""), "", StringUtil2.decode(""), aliasShift, aliasOut)
        aesCipher.init(Cipher.DECRYPT_MODE, getOrCreateSecretKey((aliasOut[0] as java.lang.String).intern()), iv)
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException. A ciphertext whose
        // length is not a whole number of blocks makes doFinal fail. Neither exception is caught
        // here, so both reach the caller.
        val decrypted = aesCipher.doFinal(Base64.decode(encBytes, Base64.NO_WRAP))
        // trim removes the space padding that encrypt added, but it also removes any whitespace
        // the original text had at either end. For example, " hi " is padded to 16 bytes and comes
        // back as "hi".
        return String(decrypted, charset).trim()
    }

    /**
     * Returns the one IV for this preferences file, creating it on first use. The lock is an
     * interned string, so every instance in the process that decodes the same text shares the same
     * monitor. Because the lookup and creation run inside it, two threads cannot each store a
     * different new IV.
     */
    private fun getIv(): IvParameterSpec
    {
        val lockLength = 4 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val lockKey = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val lockOffset = 112 - fraction.compareTo(0.0f)
        val lockOut = arrayOfNulls<Any>(1)
        decodeTableString(lockLength, lockKey, lockOffset, lockOut)
        synchronized((lockOut[0] as java.lang.String).intern()) {
            // The elvis operator means a missing, empty or unreadable stored value leads to
            // createAndStoreIv, which overwrites the preference. Text encrypted under the old IV
            // then no longer decrypts correctly.
            return loadStoredIv() ?: createAndStoreIv()
        }
    }

    /**
     * Reads the Base64 IV that createAndStoreIv wrote. The preference key decoded here has to
     * match the key that method writes under, otherwise no IV would be found and a new one would
     * be made on every call.
     */
    private fun loadStoredIv(): IvParameterSpec?
    {
        val keyLength = View.MeasureSpec.getMode(0) + 13
        val keyChar = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
        val keyOffset = View.MeasureSpec.getSize(0) + 340
        val keyOut = arrayOfNulls<Any>(1)
        decodeTableString(keyLength, keyChar, keyOffset, keyOut)
        val stored = SettingsReader.getString(preferences, (keyOut[0] as java.lang.String).intern(), "")
        var spec: IvParameterSpec? = null
        if (stored != null) {
            val step = branchSeed + 55
            branchState = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            var isEmpty = stored.length == 0
            if (isEmpty) {
                val next = branchState + 113
                branchSeed = next % 128
                if (next % 2 != 0) {
                    isEmpty = false
                }
            }
            if (!isEmpty) {
                try {
                    // The DEFAULT flag matches the encoding used when storing. Invalid Base64 is
                    // swallowed here, so spec stays null and getIv creates a replacement IV.
                    spec = IvParameterSpec(Base64.decode(stored, Base64.DEFAULT))
                } catch (e: IllegalArgumentException) {
                }
                val next = branchSeed + 67
                branchState = next % 128
                return spec
            }
        }
        Color.alpha(0)
        ViewConfiguration.getLongPressTimeout()
        return null
    }

    /**
     * Generates a random IV as long as the cipher's block size, saves it Base64-encoded and
     * returns it. getInstanceStrong throws NoSuchAlgorithmException when the platform provides no
     * strong random source.
     */
    private fun createAndStoreIv(): IvParameterSpec
    {
        val random = SecureRandom.getInstanceStrong()
        val cipherLength = 17 - View.MeasureSpec.getMode(0)
        val text = StringUtil2.decode("")
        val cipherKey = (TextUtils.indexOf(text, '0', 0, 0) + 1).toChar()
        val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val cipherOffset = packedChild.compareTo(0L) + 81
        val cipherOut = arrayOfNulls<Any>(1)
        decodeTableString(cipherLength, cipherKey, cipherOffset, cipherOut)
        // The Cipher instance is created only to read blockSize. It is never initialized or used
        // for data.
        val ivBytes = ByteArray(Cipher.getInstance((cipherOut[0] as java.lang.String).intern()).blockSize)
        random.nextBytes(ivBytes)
        val editor: SharedPreferences.Editor = preferences.edit()
        val keyLength = Process.getGidForName(text) + 14
        val keyChar = ExpandableListView.getPackedPositionType(0L).toChar()
        val keyOffset = TextUtils.lastIndexOf(text, '0', 0) + 341
        val keyOut = arrayOfNulls<Any>(1)
        decodeTableString(keyLength, keyChar, keyOffset, keyOut)
        // Base64.DEFAULT output may contain line breaks, and loadStoredIv decodes with the same
        // flag. apply() makes the value visible to later reads on this preferences file right
        // away.
        editor.putString((keyOut[0] as java.lang.String).intern(), Base64.encodeToString(ivBytes, Base64.DEFAULT)).apply()
        val spec = IvParameterSpec(ivBytes)
        val step = branchSeed + 89
        branchState = step % 128
        if (step % 2 != 0) {
            return spec
        }
        throw NullPointerException()
    }

    /**
     * Returns the public key for alias and creates the key pair first when the entry or its
     * certificate is missing. The certificate is self-signed for the subject formed from a decoded
     * prefix plus the alias, has serial number 1, and is valid from now for 50 years.
     */
    private fun loadPublicKey(alias: String): PublicKey
    {
        // load(null) initializes the key store before each lookup. Without it, containsAlias and
        // getCertificate would throw KeyStoreException.
        keyStore.load(null)
        if (!keyStore.containsAlias(alias) || keyStore.getCertificate(alias) == null) {
            val calendar = Calendar.getInstance()
            val startDate = calendar.time
            calendar.add(Calendar.YEAR, 50)
            val endDate = calendar.time
            val builder = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            val subjectLength = 3 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val subjectKey = (49858 - AudioTrack.getMinVolume().compareTo(0.0f)).toChar()
            val subjectOffset = TextUtils.lastIndexOf("", '0', 0) + 120
            val subjectOut = arrayOfNulls<Any>(1)
            decodeTableString(subjectLength, subjectKey, subjectOffset, subjectOut)
            // The alias is appended directly after the decoded prefix, so different aliases give
            // different certificate subjects.
            val subjectName = (subjectOut[0] as java.lang.String).intern() + alias
            val certificateBuilder = builder
                    .setCertificateSubject(X500Principal(subjectName))
                    .setCertificateSerialNumber(BigInteger.ONE)
                    .setCertificateNotBefore(startDate)
                    .setCertificateNotAfter(endDate)
            val firstDigestLength = 7 - Color.red(0)
            val firstDigestKey = ExpandableListView.getPackedPositionGroup(0L).toChar()
            val firstDigestOffset = 122 - KeyEvent.getDeadChar(0, 0)
            val firstDigestOut = arrayOfNulls<Any>(1)
            decodeTableString(firstDigestLength, firstDigestKey, firstDigestOffset, firstDigestOut)
            val firstDigest = (firstDigestOut[0] as java.lang.String).intern()
            val secondDigestMask = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
            val secondDigestShift = 1314933847 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
            val secondDigestOut = arrayOfNulls<Any>(1)
            decodeMaskedString(secondDigestMask, StringUtil2.decode(""), "", StringUtil2.decode(""), secondDigestShift, secondDigestOut)
            val secondDigest = (secondDigestOut[0] as java.lang.String).intern()
            val digestBuilder = certificateBuilder.setDigests(firstDigest, secondDigest)
            val paddingLength = 12 - AudioTrack.getMinVolume().compareTo(0.0f)
            val paddingKey = Color.alpha(0).toChar()
            val paddingOffset = 129 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
            val paddingOut = arrayOfNulls<Any>(1)
            decodeTableString(paddingLength, paddingKey, paddingOffset, paddingOut)
            val spec = digestBuilder.setEncryptionPaddings((paddingOut[0] as java.lang.String).intern()).build()
            val algorithmMask = (43469 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
            val algorithmShift = 855172068 - (ViewConfiguration.getPressedStateDuration() shr 16)
            val algorithmOut = arrayOfNulls<Any>(1)
            decodeMaskedString(algorithmMask, "\u0000\u0000\u0000\u0000", StringUtil2.decode(""), "", algorithmShift, algorithmOut)
            val algorithm = (algorithmOut[0] as java.lang.String).intern()
            val providerLength = TextUtils.getTrimmedLength("") + 15
            val providerKey = (26379 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()
            val providerOffset = TextUtils.indexOf("", "", 0, 0) + 97
            val providerOut = arrayOfNulls<Any>(1)
            decodeTableString(providerLength, providerKey, providerOffset, providerOut)
            val generator = KeyPairGenerator.getInstance(algorithm, (providerOut[0] as java.lang.String).intern())
            generator.initialize(spec)
            // The generated pair is not kept. The last line reads the public key back from the
            // certificate stored under alias, so this only works if generation placed the pair in
            // keyStore. If it did not, getCertificate returns null and reading publicKey throws.
            generator.generateKeyPair()
        }
        return keyStore.getCertificate(alias).publicKey
    }

    /**
     * Returns the symmetric key, reusing the one stored in the preferences when it can be
     * unwrapped. Otherwise it creates a new key, stores it wrapped, and returns the newly
     * generated key object directly rather than a copy read back from the preferences. getIv uses
     * a separately decoded lock object, and encrypt and decrypt release that lock before taking
     * this one.
     */
    private fun getOrCreateSecretKey(alias: String): SecretKey
    {
        val lockLength = (ViewConfiguration.getTouchSlop() shr 8) + 4
        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val lockKey = (1 - actionKeyTimeout.compareTo(0L)).toChar()
        val lockOffset = 112 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        val lockOut = arrayOfNulls<Any>(1)
        decodeTableString(lockLength, lockKey, lockOffset, lockOut)
        synchronized((lockOut[0] as java.lang.String).intern()) {
            return loadStoredKey(alias) ?: run {
                val algorithmLength = TextUtils.indexOf(StringUtil2.decode(""), '0', 0, 0) + 4
                val algorithmKey = AudioTrack.getMinVolume().compareTo(0.0f).toChar()
                val algorithmOffset = 116 - ((Process.getThreadPriority(0) + 20) shr 6)
                val algorithmOut = arrayOfNulls<Any>(1)
                decodeTableString(algorithmLength, algorithmKey, algorithmOffset, algorithmOut)
                val keyGenerator = KeyGenerator.getInstance((algorithmOut[0] as java.lang.String).intern())
                // The key size is 256 bits. The KeyGenerator is obtained without a provider, so
                // key.encoded yields the raw key bytes that are wrapped below.
                keyGenerator.init(256)
                val key = keyGenerator.generateKey()

                // loadPublicKey may create the key pair here. A new symmetric key therefore always
                // gets wrapped by the key pair that exists under alias at that moment.
                val publicKey = loadPublicKey(alias)
                val wrappedKey = wrapKey(publicKey, key.encoded)
                val base64Key = Base64.encodeToString(wrappedKey, Base64.NO_WRAP)

                val editor = preferences.edit()
                val keyMask = (62203 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                val tableText = StringUtil2.decode("")
                val keyText = StringUtil2.decode("")
                val keyShift = TextUtils.indexOf("", StringUtil2.decode(""), 0, 0)
                val keyOut = arrayOfNulls<Any>(1)
                decodeMaskedString(keyMask, tableText, "", keyText, keyShift, keyOut)
                // Only the wrapped form reaches the preferences. The preference key decoded here
                // must match the one loadStoredKey reads, otherwise every call would create and
                // store a fresh key.
                editor.putString((keyOut[0] as java.lang.String).intern(), base64Key).apply()
                key
            }
        }
    }

    /**
     * Returns the stored key or null. The stored value is Base64 of the wrapped key bytes. It is
     * unwrapped with the private key for alias and rebuilt as a SecretKeySpec. A null return makes
     * getOrCreateSecretKey generate a new key and overwrite this preference.
     */
    private fun loadStoredKey(alias: String): SecretKey?
    {
        val keyMask = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 62203).toChar()
        val keyShift = Process.myPid() shr 22
        val keyOut = arrayOfNulls<Any>(1)
        decodeMaskedString(keyMask, StringUtil2.decode(""), "", StringUtil2.decode(""), keyShift, keyOut)
        val stored = SettingsReader.getString(preferences, (keyOut[0] as java.lang.String).intern(), "")
        var spec: SecretKeySpec? = null
        if (stored != null) {
            val step = branchState + 61
            branchSeed = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            val isEmpty: Boolean
            if (stored.length != 0) {
                val next = branchState + 91
                branchSeed = next % 128
                isEmpty = false
            } else {
                isEmpty = true
            }
            if (!isEmpty) {
                try {
                    val wrappedKey = Base64.decode(stored, Base64.NO_WRAP)
                    Base64.encodeToString(wrappedKey, Base64.NO_WRAP)
                    KeyEvent.getMaxKeyCode()
                    ViewConfiguration.getTapTimeout()
                    val privateKey = loadPrivateKey(alias)
                    // unwrapKey returns null when decryption fails, for example with a missing
                    // private key or wrong data. SecretKeySpec then throws
                    // IllegalArgumentException for the null bytes, the catch below returns null,
                    // and a new key replaces the old one. Values encrypted earlier then no longer
                    // decrypt.
                    val decoded = unwrapKey(privateKey, wrappedKey)
                    val algorithmLength = 17 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    val algorithmKey = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                    val algorithmOffset = TextUtils.getOffsetBefore("", 0) + 80
                    val algorithmOut = arrayOfNulls<Any>(1)
                    decodeTableString(algorithmLength, algorithmKey, algorithmOffset, algorithmOut)
                    spec = SecretKeySpec(decoded, (algorithmOut[0] as java.lang.String).intern())
                }
                catch (e: IllegalArgumentException) {
                    // Bad Base64 in the stored value also ends here. spec is still null at this
                    // point, so the caller treats the key as absent.
                    return spec
                }
                val next = branchState + 111
                branchSeed = next % 128
                return spec
            }
        }
        CdmaCellLocation.convertQuartSecToDecDegrees(0)
        Process.getGidForName("")
        val next = branchSeed + 13
        branchState = next % 128
        return null
    }

    private fun loadPrivateKey(alias: String): PrivateKey?
    {
        val step = branchState + 117
        branchSeed = step % 128
        keyStore.load(null)
        // getKey returns null when there is no entry for alias. A non-null entry that is not a
        // private key makes the cast throw ClassCastException.
        return keyStore.getKey(alias, null) as PrivateKey?
    }

    /**
     * Encrypts key2Wrap with the public key under a decoded transformation and returns the
     * ciphertext that getOrCreateSecretKey stores. Cipher.init uses its default parameters because
     * only the key is passed.
     */
    private fun wrapKey(key: PublicKey, key2Wrap: ByteArray): ByteArray
    {
        val step = branchSeed + 9
        branchState = step % 128
        val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val transformationMask = (packedChild.compareTo(0L) + 1).toChar()
        val transformationShift = ViewConfiguration.getLongPressTimeout() shr 16
        val transformationOut = arrayOfNulls<Any>(1)
        decodeMaskedString(transformationMask, StringUtil2.decode(""), "", StringUtil2.decode(""), transformationShift, transformationOut)
        val wrapCipher: Cipher = Cipher.getInstance((transformationOut[0] as java.lang.String).intern())
        wrapCipher.init(Cipher.ENCRYPT_MODE, key)
        // The bytes pass through a CipherOutputStream, so all wrapping happens inside
        // writeCipherStream.
        val wrapped = writeCipherStream(wrapCipher, key2Wrap)
        val next = branchState + 45
        branchSeed = next % 128
        if (next % 2 == 0) {
            return wrapped
        }
        throw NullPointerException()
    }

    /**
     * Pushes data through the cipher and collects the output in memory. close() is what finishes
     * the cipher operation, so the buffer is read only after the stream has been closed.
     */
    private fun writeCipherStream(cipher: Cipher, data: ByteArray): ByteArray
    {
        val stream = ByteArrayOutputStream()
        val cipherStream = CipherOutputStream(stream, cipher)
        cipherStream.write(data)
        cipherStream.close()
        val result = stream.toByteArray()
        val step = branchSeed + 25
        branchState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Decrypts key2UnWrap with the private key and returns the plain key bytes, or null.
     * InvalidKeyException, IOException and IllegalBlockSizeException all lead to null. Other
     * exceptions, such as an unknown transformation from Cipher.getInstance, are not caught and
     * propagate.
     */
    private fun unwrapKey(key: PrivateKey?, key2UnWrap: ByteArray): ByteArray?
    {
        val step = branchSeed + 65
        branchState = step % 128
        var unwrapped: ByteArray? = null
        try {
            val transformationMask = (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()
            val tableText = StringUtil2.decode("")
            val keyText = StringUtil2.decode("")
            val transformationShift = Process.myTid() shr 22
            val transformationOut = arrayOfNulls<Any>(1)
            decodeMaskedString(transformationMask, tableText, "", keyText, transformationShift, transformationOut)
            val unwrapCipher = Cipher.getInstance((transformationOut[0] as java.lang.String).intern())
            unwrapCipher.init(Cipher.DECRYPT_MODE, key)
            // Errors raised while readCipherStream pulls data through the CipherInputStream
            // surface as IOException from read. They are caught above and produce a null result.
            unwrapped = readCipherStream(unwrapCipher, key2UnWrap)
        }
        catch (e: InvalidKeyException) {
            val next = branchState + 41
            branchSeed = next % 128
            return unwrapped
        }
        catch (e: IOException) {
            val next = branchState + 41
            branchSeed = next % 128
            return unwrapped
        }
        catch (e: IllegalBlockSizeException) {
            val next = branchState + 41
            branchSeed = next % 128
            return unwrapped
        }
        val next = branchSeed + 105
        branchState = next % 128
        val last = branchState + 41
        branchSeed = last % 128
        return unwrapped
    }

    /**
     * Reads the whole CipherInputStream until read returns -1, in chunks of up to 256 bytes. The
     * cipher is finished when the underlying input is exhausted, so the last block arrives only on
     * the final reads.
     */
    private fun readCipherStream(cipher: Cipher, encryptedData: ByteArray): ByteArray
    {
        val stream = ByteArrayInputStream(encryptedData)
        val cipherStream = CipherInputStream(stream, cipher)
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(256)
        var read = cipherStream.read(buffer)
        while (read != -1)
        {
            val step = branchState + 45
            branchSeed = step % 128
            if (step % 2 == 0) {
                outputStream.write(buffer, 0, read)
            } else {
                outputStream.write(buffer, 1, read)
            }
            read = cipherStream.read(buffer)
        }
        val result = outputStream.toByteArray()
        val next = branchSeed + 121
        branchState = next % 128
        return result
    }

    /**
     * Deletes fileName from the app's private files. Both branches perform the same deletion, and
     * the boolean result of deleteFile is ignored.
     */
    private fun deleteStoredFile(fileName: String)
    {
        val step = branchSeed + 121
        branchState = step % 128
        if (step % 2 != 0) {
            context.deleteFile(fileName)
            SystemClock.elapsedRealtime()
            Color.red(0)
            TextUtils.indexOf("", "", 0)
        } else {
            context.deleteFile(fileName)
            SystemClock.elapsedRealtime()
            Color.red(0)
            TextUtils.indexOf("", "", 1)
        }
        View.MeasureSpec.getMode(0)
        ViewConfiguration.getKeyRepeatTimeout()
        val next = branchSeed + 59
        branchState = next % 128
    }

    /**
     * Reports whether fileName exists and available() returns more than zero. That count is the
     * only content check performed. A missing file is answered with false from the catch block
     * before any counter is touched.
     */
    private fun isFileNonEmpty(fileName: String): Boolean
    {
        val fis = try {
            context.openFileInput(fileName)
        } catch (e: FileNotFoundException) {
            ViewConfiguration.getMaximumFlingVelocity()
            CdmaCellLocation.convertQuartSecToDecDegrees(0)
            ViewConfiguration.getEdgeSlop()
            return false
        }
        if (fis != null) {
            val step = branchState + 33
            branchSeed = step % 128
            if (step % 2 != 0) {
                fis.available()
                throw ArithmeticException("/ by zero")
            }
            if (fis.available() > 0)
                return true
        }
        val next = branchSeed + 73
        branchState = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return false
    }

    /**
     * The companion holds the shared decoder tables and counters. Because it is a companion
     * object, its init runs when the class is first loaded, before any constructor, so the tables
     * are ready when the instance methods start decoding.
     */
    companion object {
        /**
         * nameBytes is the byte table that buildMethodName reads from. buildMethodName only reads
         * it when a name is longer than one character.
         */
        @JvmField
        var nameBytes: ByteArray? = null
        @JvmField
        var nameSeed: Int = 0

        /**
         * These fields are set by initDecodeTables. decodeTableString reads charTable from offset
         * to offset + length - 1 and passes keySeed to the transform it calls. decodeMaskedString
         * folds longSeed, intSeed and maskChar into every output character.
         */
        private var charTable: CharArray = charArrayOf()
        private var maskChar: Char = '\u0000'
        private var keySeed: Long = 0L
        private var intSeed: Int = 0
        private var longSeed: Long = 0L

        // Counters that steer the parity checks of the string decoders.
        private var decodeSeed: Int = 0
        private var decodeState: Int = 0

        // Counters that steer the parity checks of the instance methods.
        private var branchSeed: Int = 0
        /**
         * Each update has the form (other counter + constant) % 128. Starting from 0 and 1 and
         * adding positive constants, both counters stay between 0 and 127. They are shared by
         * every instance.
         */
        private var branchState: Int = 0

        init {
            // The name table is set before the decode tables. buildMethodName, which
            // decodeTableString calls on its first lookups, reads nameBytes.
            initNameBytes()
            decodeSeed = 0
            decodeState = 1
            branchSeed = 0
            branchState = 1
            initDecodeTables()
            // The results of these platform calls are not used.
            TypedValue.complexToFloat(0)
            View.MeasureSpec.getMode(0)
            TextUtils.lastIndexOf("", '0', 0)
            AudioTrack.getMinVolume()
            ViewConfiguration.getDoubleTapTimeout()
            ExpandableListView.getPackedPositionType(0L)
            SystemClock.elapsedRealtime()
            TextUtils.lastIndexOf("", '0', 0, 0)
            View.combineMeasuredStates(0, 0)
            KeyEvent.getDeadChar(0, 0)
            Process.myPid()
            KeyEvent.normalizeMetaState(0)
            ViewConfiguration.getTouchSlop()
            TextUtils.lastIndexOf("", '0', 0, 0)
            ViewConfiguration.getMaximumFlingVelocity()
            Color.red(0)
            Color.green(0)
            ViewConfiguration.getScrollBarSize()
            TextUtils.getOffsetAfter("", 0)
            ViewConfiguration.getScrollFriction()
            val step = branchState + 63
            branchSeed = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Calling this again resets the tables and seeds to the values shown. It does not clear
         * the method lookups already cached in ResourceLoader.registry.
         */
        @JvmStatic
        internal fun initDecodeTables()
        {
            charTable = charArrayOf()
            keySeed = 70056173797373906L
            longSeed = -2616830882649766518L
            intSeed = 1113818506
            maskChar = '\u97a3'
        }

        @JvmStatic
        internal fun initNameBytes()
        {
            nameBytes = byteArrayOf()
            nameSeed = 110
        }

        // Decodes [length] characters of charTable starting at [offset] into out[0].
        private fun decodeTableString(length: Int, key: Char, offset: Int, out: Array<Any?>)
        {
            // The first loop fills decoded with one long per character. The second loop narrows
            // those longs to characters. Both loops depend on the reflective advance call moving
            // counter.index forward, and the loop never increments the index by itself.
            val counter = Counter()
            val decoded = LongArray(length)
            counter.index = 0
            while (counter.index < length)
            {
                val position = counter.index
                val step = decodeSeed + 99
                decodeState = step % 128
                // An offset or length that reaches past the end of charTable throws
                // ArrayIndexOutOfBoundsException here.
                val encoded = charTable[offset + position]
                val registry = ResourceLoader.registry
                val text = StringUtil2.decode("")
                val raw = try {
                    val rawArgs = arrayOf<Any?>(encoded.code)
                    // The registry caches Method objects under fixed integer keys. The first call
                    // resolves the class and method and stores them, and later calls reuse the
                    // cached entry. The key -2015086892 is shared by both loops and by
                    // decodeTableString's other lookups.
                    var toValue = registry[-199819749]
                    if (toValue == null) {
                        toValue = (ResourceLoader.resolveObject(View.resolveSizeAndState(0, 0, 0).toChar(),
                                47 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                TextUtils.indexOf(text, '0') + 1978) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        registry[-199819749] = toValue
                    }
                    (toValue as Method).invoke(null, *rawArgs) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions in InvocationTargetException. Rethrowing the
                    // cause lets callers see the original exception, falling back to the thrown
                    // one when there is no cause.
                    throw e.cause ?: e
                }
                val position64 = counter.index.toLong()
                val seed = keySeed
                val value = try {
                    val valueArgs = arrayOfNulls<Any>(4)
                    valueArgs[3] = key.code
                    valueArgs[2] = seed
                    valueArgs[1] = position64
                    valueArgs[0] = raw
                    // The transform receives the raw value, the position as a long, keySeed and
                    // the key character. Each output therefore depends on where the character sits
                    // as well as on its value.
                    var transform = registry[-1469327076]
                    if (transform == null) {
                        val classKey = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 18398).toChar()
                        val classLength = TextUtils.getOffsetBefore(text, 0) + 47
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ResourceLoader.resolveObject(classKey, classLength, 2210 - degrees.compareTo(0.0)) as Class<*>
                        val methodName = StringUtil2.decode("")
                        transform = owner.getMethod(methodName, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        registry[-1469327076] = transform
                    }
                    (transform as Method).invoke(null, *valueArgs) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[position] = value
                try {
                    val advanceArgs = arrayOfNulls<Any>(2)
                    advanceArgs[1] = counter
                    advanceArgs[0] = counter
                    var advance = registry[-2015086892]
                    if (advance == null) {
                        val classKey = (MotionEvent.axisFromString(text) + 1).toChar()
                        val classLength = 47 - (ViewConfiguration.getTouchSlop() shr 8)
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ResourceLoader.resolveObject(classKey, classLength, 1601 - zoomTimeout.compareTo(0L)) as Class<*>
                        val one = 1.toByte()
                        val minusOne = (-one).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildMethodName(one.toInt(), minusOne, (minusOne + 1).toByte().toShort(), nameOut)
                        advance = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        registry[-2015086892] = advance
                    }
                    (advance as Method).invoke(null, *advanceArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            counter.index = 0
            val step = decodeSeed + 115
            decodeState = step % 128
            while (counter.index < length)
            {
                val position = counter.index
                val next = decodeState + 23
                decodeSeed = next % 128
                // Only the low 16 bits survive. A long of 0x10041 becomes the Int 65601, and
                // toChar keeps 0x0041.
                chars[position] = decoded[position].toInt().toChar()
                try {
                    val advanceArgs = arrayOfNulls<Any>(2)
                    advanceArgs[1] = counter
                    advanceArgs[0] = counter
                    val registry = ResourceLoader.registry
                    var advance = registry[-2015086892]
                    if (advance == null) {
                        val owner = ResourceLoader.resolveObject(Color.alpha(0).toChar(),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 47,
                                1600 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)) as Class<*>
                        val one = 1.toByte()
                        val minusOne = (-one).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildMethodName(one.toInt(), minusOne, (minusOne + 1).toByte().toShort(), nameOut)
                        advance = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        registry[-2015086892] = advance
                    }
                    (advance as Method).invoke(null, *advanceArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result goes into out[0] instead of being returned. Callers cast it to
            // java.lang.String and intern it, so equal decoded names share one instance, which
            // getIv and getOrCreateSecretKey rely on for their locks.
            out[0] = String(chars)
        }

        // Decodes [source] with the key characters and the lookup table into out[0].
        private fun decodeMaskedString(mask: Char, table: String, source: String, key: String, shift: Int, out: Array<Any?>)
        {
            val step = decodeSeed + 97
            decodeState = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            // key must have at least one character and table at least three, because index 0 and
            // index 2 are changed below. This holds even when source is empty and the loop never
            // runs, in which case out[0] becomes "".
            val keyChars = key.toCharArray()
            val sourceChars = source.toCharArray()
            val sourceStep = decodeState + 25
            decodeSeed = sourceStep % 128
            val tableStep = decodeState + 5
            decodeSeed = tableStep % 128
            val tableChars = table.toCharArray()
            val slot = CharSlot()
            val keyCopy = CharArray(keyChars.size)
            val tableCopy = CharArray(tableChars.size)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.size)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableChars.size)
            // The mask is applied to the first key character only. The shift is added to the third
            // table character only. Both changes happen on copies, so each call starts from the
            // same inputs.
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            tableCopy[2] = tableCopy[2] + shift
            val result = CharArray(sourceChars.size)
            slot.index = 0
            // Each pass uses slot to pick a table index and a key index. It then updates slot from
            // a key character and a table character, mixes a new table character in at keyIndex,
            // and replaces the key character at keyIndex with slot.value. Later characters
            // therefore depend on all earlier ones.
            while (slot.index < sourceChars.size)
            {
                val loopStep = decodeSeed + 53
                decodeState = loopStep % 128
                val registry = ResourceLoader.registry
                val tableIndex = try {
                    val indexArgs = arrayOf<Any?>(slot)
                    var tableIndexOf = registry[-1035726745]
                    if (tableIndexOf == null) {
                        val owner = ResourceLoader.resolveObject((KeyEvent.getModifierMetaStateMask().toByte() + 11520).toChar(),
                                48 - (Process.myPid() shr 22),
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 1788) as Class<*>
                        val zero = 0.toByte()
                        val minusOne = (zero - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildMethodName(zero.toInt(), minusOne, (minusOne + 1).toByte().toShort(), nameOut)
                        tableIndexOf = owner.getMethod(nameOut[0] as String, Any::class.java)
                        registry[-1035726745] = tableIndexOf
                    }
                    (tableIndexOf as Method).invoke(null, *indexArgs) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val keyIndex = try {
                    val indexArgs = arrayOf<Any?>(slot)
                    var keyIndexOf = registry[-441344094]
                    if (keyIndexOf == null) {
                        keyIndexOf = (ResourceLoader.resolveObject((KeyEvent.keyCodeFromString("") + 551).toChar(),
                                47 - KeyEvent.getDeadChar(0, 0),
                                1930 - (ViewConfiguration.getKeyRepeatDelay() shr 16)) as Class<*>)
                                .getMethod(StringUtil2.decode(""), Any::class.java)
                        registry[-441344094] = keyIndexOf
                    }
                    (keyIndexOf as Method).invoke(null, *indexArgs) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Taking slot.index % 4 cycles through key positions 0 to 3. Once the source has
                // at least four characters, the key needs at least four characters to avoid an
                // out-of-bounds read.
                val keyProduct = keyCopy[slot.index % 4].code * 32718
                val tableChar = tableCopy[tableIndex]
                try {
                    val updateArgs = arrayOfNulls<Any>(3)
                    updateArgs[2] = tableChar.code
                    updateArgs[1] = keyProduct
                    updateArgs[0] = slot
                    var update = registry[2046300029]
                    if (update == null) {
                        val owner = ResourceLoader.resolveObject(AndroidCharacter.getMirror('0') - 48,
                                Color.argb(0, 0, 0, 0) + 47,
                                ViewConfiguration.getKeyRepeatDelay() shr 16) as Class<*>
                        update = owner.getMethod("", Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        registry[2046300029] = update
                    }
                    (update as Method).invoke(null, *updateArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val indexProduct = keyCopy[keyIndex].code * 32718
                val nextTableChar = tableCopy[tableIndex]
                val mixed = try {
                    val mixArgs = arrayOfNulls<Any>(2)
                    mixArgs[1] = nextTableChar.code
                    mixArgs[0] = indexProduct
                    var mix = registry[-1952208969]
                    if (mix == null) {
                        val owner = ResourceLoader.resolveObject(((ViewConfiguration.getEdgeSlop() shr 16) + 25003).toChar(),
                                47 - Drawable.resolveOpacity(0, 0),
                                Color.argb(0, 0, 0, 0) + 2070) as Class<*>
                        val methodName = StringUtil2.decode("")
                        mix = owner.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        registry[-1952208969] = mix
                    }
                    (mix as Method).invoke(null, *mixArgs) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                tableCopy[keyIndex] = mixed
                keyCopy[keyIndex] = slot.value
                val slotChar = keyCopy[keyIndex]
                val position = slot.index
                val xorMask = 0xdbaf262d4263858aUL.toLong()
                // Every term is combined with xor and then narrowed by toChar, so only the low 16
                // bits of each term affect the character. The three seed terms add the same fixed
                // 16-bit value to every position of every call.
                result[position] = ((slotChar.code xor sourceChars[position].code).toLong() xor
                        (longSeed xor xorMask) xor
                        (intSeed.toLong() xor xorMask).toInt().toLong() xor
                        (maskChar.code.toLong() xor xorMask).toInt().toChar().code.toLong()).toInt().toChar()
                slot.index = position + 1
            }
            out[0] = String(result)
        }

        // Builds a reflective method name from nameBytes into out[0].
        private fun buildMethodName(start: Int, offset: Byte, size: Short, out: Array<Any?>)
        {
            // The name has 1 - 2 * size characters, and a size of 1 or more gives a negative
            // length, which throws. For size -1 the length is 3: the bytes are value, then value -
            // table[offset + 5], then that minus table[offset + 6].
            val length = 1 - size * 2
            var value = 119 - start * 7
            val table = nameBytes
            var position = offset + 4
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            // With no table, the start value is recomputed from the position. Any name longer than
            // one character would then throw on the non-null assertion below.
            if (table == null) {
                value = -value + position
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xff maps each byte to a character from 0 to 255, so negative
                    // running values wrap around instead of producing negative character codes.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                value = -table!![position] + value
            }
        }
    }
}
