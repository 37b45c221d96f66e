/*
 * Holds a set of claims that Gson can fill from JSON, with three properties read from the JSON
 * keys named in their @SerializedName annotations, and lets the object be Java-serialized. equals
 * and hashCode walk the eleven properties in constructor order, while toString places each value
 * after a label string that is produced at run time. Those labels, and
 * ISSUER_KIND_APP_INSTANCE_ID, come from the companion's decoders, which read the key, flags and
 * tables set in the companion init, so that setup must finish before any decode runs. Each decoder
 * looks up helper methods by reflection through ResourceLoader and stores every Method in
 * ResourceLoader.methodCache under a fixed integer key, which it checks before loading again.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter
import com.pelvinex.mobileEnablement.displayCard.crypto.Range
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.io.Serializable
import java.lang.reflect.Method

/**
 * sub is the only nullable property and defaults to null. Every other property must be supplied,
 * and aud is the only array-typed one.
 */
data class CryptoClaimSet(
    @SerializedName("iss_knd") val issKnd: String,
    val sub: String? = null,
    val aud: Array<String>,
    val iat: Long,
    val exp: Long,
    val nbf: Long,
    val jti: String,
    val iss: String,
    @SerializedName("key_agr") val keyEstablishmentParameters: KeyEstablishmentParameters,
    @SerializedName("key_dm") val derivationKeyMethod: DerivationKeyMethod,
    @SerializedName("software_statement_claimset") val softwareStatementClaimset: SoftwareStatementClaimset) : Serializable {

  override fun equals(other: Any?): Boolean {
        // An identity match returns true before any property is compared.
        if (this === other) return true
    if (other !is CryptoClaimSet) return false
    
    // Properties are compared in constructor order, and the first mismatch returns false without
    // checking the rest.
    if (  issKnd != other.issKnd)          return false
    if (  sub != other.sub)                return false
    // arrays are compared by reference
    if (  aud != other.aud)                return false
    if (  iat != other.iat)                return false
    if (  exp != other.exp)                return false
    if (  nbf != other.nbf)                return false
    if (  jti != other.jti)                return false
    if (  iss != other.iss)                return false
    if (  keyEstablishmentParameters !=other.keyEstablishmentParameters)  return false
    if (  derivationKeyMethod != other.derivationKeyMethod)    return false
    // The last property's comparison is returned directly, so reaching here means all earlier
    // properties matched.
    return softwareStatementClaimset == other.softwareStatementClaimset	 
  }
  override fun hashCode(): Int {
    // This uses the usual multiply-by-31 fold, starting from issKnd's hash and folding in one
    // property per step.
    var result = issKnd.hashCode()
    // A null sub contributes 0, so the result after this step is 31 times issKnd's hash.
    result = 31 * result + (sub?.hashCode() ?: 0)
    // aud is hashed by element content rather than by array identity.
    result = 31 * result + aud.contentHashCode()
    result = 31 * result + iat.hashCode()
    result = 31 * result + exp.hashCode()
    result = 31 * result + nbf.hashCode()
    result = 31 * result + jti.hashCode()
    result = 31 * result + iss.hashCode()
    result = 31 * result + keyEstablishmentParameters.hashCode()
    result = 31 * result + derivationKeyMethod.hashCode()
    result = 31 * result + softwareStatementClaimset.hashCode()
    return result
  }
  override fun toString(): String {
    // Each label is decoded into slot 0 of a fresh one-element array, and the assembled string
    // below reads the slot back.
    val beforeIssKnd = arrayOfNulls<Any>(1)
    decodeWithKey("", (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1, beforeIssKnd)
    val beforeSub = arrayOfNulls<Any>(1)
    decodeIndexed(null, null, Drawable.resolveOpacity(0, 0) + 127, StringDecoder.decode(""), beforeSub)
    val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
    val beforeAud = arrayOfNulls<Any>(1)
    // The sign of fraction is turned into -1, 0 or 1 and added to 127, so a zero fraction gives a
    // shift of 127.
    decodeIndexed(null, null, (if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1) + 127, "", beforeAud)
    val probeText = StringDecoder.decode("")
    val beforeIat = arrayOfNulls<Any>(1)
    decodeIndexed(null, null, TextUtils.lastIndexOf(probeText, '0', 0) + 128, "", beforeIat)
    val beforeExp = arrayOfNulls<Any>(1)
    decodeWithKey(StringDecoder.decode(""), (ViewConfiguration.getLongPressTimeout() shr 16) + 1, beforeExp)
    val beforeNbf = arrayOfNulls<Any>(1)
    decodeWithKey("", 1 - TextUtils.getTrimmedLength(probeText), beforeNbf)
    val beforeJti = arrayOfNulls<Any>(1)
    decodeWithKey(StringDecoder.decode(""), (ViewConfiguration.getFadingEdgeLength() shr 16) + 1, beforeJti)
    val beforeIss = arrayOfNulls<Any>(1)
    decodeIndexed(null, null, 127 - View.getDefaultSize(0, 0), "", beforeIss)
    val beforeKeyEstablishment = arrayOfNulls<Any>(1)
    decodeIndexed(null, null, 127 - (ViewConfiguration.getScrollBarSize() shr 8), StringDecoder.decode(""), beforeKeyEstablishment)
    // The two nested objects are turned into text here, between decode calls.
    // softwareStatementClaimset is turned into text only during the concatenation.
    val keyEstablishmentText = keyEstablishmentParameters.toString()
    val beforeDerivation = arrayOfNulls<Any>(1)
    decodeWithKey("", 1 - Color.blue(0), beforeDerivation)
    val derivationText = derivationKeyMethod.toString()
    val beforeSoftwareStatement = arrayOfNulls<Any>(1)
    decodeIndexed(null, null, TextUtils.getCapsMode(probeText, 0, 0) + 127, StringDecoder.decode(""), beforeSoftwareStatement)
    // Each cast assumes the decoder filled slot 0 with a String, and an empty slot makes the cast
    // throw. Labels and values alternate in constructor order, and aud is shown by content.
    return (beforeIssKnd[0] as String).intern() + issKnd + (beforeSub[0] as String).intern() + sub +
        (beforeAud[0] as String).intern() + aud.contentToString() + (beforeIat[0] as String).intern() + iat +
        (beforeExp[0] as String).intern() + exp + (beforeNbf[0] as String).intern() + nbf +
        (beforeJti[0] as String).intern() + jti + (beforeIss[0] as String).intern() + iss +
        (beforeKeyEstablishment[0] as String).intern() + keyEstablishmentText +
        (beforeDerivation[0] as String).intern() + derivationText +
        (beforeSoftwareStatement[0] as String).intern() + softwareStatementClaimset + ""
  }

  /**
   * Shared decoder state. The fields are assigned in the init block below before any decode method
   * uses them.
   */
  companion object {

    /**
     * decodeName reads this array as a series of byte deltas, and decodeWithKey passes its size to
     * decodeName.
     */
    @JvmField
    var encodedBytes: ByteArray? = null
    @JvmField
    var encodedSeed: Int = 0
    /**
     * When this is non-null, decodeIndexed maps each entry through a reflective helper into a
     * local copy, and indexes into that copy.
     */
    private var alphabet: CharArray? = null
    /**
     * decodeWithKey uses this twice: XORed with a constant to seed CharPermuter.prepare, and as
     * the third argument of the per-character helper.
     */
    private var cipherKey: Long = 0L
    /**
     * decodeIndexed decodes from chars when this is true and decodeFromBytes is false.
     */
    private var decodeFromChars: Boolean = false
    /**
     * decodeIndexed passes this to a reflective helper and subtracts the Int it returns from every
     * mapped character.
     */
    private var offsetSeed: Int = 0
    /**
     * When true, decodeIndexed takes its bytes path and ignores decodeFromChars.
     */
    private var decodeFromBytes: Boolean = false

    @JvmField
    val ISSUER_KIND_APP_INSTANCE_ID: String

    /**
     * The order matters: decodeWithKey reads cipherKey and, while resolving a method name,
     * encodedBytes. Calling it before the two setup calls would leave those at 0 and null.
     */
    init {
      initStaticState()
      initDecoderState()
      val decoded = arrayOfNulls<Any>(1)
      decodeWithKey(StringDecoder.decode(""), (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1, decoded)
      // @JvmField exposes this as a plain static field to Java callers. The decoded value is
      // interned.
      ISSUER_KIND_APP_INSTANCE_ID = (decoded[0] as String).intern()
    }

    private fun initStaticState() {
      encodedBytes = byteArrayOf()
      encodedSeed   = 210
    }

    private fun initDecoderState() {
      cipherKey = 7759168318503524277L
      decodeFromBytes = true
      decodeFromChars = true
      offsetSeed = -1288882135
      alphabet = charArrayOf()
    }

    // Decodes an obfuscated string with the cipher key; the result is stored in out[0].
    private fun decodeWithKey(input: String?, count: Int, out: Array<Any?>) {
      // probeText is passed unchanged into a TextUtils call that builds one of the class-loading
      // arguments below.
      val probeText = StringDecoder.decode("")
      val chars = input?.toCharArray()
      val permuter = CharPermuter()
      // The first four slots of the prepared buffer are only read as the mixing key, so decoding
      // starts at slot 4.
      val buffer = CharPermuter.prepare(cipherKey xor 0x6b51156d169905f2L, chars, count)
      permuter.position = 4
      while (permuter.position < buffer.size) {
        val position = permuter.position
        permuter.outputIndex = position - 4
        // Each character is XORed with header slot position % 4. For example, position 6 mixes
        // with slot 2 and produces output index 2.
        val mixed = (buffer[position].code xor buffer[position % 4].code).toLong()
        val outputIndex = (position - 4).toLong()
        val key = cipherKey
        val cache = ResourceLoader.methodCache
        val decoded = try {
          // The helper Method is resolved once, cached under a fixed key, and read from the cache
          // on later iterations.
          var method = cache[-1509144643]
          if (method == null) {
            val owner = ResourceLoader.load((View.resolveSize(0, 0) + 35543).toChar(),
                47 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                946 - Drawable.resolveOpacity(0, 0)) as Class<*>
            val first: Byte = 0
            val second = (first - 1).toByte()
            val name = arrayOfNulls<Any>(1)
            // A seed of 0 makes decodeName build a one-byte name computed from its third argument
            // alone, without reading encodedBytes.
            decodeName(first.toInt(), second.toShort(), (second + 4).toByte(), name)
            method = owner.getMethod(name[0] as String, Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
            cache[-1509144643] = method
          }
          (method as Method).invoke(null, mixed, outputIndex, key) as Char
        } catch (t: Throwable) {
          // Reflection wraps the helper's exceptions, so the cause is rethrown when one exists,
          // and the Throwable itself otherwise.
          throw t.cause ?: t
        }
        // Only slots 0 to 3 are read for mixing, so overwriting this slot does not change later
        // steps.
        buffer[position] = decoded
        try {
          var method = cache[2055012183]
          if (method == null) {
            val owner = ResourceLoader.load((TextUtils.indexOf(probeText, probeText, 0) + 20159).toChar(),
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 46,
                1461 - (ViewConfiguration.getJumpTapTimeout() shr 16)) as Class<*>
            val first: Byte = 0
            val size = encodedBytes!!.size.toByte()
            val name = arrayOfNulls<Any>(1)
            // The third argument here is encodedBytes' size, so changing that array changes which
            // name is built.
            decodeName(first.toInt(), (first - 1).toShort(), size, name)
            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
            cache[2055012183] = method
          }
          // advances the permuter position
          (method as Method).invoke(null, permuter, permuter)
        } catch (t: Throwable) {
          throw t.cause ?: t
        }
      }
      // The four header slots are dropped, so the output is four characters shorter than the
      // buffer.
      out[0] = String(buffer, 4, buffer.size - 4)
    }

    // Decodes an obfuscated string through the alphabet table from bytes, chars or codes; the result is stored in out[0].
    private fun decodeIndexed(codes: IntArray?, chars: String?, shift: Int, bytesSource: String?, out: Array<Any?>) {
      val bytes = if (bytesSource != null) (bytesSource as java.lang.String).getBytes("") else null
      // At most one of bytes, charArray and codes is read, depending on the two flags.
      val charArray = chars?.toCharArray()
      val range = Range()
      // Mapping writes into a fresh array, so alphabet itself keeps its stored entries across
      // calls.
      var table = alphabet
      val probeText = StringDecoder.decode("")
      if (table != null) {
        val length = table.size
        val mapped = CharArray(length)
        var index = 0
        while (index < length) {
          val decoded = try {
            val cache = ResourceLoader.methodCache
            var method = cache[-1346984520]
            if (method == null) {
              val owner = ResourceLoader.load(((ViewConfiguration.getPressedStateDuration() shr 16) + 37807).toChar(),
                  47 - (ViewConfiguration.getTapTimeout() shr 16),
                  610 - (Process.getThreadPriority(0) + 20 shr 6)) as Class<*>
              val first: Byte = 0
              val second = (first - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeName(first.toInt(), second.toShort(), (second + 1).toByte(), name)
              method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
              cache[-1346984520] = method
            }
            (method as Method).invoke(null, table[index].code) as Char
          } catch (t: Throwable) {
            throw t.cause ?: t
          }
          mapped[index] = decoded
          index++
        }
        table = mapped
      }
      // The offset is computed once per call and applies to every output character.
      val offset = try {
        val cache = ResourceLoader.methodCache
        var method = cache[-790019004]
        if (method == null) {
          method = (ResourceLoader.load((25003 - Color.red(0)).toChar(),
              46 - TextUtils.lastIndexOf(probeText, '0'),
              (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2070) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
          cache[-790019004] = method
        }
        (method as Method).invoke(null, offsetSeed) as Int
      } catch (t: Throwable) {
        throw t.cause ?: t
      }
      // Source priority is bytes first, then chars, then codes as the fallback.
      if (!decodeFromBytes) {
        if (decodeFromChars) {
          range.length = charArray!!.size
          val result = CharArray(range.length)
          range.index = 0
          while (range.index < range.length) {
            val index = range.index
            val last = range.length - 1
            // Output is built in reverse source order. With length 3, result[0] comes from
            // charArray[2]. Each source code minus shift indexes the table, and offset is
            // subtracted from the entry found.
            result[index] = (table!![charArray[last - index].code - shift].code - offset).toChar()
            try {
              val cache = ResourceLoader.methodCache
              var method = cache[655888946]
              if (method == null) {
                val uptime = SystemClock.elapsedRealtimeNanos()
                val owner = ResourceLoader.load((1 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar(),
                    (KeyEvent.getMaxKeyCode() shr 16) + 47,
                    MotionEvent.axisFromString(probeText) + 1837) as Class<*>
                val first: Byte = 0
                val second = (first - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(first.toInt(), second.toShort(), (-second).toByte(), name)
                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                cache[655888946] = method
              }
              // advances the range index
              (method as Method).invoke(null, range, range)
            } catch (t: Throwable) {
              throw t.cause ?: t
            }
          }
          out[0] = String(result)
          return
        }
        // The codes path steps with a plain counter instead of the reflective advance.
        range.length = codes!!.size
        val result = CharArray(range.length)
        var index = 0
        while (true) {
          range.index = index
          if (range.index >= range.length) {
            out[0] = String(result)
            return
          }
          val last = range.length - 1
          // This path subtracts shift from the source value, like the chars path.
          result[index] = (table!![codes[last - index] - shift].code - offset).toChar()
          index++
        }
      }
      range.length = bytes!!.size
      val result = CharArray(range.length)
      range.index = 0
      while (range.index < range.length) {
        val index = range.index
        val last = range.length - 1
        // Bytes are signed and shift is added here, not subtracted. A byte of -5 with a shift of
        // 127 indexes table[122].
        result[index] = (table!![bytes[last - index] + shift].code - offset).toChar()
        try {
          val cache = ResourceLoader.methodCache
          var method = cache[655888946]
          if (method == null) {
            val friction = ViewConfiguration.getScrollFriction()
            val owner = ResourceLoader.load(ExpandableListView.getPackedPositionGroup(0L).toChar(),
                48 - (if (friction > 0.0F) 1 else if (friction == 0.0F) 0 else -1),
                View.resolveSize(0, 0) + 1836) as Class<*>
            val first: Byte = 0
            val second = (first - 1).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeName(first.toInt(), second.toShort(), (-second).toByte(), name)
            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
            cache[655888946] = method
          }
          // advances the range index
          (method as Method).invoke(null, range, range)
        } catch (t: Throwable) {
          throw t.cause ?: t
        }
      }
      out[0] = String(result)
    }

    // Builds a reflective member name from the encoded bytes; the result is stored in out[0].
    private fun decodeName(seed: Int, offset: Short, base: Byte, out: Array<Any?>) {
      // Each output byte is the running value. After every write, the next source byte is
      // subtracted, until size bytes are written.
      var value = base * 3 + 108
      // position is incremented before each read. With an offset of -1, position starts at 3 and
      // the first byte read is source[4].
      var position = offset + 4
      val source = encodedBytes
      // A seed of 0 gives a size of 1, so the loop returns after the first write without reading
      // source.
      val size = seed * 3 + 1
      val result = ByteArray(size)
      var written = 0
      // With no source array, the starting value is derived from position and size instead of from
      // base.
      if (source == null) {
        value = position + -size
      }
      while (true) {
        position++
        val next = written + 1
        result[written] = value.toByte()
        if (next == size) {
          // This String constructor takes each byte's low 8 bits as a character with a zero high
          // byte, so every character falls in 0 to 255.
          out[0] = java.lang.String(result, 0).toString()
          return
        }
        value += -source!![position]
        written = next
      }
    }
  }
}
