/*
 * Lists the caller's tokens by posting an encrypted request to a remote service and decoding the
 * encrypted reply into a ListTokenResponse. listTokens builds the URL and a relative path from
 * environmentConfig, then adds one auth header to a copy of defaultHeaders. That header's name and
 * argument both come from decodeBytes. decodeBytes rebuilds strings from the companion's key
 * constants and byte table, calling helper methods found by reflection through ReflectiveLoader.
 * Each helper is stored in the shared methodCache under a fixed integer key, so later calls skip
 * the lookup.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokens

import android.graphics.PointF
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState3
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokenResponse
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokensRequest
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method

/**
 * Both configurations go straight to BaseService, which provides the environmentConfig,
 * defaultHeaders and dataProvider used below.
 */
class TokenListService(
    configuration: EnvironmentConfiguration,
    configuration1: HttpConfiguration
) : BaseService(configuration, configuration1) {
  suspend fun listTokens(
      request: ListTokensRequest
  ): NetworkResult<ListTokenResponse> {
    val axisName = StringDecoder.decode("19241")
    val apiProductPath = environmentConfig.apiProductPath
    val externalAppId = environmentConfig.externalAppId
    // The relative path, not the full URL, is what createAuthHeader receives, so the header is
    // derived from the path without baseUrl.
    val str = "/$apiProductPath${StringDecoder.decode("19242")}${externalAppId}/tokens"
    val url = environmentConfig.baseUrl + str
    val endpoint = Endpoint(url)
    val builder = defaultHeaders.newBuilder()
    // The platform calls only feed the five seed arguments, so this header name is produced
    // entirely by decodeBytes.
    val headerName =
        decodeBytes(
                (signOf(ViewConfiguration.getGlobalActionKeyTimeout()) - 1).toByte(),
                -61 - View.resolveSize(0, 0),
                617233638 - Gravity.getAbsoluteGravity(0, 0),
                signOf(ViewConfiguration.getGlobalActionKeyTimeout()) - 358554358,
                (116 - compareSign(SystemClock.currentThreadTimeMillis(), -1L)).toShort())
            .intern()
    val authArgument =
        decodeBytes(
                (MotionEvent.axisFromString(axisName) + 1).toByte(),
                Gravity.getAbsoluteGravity(0, 0) - 70,
                (ViewConfiguration.getTouchSlop() shr 8) + 617233650,
                signOf(ViewConfiguration.getZoomControlsTimeout()) - 358554343,
                (View.MeasureSpec.getMode(0) - 14).toShort())
            .intern()
    // The header value is computed from authArgument and the same relative path built above.
    val headers = builder.add(headerName, createAuthHeader(authArgument, str)).build()
    val body = encryptBody(request)
    // The anonymous TypeToken subclass keeps the generic type at runtime so Gson can parse the
    // reply into BaseEncDataModel.
    val type = object : TypeToken<BaseEncDataModel>() {}.type
    // The reply arrives as an encrypted envelope, and decode turns it into ListTokenResponse
    // inside the NetworkResult.
    return dataProvider.post<BaseEncDataModel>(endpoint, headers, body, type).decode(ListTokenResponse::class.java)
  }

  companion object {
    /**
     * Every other key is XORed with this one and then cut with toInt, so only its low 32 bits
     * affect those results.
     */
    private const val XOR_KEY = 0x3eba2021e8f9349bL

    private const val LENGTH_KEY = -386321199

    private const val STEP_KEY = -39440467

    private const val INDEX_KEY = 869070721

    /**
     * Because ENCODED_BYTES is non-null, decodeBytes takes its byte branches and never reaches the
     * SHORT_KEYS branches.
     */
    private val SHORT_KEYS: ShortArray? = null

    private val ENCODED_BYTES: ByteArray? =
        byteArrayOf(
            23, 8, 25, 59, -17, 5, 31, 11, 15, 26, 23, 90, -108, -119, -106, -16, -30, -14, -24, -31,
            -22, -20, 27, 44, -73, -13, -28, -3, 80, -10, -83, -11, -21, -10, -25, -30, 45, -32, -76, -4,
            -20, -26, -18, -20, 45, -10, -83, -9, -9, -19, 25, -4, 36, -32, -66, -12, 83, -77, -17, -28,
            -23, -101, -101, -101)

    // Reflection failures are rethrown as their underlying cause.
    private inline fun <T> unwrapInvocation(block: () -> T): T =
        try {
          block()
        } catch (e: Throwable) {
          // An exception from Method.invoke arrives wrapped, so its cause is rethrown; if there is
          // no cause, the original exception is rethrown.
          throw e.cause ?: e
        }

    private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

    /**
     * NaN fails both comparisons and therefore yields -1.
     */
    private fun signOf(value: Float): Int = if (value > 0f) 1 else if (value == 0f) 0 else -1

    private fun compareSign(value: Long, other: Long): Int =
        if (value < other) -1 else if (value == other) 0 else 1

    // Rebuilds an embedded string from the encoded tables.
    private fun decodeBytes(
        mask: Byte,
        lengthSeed: Int,
        indexSeed: Int,
        stepSeed: Int,
        offset: Short
    ): String {
      // state carries the read index, the character count and the previous and current characters
      // between the steps below.
      val state = DecodeState3()
      val builder = StringBuilder()
      val methodName = StringDecoder.decode("19243")
      var length = unwrapInvocation {
        val cache = ReflectiveLoader.methodCache
        // Key 529234932 is also used in the fallback branch below, so whichever lookup runs first
        // fills the cache for both.
        var method = cache[529234932]
        if (method == null) {
          val loaderClass =
              ReflectiveLoader.loadClass(
                  signOf(PointF.length(0f, 0f)),
                  (41505 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                  (ViewConfiguration.getWindowTouchSlop() shr 8) + 50) as Class<*>
          method =
              loaderClass.getMethod(
                  methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
          cache[529234932] = method
        }
        (method as Method).invoke(null, lengthSeed, LENGTH_KEY) as Int
      }
      // The flag also shifts the start index computed below by one.
      val unavailable = if (length == -1) 1 else 0
      if (unavailable != 0) {
        val source = ENCODED_BYTES
        var bytes: ByteArray? = source
        if (source != null) {
          // Each byte is passed through the reflective helper "v"; the resulting array is only
          // checked for null afterwards.
          val converted = ByteArray(source.size)
          for (index in source.indices) {
            converted[index] = unwrapInvocation {
              val cache = ReflectiveLoader.methodCache
              var method = cache[-373874477]
              if (method == null) {
                method =
                    (ReflectiveLoader.loadClass(
                            ViewConfiguration.getMaximumFlingVelocity() shr 16,
                            (41505 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            View.resolveSizeAndState(0, 0, 0) + 50) as Class<*>)
                        .getMethod("v", Int::class.javaPrimitiveType)
                cache[-373874477] = method
              }
              (method as Method).invoke(null, source[index].toInt()) as Byte
            }
          }
          bytes = converted
        }
        length =
            if (bytes != null) {
              val table = ENCODED_BYTES
              val tableIndex = unwrapInvocation {
                val cache = ReflectiveLoader.methodCache
                var method = cache[529234932]
                if (method == null) {
                  val loaderClass =
                      ReflectiveLoader.loadClass(
                          signOf(ViewConfiguration.getZoomControlsTimeout()) - 1,
                          (41506 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                          signOf(PointF.length(0f, 0f)) + 50) as Class<*>
                  method =
                      loaderClass.getMethod(
                          methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                  cache[529234932] = method
                }
                (method as Method).invoke(null, indexSeed, INDEX_KEY) as Int
              }
              ((table!![tableIndex].toLong() xor XOR_KEY).toInt().toByte() +
                      (LENGTH_KEY.toLong() xor XOR_KEY).toInt())
                  .toByte()
                  .toInt()
            } else {
              ((SHORT_KEYS!![indexSeed + (INDEX_KEY.toLong() xor XOR_KEY).toInt()].toLong() xor
                          XOR_KEY)
                      .toInt()
                      .toShort() + (LENGTH_KEY.toLong() xor XOR_KEY).toInt())
                  .toShort()
                  .toInt()
            }
      }
      // A zero or negative length leaves builder empty, so the method returns "".
      if (length > 0) {
        // Reads move downward, so the length-1 bytes read by the loop end at indexSeed +
        // (INDEX_KEY xor XOR_KEY) + unavailable; with length 4 that is three bytes, from that base
        // + 2 down to the base.
        state.index =
            indexSeed + length - 2 + (INDEX_KEY.toLong() xor XOR_KEY).toInt() +
                (if (unavailable == 0) 0 else 1)
        val appender = unwrapInvocation {
          val cache = ReflectiveLoader.methodCache
          var method = cache[-1129032930]
          if (method == null) {
            val loaderClass =
                ReflectiveLoader.loadClass(
                    View.resolveSizeAndState(0, 0, 0),
                    (41506 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                    ExpandableListView.getPackedPositionGroup(0L) + 50) as Class<*>
            method =
                loaderClass.getMethod(
                    StringDecoder.decode("19244"),
                    Any::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Any::class.java)
            cache[-1129032930] = method
          }
          (method as Method).invoke(null, state, stepSeed, STEP_KEY, builder)
        }
        (appender as StringBuilder).append(state.current)
        state.previous = state.current
        // Only whether this array is null is used, to choose the byte path.
        val decoded =
            ENCODED_BYTES?.let { source ->
              ByteArray(source.size) { (source[it].toLong() xor XOR_KEY).toInt().toByte() }
            }
        val useBytes = decoded != null
        // The count starts at 1 because the first character has already been appended.
        state.count = 1
        while (state.count < length) {
          if (useBytes) {
            // Each character is the previous code plus ((byte + offset) truncated to a byte XOR
            // mask); for example, previous 'a' (97), byte+offset 5 and mask 0 give 102, 'f'.
            val value = (ENCODED_BYTES!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
            state.current =
                (state.previous.code + ((value + offset).toByte().toInt() xor mask.toInt()))
                    .toChar()
          } else {
            val value = (SHORT_KEYS!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
            state.current =
                (state.previous.code + ((value + offset).toShort().toInt() xor mask.toInt()))
                    .toChar()
          }
          builder.append(state.current)
          state.previous = state.current
          state.count++
        }
      }
      // The result holds exactly length characters, or nothing when the length was not positive.
      return builder.toString()
    }
  }
}
