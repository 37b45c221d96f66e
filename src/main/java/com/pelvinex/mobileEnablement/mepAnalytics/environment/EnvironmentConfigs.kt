/*
 * Resolves a preset EnvironmentConfiguration for a given Environment by rebuilding its endpoint,
 * label, preset value, client key and key-pair strings at run time. The companion's init blocks
 * fill a 1135-char table and a seed once. After that, decodeString turns any slice of that table
 * into a String, one char at a time, through reflective methods that are looked up once and kept
 * in ResourceLoader.methodCache. getConfiguration picks the endpoint slice for the environment,
 * createConfiguration adds the label and the StringDecoder values, and pairFor chooses the key
 * pair by which marker the endpoint contains. Several counter fields are shared by all these
 * methods and change as they run.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.environment

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import app.strings.StringDecoder
import java.lang.reflect.Method
import java.nio.ByteBuffer
import kotlin.NoWhenBranchMatchedException

/**
 * Holds preset [EnvironmentConfiguration] values for different deployment environments.
 */
class EnvironmentConfigs {
  /**
   * All state lives in this companion, so every caller shares one table, one seed and one set of
   * counters; its init blocks run in textual order on first access, which fills the table before
   * any caller can reach decodeString.
   */
  companion object ConfigurationResolver {
    private var outerCounter = 0
    private var outerState = 0

    /**
     * Supplies the deltas that decodeMethodName adds after the first char; initTables sets it to
     * an empty array, so only one-char names, which never read it, can be built from it.
     */
    @JvmField
    var methodNameBytes: ByteArray? = null

    @JvmField
    var methodNameBase = 0

    private var decodeCounter = 0
    private var decodeState = 0
    private var branchCounter = 0
    private var branchState = 0
    /**
     * Every decoded string is a slice of this table starting at the caller's offset, so offset
     * plus length must stay within its 1135 chars.
     */
    private lateinit var table: CharArray
    /**
     * Passed unchanged to the second per-char call for every position, together with that position
     * and the caller's key.
     */
    private var tableSeed = 0L

    init {
      outerState = 1
      prepare()
      // Framework calls whose results are discarded.
      ViewConfiguration.getGlobalActionKeyTimeout()
      SystemClock.elapsedRealtime()
      ViewConfiguration.getMaximumFlingVelocity()
      ViewConfiguration.getZoomControlsTimeout()
      ViewConfiguration.getScrollFriction()
      Process.getElapsedCpuTime()
      Color.rgb(0, 0, 0)
      CdmaCellLocation.convertQuartSecToDecDegrees(0)
      Process.getElapsedCpuTime()
      ViewConfiguration.getScrollDefaultDelay()
      ViewConfiguration.getMaximumFlingVelocity()
      Color.blue(0)
      View.combineMeasuredStates(0, 0)
      MotionEvent.axisFromString("")
      ViewConfiguration.getMaximumDrawingCacheSize()
      ViewConfiguration.getWindowTouchSlop()
      ViewConfiguration.getGlobalActionKeyTimeout()
      Color.red(0)
      Process.getElapsedCpuTime()
      ViewConfiguration.getScrollFriction()
      KeyEvent.getDeadChar(0, 0)
      Gravity.getAbsoluteGravity(0, 0)
      View.getDefaultSize(0, 0)
      TextUtils.lastIndexOf("", '0')
      Gravity.getAbsoluteGravity(0, 0)
      TextUtils.getCapsMode("", 0, 0)
      TypedValue.complexToFraction(0, 0.0f, 0.0f)
    }

    init {
      // initTables runs first so methodNameBytes is set before any name is built, and the counters
      // are reset so decoding starts from the same state each time the class is loaded.
      initTables()
      decodeCounter = 0
      decodeState = 1
      branchCounter = 0
      branchState = 1
      val chars = CharArray(1135)
      // ISO-8859-1 turns each char of the decoded text back into one byte, and asCharBuffer reads
      // those bytes as big-endian pairs, so there must be at least 2 × 1135 = 2270 bytes or get
      // throws BufferUnderflowException.
      ByteBuffer.wrap(StringDecoder.decode("19887").toByteArray(charset("ISO-8859-1")))
        .asCharBuffer()
        .get(chars, 0, 1135)
      table = chars
      tableSeed = 3443434830806462303L
    }

    init {
      val next = outerCounter + 125
      outerState = next % 128
      val parity = next % 2
    }

    private fun prepare() {}

    private fun initTables() {
      methodNameBytes = byteArrayOf()
      methodNameBase = 204
    }

    /**
     * Builds the configuration for one endpoint: pairFor supplies the two key strings, a short
     * label is decoded from the table, and two StringDecoder values fill the preset and
     * packageName fields.
     */
    private fun createConfiguration(endpoint: String): EnvironmentConfiguration {
      val pair = pairFor(endpoint)
      val elapsedCpuTime = Process.getElapsedCpuTime()
      val nameLength = 6 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
      val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
      val nameKey = (15084 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar()
      // Color.rgb(0, 0, 0) is 0xFF000000, that is -16777216, so the label offset is -16777216 +
      // 16777350 = 134; the label length is 6 minus the sign of the CPU time, so it is 5 once the
      // process has used any CPU.
      val nameOffset = Color.rgb(0, 0, 0) + 16777350
      val out = arrayOfNulls<Any>(1)
      decodeString(nameLength, nameKey, nameOffset, out)
      // intern makes equal decoded strings share one instance across calls.
      val label = (out[0] as String).intern()
      val first = pair.first
      val second = pair.second
      val presetValue = StringDecoder.decode("19888")
      val clientKey = StringDecoder.decode("19889")
      // externalAppId is always empty here, and the pair's first element becomes keyAgreementJson
      // while its second becomes keyAuthenticityJson.
      val configuration = EnvironmentConfiguration(
        endpoint,
        label,
        presetValue,
        externalAppId = "",
        packageName = clientKey,
        keyAgreementJson = first,
        keyAuthenticityJson = second,
      )
      val next = branchCounter + 35
      branchState = next % 128
      if ((if (next % 2 == 0) 1 else 0) != 1) {
        return configuration
      }
      val trap = 46 / 0
      return configuration
    }

    /**
     * Tests the endpoint against two decoded markers in order: the first marker wins even if the
     * second is also present, and an endpoint matching neither gets the last pair. Each branch
     * decodes only the strings it returns, each about 166 chars long.
     */
    private fun pairFor(endpoint: String): Pair<String, String> {
      val markerLength = TextUtils.indexOf("", "", 0, 0) + 38
      val markerKey = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
      val markerOffset = 110 - AndroidCharacter.getMirror('0').code
      val markerOut = arrayOfNulls<Any>(1)
      decodeString(markerLength, markerKey, markerOffset, markerOut)
      // contains is a plain substring test, so the marker may appear anywhere in the endpoint,
      // including inside a longer host or path.
      if (endpoint.contains((markerOut[0] as String).intern())) {
        val firstLength = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 166
        val minVolume = AudioTrack.getMinVolume()
        val firstKey = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
        val firstOffset = View.resolveSize(0, 0) + 139
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstLength, firstKey, firstOffset, firstOut)
        val first = (firstOut[0] as String).intern()
        val secondLength = TextUtils.lastIndexOf("", '0', 0) + 167
        val secondKey = View.resolveSizeAndState(0, 0, 0).toChar()
        val secondOffset = View.MeasureSpec.getMode(0) + 305
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondLength, secondKey, secondOffset, secondOut)
        val second = (secondOut[0] as String).intern()
        val pair = Pair(first, second)
        val next = branchState + 97
        branchCounter = next % 128
        val parity = next % 2
        return pair
      }
      // Reached only when the first marker is absent from the endpoint.
      val otherLength = 34 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
      val otherKey = TextUtils.getOffsetAfter("", 0).toChar()
      val elapsedRealtime = SystemClock.elapsedRealtime()
      val otherOffset = 101 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
      val otherOut = arrayOfNulls<Any>(1)
      decodeString(otherLength, otherKey, otherOffset, otherOut)
      if (endpoint.contains((otherOut[0] as String).intern())) {
        val length = PointF.length(0.0f, 0.0f)
        val firstLength = 166 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val firstKey = ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 30381).toChar()
        val firstOffset = TextUtils.indexOf("", '0', 0, 0) + 472
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstLength, firstKey, firstOffset, firstOut)
        val first = (firstOut[0] as String).intern()
        val secondLength = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 166
        val secondKey = (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
        val elapsedRealtime1 = SystemClock.elapsedRealtime()
        val secondOffset = 638 - (if (elapsedRealtime1 < 0L) -1 else if (elapsedRealtime1 == 0L) 0 else 1)
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondLength, secondKey, secondOffset, secondOut)
        val second = (secondOut[0] as String).intern()
        return Pair(first, second)
      }
      // Default pair for any endpoint, a BaseUrlEnvironment's own URL included, that contains
      // neither marker.
      val firstLength = 166 - (ViewConfiguration.getPressedStateDuration() shr 16)
      val firstKey = (View.MeasureSpec.getSize(0) + 42807).toChar()
      val firstOffset = 802 - TextUtils.lastIndexOf("", '0', 0, 0)
      val firstOut = arrayOfNulls<Any>(1)
      decodeString(firstLength, firstKey, firstOffset, firstOut)
      val first = (firstOut[0] as String).intern()
      val secondLength = View.combineMeasuredStates(0, 0) + 166
      val elapsedRealtime1 = SystemClock.elapsedRealtime()
      val secondKey = (1 - (if (elapsedRealtime1 < 0L) -1 else if (elapsedRealtime1 == 0L) 0 else 1)).toChar()
      val secondOffset = TextUtils.indexOf("", '0') + 970
      val secondOut = arrayOfNulls<Any>(1)
      decodeString(secondLength, secondKey, secondOffset, secondOut)
      val second = (secondOut[0] as String).intern()
      val pair = Pair(first, second)
      val next = branchState + 113
      branchCounter = next % 128
      val parity = next % 2
      return pair
    }

    /**
     * Decodes length chars starting at table[offset] and leaves the String in out[0], since the
     * method returns nothing. The first loop turns each table char into a Long through two cached
     * reflective calls, the second of which also takes the position, tableSeed and key. The second
     * loop keeps each Long's low 16 bits as a char. Nothing in this method changes counter.index
     * except through the reflective call that receives the counter, so each loop ends only if that
     * call advances it.
     */
    private fun decodeString(length: Int, key: Char, offset: Int, out: Array<Any?>) {
      val counter = Counter()
      val values = LongArray(length)
      counter.index = 0
      val start = decodeState + 63
      decodeCounter = start % 128
      val startParity = start % 2
      while (true) {
        val position = counter.index
        // 56 is chosen exactly when position is no longer below length, meaning every position has
        // been filled.
        if ((if (position < length) 43 else 56) == 56) {
          break
        }
        val step = decodeState + 71
        decodeCounter = step % 128
        val stepParity = step % 2
        // Throws ArrayIndexOutOfBoundsException if offset + position reaches 1135.
        val encoded = table[offset + position]
        val methods = ResourceLoader.methodCache
        val expanded = try {
          val arguments = arrayOf<Any?>(encoded.code)
          // Lookups are keyed by fixed ints in the shared cache, so the class load and getMethod
          // run only the first time any string is decoded, and later chars reuse the stored
          // Method.
          var method = methods.get(-199819749)
          if (method == null) {
            method = (ResourceLoader.loadClass(
              Color.red(0).toChar(),
              (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 47,
              1976 - ImageFormat.getBitsPerPixel(0),
            ) as Class<*>).getMethod(StringDecoder.decode("19890"), Int::class.javaPrimitiveType)
            methods.put(-199819749, method)
          }
          (method as Method).invoke(null, *arguments) as Long
        } catch (e: Throwable) {
          // Method.invoke wraps what the callee throws in InvocationTargetException, so a present
          // cause is rethrown to surface the callee's own exception, while a throwable without a
          // cause, such as a failed lookup, is rethrown as it is.
          val cause = e.cause
          if (cause != null) {
            throw cause
          }
          throw e
        }
        val index = counter.index.toLong()
        val seed = tableSeed
        val decoded = try {
          // Filled in reverse, the slots still read in order: expanded value, position as Long,
          // tableSeed, key code, matching the four parameter types looked up below.
          val arguments = arrayOfNulls<Any>(4)
          arguments[3] = key.code
          arguments[2] = seed
          arguments[1] = index
          arguments[0] = expanded
          var method = methods.get(-1469327076)
          if (method == null) {
            val classKey = (18398 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
            val classIndex = 47 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val loaded = ResourceLoader.loadClass(
              classKey,
              classIndex,
              (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 2210,
            ) as Class<*>
            val longType = Long::class.javaPrimitiveType
            method = loaded.getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
            methods.put(-1469327076, method)
          }
          (method as Method).invoke(null, *arguments) as Long
        } catch (e: Throwable) {
          val cause = e.cause
          if (cause != null) {
            throw cause
          }
          throw e
        }
        // Indexed by the position read at the top of this pass, so values[i] holds the result for
        // table[offset + i].
        values[position] = decoded
        try {
          val arguments = arrayOfNulls<Any>(2)
          arguments[1] = counter
          arguments[0] = counter
          var method = methods.get(-2015086892)
          if (method == null) {
            val loaded = ResourceLoader.loadClass(
              View.resolveSizeAndState(0, 0, 0).toChar(),
              47 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
              TextUtils.getCapsMode(StringDecoder.decode("19891"), 0, 0) + 1600,
            ) as Class<*>
            val base: Byte = -1
            val size = (base + 1).toByte()
            val nameOut = arrayOfNulls<Any>(1)
            decodeMethodName(base.toInt(), size, size.toInt(), nameOut)
            method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
            methods.put(-2015086892, method)
          }
          (method as Method).invoke(null, *arguments)
          // continue goes back to re-read counter.index after the call above.
          continue
        } catch (e: Throwable) {
          val cause = e.cause
          if (cause != null) {
            throw cause
          }
          throw e
        }
      }
      val chars = CharArray(length)
      // Reset so the second pass walks the same positions from 0.
      counter.index = 0
      while (true) {
        val position = counter.index
        if (position < length) {
          // toInt().toChar() keeps only the low 16 bits of each Long, so any higher bits are
          // dropped.
          chars[position] = values[position].toInt().toChar()
          try {
            val arguments = arrayOfNulls<Any>(2)
            arguments[1] = counter
            arguments[0] = counter
            val methods = ResourceLoader.methodCache
            var method = methods.get(-2015086892)
            if (method == null) {
              val loaded = ResourceLoader.loadClass(
                (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                Color.green(0) + 47,
                KeyEvent.getDeadChar(0, 0) + 1600,
              ) as Class<*>
              val base: Byte = -1
              val size = (base + 1).toByte()
              val nameOut = arrayOfNulls<Any>(1)
              decodeMethodName(base.toInt(), size, size.toInt(), nameOut)
              method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
              methods.put(-2015086892, method)
            }
            (method as Method).invoke(null, *arguments)
          } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
              throw cause
            }
            throw e
          }
          val step = decodeCounter + 45
          decodeState = step % 128
          val stepParity = step % 2
          continue
        }
        // Reached once position reaches length; a length of 0 skips both loops and yields a
        // zero-length string.
        out[0] = String(chars)
        return
      }
    }

    /**
     * Builds a name of size × 4 + 1 chars. The first char is 112 − 2 × shift, and each later char
     * adds the next byte of methodNameBytes to the running value, reading from index base + 5
     * onward. With a null source the start value is base + 4 + length instead. The callers here
     * pass base −1 and size 0, so length is 1 and the loop returns after writing the start value
     * without reading the source.
     */
    private fun decodeMethodName(base: Int, size: Byte, shift: Int, out: Array<Any?>) {
      var value = 112 - shift * 2
      val source = methodNameBytes
      val length = size * 4 + 1
      var position = base + 4
      val bytes = ByteArray(length)
      var index = 0
      if (source == null) {
        value = position + length
      }
      while (true) {
        val next = index + 1
        // toByte keeps the low 8 bits and the later 0xFF mask maps them back to 0–255, so the
        // running value wraps modulo 256.
        bytes[index] = value.toByte()
        position++
        if (next == length) {
          // Each byte becomes one char with a zero high byte.
          out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
          return
        }
        val delta = source!![position]
        index = next
        value += delta
      }
    }

    /**
     * Returns the [EnvironmentConfiguration] preset for [environment].
     */
    fun getConfiguration(environment: Environment): EnvironmentConfiguration {
      // Environments are compared with ==, so only these exact objects match a preset. Each preset
      // decodes its endpoint from a different table slice and passes it to createConfiguration,
      // and every result goes through EnvironmentConfigFactory.buildConfiguration before it is
      // returned.
      val configuration: EnvironmentConfiguration
      if (environment == QAEnvironment) {
        val next = branchCounter + 123
        branchState = next % 128
        // The parity of the shared branchCounter picks one of two decodings, so the QA result can
        // depend on earlier calls that moved the counter; for example, with branchCounter 0 the
        // sum is 123, which is odd, so 78 is chosen and the first block runs.
        if ((if (next % 2 == 0) 84 else 78) != 84) {
          val length = 27 - TextUtils.indexOf("", "")
          val key = (13989 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
          val offset = ViewConfiguration.getScrollBarSize() shr 8
          val out = arrayOfNulls<Any>(1)
          decodeString(length, key, offset, out)
          configuration = createConfiguration((out[0] as String).intern())
        } else {
          val length = 28 ushr TextUtils.indexOf("", "")
          val key = (TextUtils.lastIndexOf("", '\\', 0, 0) * 2832).toChar()
          val offset = ViewConfiguration.getScrollBarSize() * 54
          val out = arrayOfNulls<Any>(1)
          decodeString(length, key, offset, out)
          configuration = createConfiguration((out[0] as String).intern())
        }
      } else if (environment == AAcertEnvironment) {
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val length = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 35
        val key = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
        val offset = ImageFormat.getBitsPerPixel(0) + 28
        val out = arrayOfNulls<Any>(1)
        decodeString(length, key, offset, out)
        configuration = createConfiguration((out[0] as String).intern())
        val next = branchState + 55
        branchCounter = next % 128
        val parity = next % 2
      } else if (environment == SandboxEnvironment) {
        val length = 38 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val key = (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
        val offset = View.combineMeasuredStates(0, 0) + 62
        val out = arrayOfNulls<Any>(1)
        decodeString(length, key, offset, out)
        configuration = createConfiguration((out[0] as String).intern())
      } else if (environment == ProductionEnvironment) {
        val length = 34 - TextUtils.getCapsMode("", 0, 0)
        val key = (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val offset = 101 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val out = arrayOfNulls<Any>(1)
        decodeString(length, key, offset, out)
        configuration = createConfiguration((out[0] as String).intern())
      } else {
        // Any other Environment type throws NoWhenBranchMatchedException. A BaseUrlEnvironment
        // skips the table and uses its own baseUrl, so its key pair depends only on which marker
        // that URL contains.
        if (environment !is BaseUrlEnvironment) {
          throw NoWhenBranchMatchedException()
        }
        configuration = createConfiguration(environment.baseUrl)
      }
      return EnvironmentConfigFactory.buildConfiguration(configuration)
    }
  }
}
