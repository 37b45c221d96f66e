/*
 * BaseEncDataModel wraps one encrypted string, and its equality and hashing depend only on that
 * string. Its toString decodes a packed int array into a prefix, then appends the string and a
 * closing parenthesis. Decoding happens in the companion. Key words go through a reflectively
 * loaded int transform. Each pair of data ints is split into four chars, rejoined into two 32-bit
 * words, run through sixteen rounds mixed with those keys, and written back as four chars.
 * Reflective methods are cached in ResourceLoader.cache under fixed int keys, and most calls also
 * update the shared modulo-128 counters _p, _pa, _pt and _pi.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.ImageFormat
import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.CipherWords
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import java.lang.reflect.Method

data class BaseEncDataModel(val encryptedData: String) {
  /**
   * Identity returns true at once. Otherwise only another BaseEncDataModel with an equal
   * encryptedData is equal, and the counter arithmetic on each path never feeds into the returned
   * value.
   */
  override fun equals(other: Any?): Boolean {
    if (this !== other) {
      if (other !is BaseEncDataModel) {
        return false
      }
      if (encryptedData != other.encryptedData) {
        val i = _p + 11
        _pa = i % 128
        if (i % 2 != 0) {
          // deliberately faults on this counter parity
          val fault = 91 / 0
          return false
        }
        return false
      }
      val i = _pa + 33
      _p = i % 128
      if (i % 2 == 0) {
        val fault = 43 / 0
        return true
      }
      return true
    }
    val i = _p + 17
    _pa = i % 128
    return true
  }

  override fun hashCode(): Int {
    // The hash is just encryptedData's hash, which matches equals; the counters chain, so _p = 1
    // gives _pa = 80 and then _p = (80 + 89) % 128 = 41.
    _pa = (_p + 79) % 128
    val hash = encryptedData.hashCode()
    _p = (_pa + 89) % 128
    return hash
  }

  override fun toString(): String {
    val encoded = intArrayOf()
    // myTid() shr 22 is zero for any thread id below 2^22, so a tid of 12345 gives a length of 31.
    val length = 31 - (android.os.Process.myTid() shr 22)
    val result = arrayOfNulls<Any>(1)
    decryptString(encoded, length, result)
    // The decoded prefix is interned before being joined to encryptedData and the closing
    // parenthesis.
    val strVal = (result[0] as String).intern() + encryptedData + ")"
    _p = (_pa + 55) % 128
    return strVal
  }

  companion object {
    // key words run through the reflective transform before decoding
    private var cipherKeys: IntArray? = IntArray(0)
    // byte table walked when rebuilding reflective method names
    private var cipherBytes: ByteArray? = ByteArray(0)
    private val cipherBase = 0x2d
    private var _pt: Int = 1
    private var _pi = 0

    private var _p = 1
    private var _pa = 0

    // Decodes the packed words in [data] and stores the first [length] chars in result[0].
    private fun decryptString(data: IntArray, length: Int, result: Array<Any?>) {
      val xs = CipherWords()
      val s = CharArray(4)
      val out = CharArray(data.size * 2)
      var keys = cipherKeys
      if (keys != null) {
        _pt = (_pi + 101) % 128
        _pi = (_pt + 101) % 128
        val transformed = IntArray(keys.size)
        for (i in keys.indices) {
          // Each key word is passed through a static one-int method, which is resolved once and
          // cached under 1487449648. Failures rethrow e.cause, so the exception raised inside the
          // invoked method surfaces instead of the reflection wrapper.
          transformed[i] = try {
            val cache = ResourceLoader.cache
            var method: Any? = cache[1487449648]
            if (method == null) {
              val slopChar = (ViewConfiguration.getTouchSlop() shr 8).toChar()
              val bits = ImageFormat.getBitsPerPixel(0) + 47
              val packed = ExpandableListView.getPackedPositionForChild(0, 0)
              method = (ResourceLoader.loadClass(slopChar, bits,
                (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 2165) as Class<*>)
                .getMethod("", Int::class.java)
              cache[1487449648] = method
            }
            (method as Method).invoke(null, keys[i]) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        keys = transformed
      }
      // A null cipherKeys makes keys!! throw NullPointerException here; otherwise keyCount is the
      // transformed key count.
      val keyCount = keys!!.size
      val x = IntArray(keyCount)
      // The second pass reads the same cipherKeys through the same cache key, so it reuses the
      // method resolved above and yields the words copied into x.
      var source = cipherKeys
      val separator = StringDecoder.decode("18283")
      if (source != null) {
        val transformed = IntArray(source.size)
        var i = 0
        while (i < source.size) {
          transformed[i] = try {
            val cache = ResourceLoader.cache
            var method: Any? = cache[1487449648]
            if (method == null) {
              method = (ResourceLoader.loadClass((ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                46 - TextUtils.getOffsetAfter(separator, 0), View.combineMeasuredStates(0, 0) + 2164) as Class<*>)
                .getMethod("", Int::class.java)
              cache[1487449648] = method
            }
            (method as Method).invoke(null, source[i]) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          i++
          _pi = (_pt + 53) % 128
        }
        source = transformed
      }
      System.arraycopy(source, 0, x, 0, keyCount)

      xs.word2 = 0
      // xs.word2 is the block position, and nothing in this loop increments it; the loop advances
      // only through the reflective call at the end of each block.
      while (xs.word2 < data.size) {
        val pos = xs.word2
        val d = data[pos]
        s[0] = (d shr 16).toChar()
        val d2 = s[0]
        s[1] = d.toChar()
        val d3 = s[1]
        s[2] = (data[pos + 1] shr 16).toChar()
        val d4 = s[2]
        s[3] = data[pos + 1].toChar()
        val d5 = s[3]

        xs.word1 = (d2.code shl 16) + d3.code
        xs.word0 = (d4.code shl 16) + d5.code
        CipherWords.reverseWords(x)
        var i = 0
        // Each of the sixteen rounds xors word1 with round key x[i], mixes it, and combines it
        // reflectively into d0; then word1 takes the old word0 and word0 takes d0. x therefore
        // needs at least eighteen entries, because x[16] and x[17] are read afterwards.
        while (i < 16) {
          _pi = (_pt + 59) % 128
          xs.word1 = xs.word1 xor x[i]
          val mixed = CipherWords.tableMix(xs.word1)
          val d0 = try {
            val cache = ResourceLoader.cache
            var method: Any? = cache[-554022626]
            if (method == null) {
              val scale = TypedValue.complexToFloat(0)
              method = (ResourceLoader.loadClass(((if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) + 55408).toChar(),
                47 - (ViewConfiguration.getWindowTouchSlop() shr 8), 2117 - View.combineMeasuredStates(0, 0)) as Class<*>)
                .getMethod("", Any::class.java, Int::class.java, Any::class.java, Any::class.java)
              cache[-554022626] = method
            }
            (method as Method).invoke(null, xs, mixed, xs, xs) as Int
          } catch (e: Throwable) {
            throw e.cause ?: e
          }

          xs.word1 = xs.word0
          xs.word0 = d0
          i++
        }
        val d9 = xs.word1
        val d10 = xs.word0
        // The halves cross here, so word0 is built from the last word1 and word1 from the last
        // word0, each xored with a final key.
        xs.word0 = d9 xor x[16]
        xs.word1 = d10 xor x[17]
        s[0] = (xs.word1 ushr 16).toChar()
        s[1] = xs.word1.toChar()
        s[2] = (xs.word0 ushr 16).toChar()
        s[3] = xs.word0.toChar()
        CipherWords.reverseWords(x)
        val at = xs.word2
        // A block at position pos fills chars 2pos to 2pos+3 and reads data[pos + 1], so blocks
        // must be two ints apart and out must be large enough for the last block.
        out[at * 2] = s[0]
        out[at * 2 + 1] = s[1]
        out[at * 2 + 2] = s[2]
        out[at * 2 + 3] = s[3]
        // reflective step that moves on to the next block
        try {
          val cache = ResourceLoader.cache
          var method: Any? = cache[376521775]
          if (method == null) {
            val origin = PointF.length(0.0f, 0.0f)
            val owner = ResourceLoader.loadClass(((if (origin > 0.0f) 1 else if (origin == 0.0f) 0 else -1) + 55239).toChar(),
              46 - View.combineMeasuredStates(0, 0), 1553 - TextUtils.lastIndexOf(separator, '0', 0, 0)) as Class<*>
            val seed: Byte = 0
            val step = seed
            val name = arrayOfNulls<Any>(1)
            // With seed, step and size all zero, count is 1, so decodeMethodName writes the single
            // byte 66 and returns without reading the table.
            decodeMethodName(seed.toShort(), step.toInt(), step.toInt(), name)
            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
            cache[376521775] = method
          }
          (method as Method).invoke(null, xs, xs)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
      // length must not exceed out.size, or the String constructor throws.
      result[0] = String(out, 0, length)
    }

    // Rebuilds a method name from the byte table; each char is one byte.
    private fun decodeMethodName(seed: Short, step: Int, size: Int, result: Array<Any?>) {
      // value starts at 66 − 2·step and count is 4·size + 1. Each later byte subtracts
      // table[index], with index beginning at 4 − 2·seed after its first increment.
      var value = 66 - step * 2
      val count = size * 4 + 1
      val table = cipherBytes
      var index = 3 - seed * 2
      val bytes = ByteArray(count)
      val last = count - 1
      var pos: Int
      // A null table is dereferenced only when more than one byte is requested.
      if (table == null) {
        pos = 0
        value = index + -value
      } else {
        pos = 0
      }
      while (true) {
        index++
        bytes[pos] = value.toByte()
        if (pos == last) {
          // ISO_8859_1 maps each byte to one char in 0–255, and negative bytes land in 128–255.
          result[0] = String(bytes, Charsets.ISO_8859_1)
          return
        }
        pos++
        value += -table!![index]
      }
    }
  }
}
