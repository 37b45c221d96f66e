package com.pelvinex.mobileEnablement.pushProvisioning.flow

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedDevice
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.DecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.listener.ActivationListener
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode

import app.strings.StringDecoder

import java.lang.reflect.Method

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProvisioningController {

  companion object {
    private var decodeRound = 0
    private var decodeStep = 1
    private val encodedChars = charArrayOf()
    private const val DECODE_KEY = -3810788475405042369L

    // Rebuilds a string from the encoded character table through reflectively resolved helpers
    private fun decode(key: Char, length: Int, offset: Int, out: Array<Any?>) {
      val state = DecodeState()
      val values = LongArray(length)
      state.index = 0
      var methodName: String
      while (true) {
        val position = state.index
        methodName = StringDecoder.decode("19179")
        if (position >= length) break
        val encoded = encodedChars[offset + position]
        val cache = ReflectiveLoader.methodCache
        val raw = try {
          var method = cache[-373993641]
          if (method == null) {
            val offsetAfter = TextUtils.getOffsetAfter("", 0)
            val classKey = (41506 - View.MeasureSpec.getMode(0)).toChar()
            val elapsedRealtime = SystemClock.elapsedRealtime()
            method = (ReflectiveLoader.resolve(offsetAfter, classKey,
                51 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)) as Class<*>)
                .getMethod(StringDecoder.decode("19180"), Int::class.javaPrimitiveType)
            cache.put(-373993641, method)
          }
          (method as Method).invoke(null, encoded.code) as Long
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        val index = state.index.toLong()
        val mixed = try {
          var method = cache[-1491767186]
          if (method == null) {
            val threadTime = SystemClock.currentThreadTimeMillis()
            val classOffset = 1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
            val classKey = (41506 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val target = ReflectiveLoader.resolve(classOffset, classKey,
                (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 49) as Class<*>
            method = target.getMethod("", Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            cache.put(-1491767186, method)
          }
          (method as Method).invoke(null, raw, index, DECODE_KEY, key.code) as Long
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        values[position] = mixed
        try {
          var method = cache[437692912]
          if (method == null) {
            val classOffset = ViewConfiguration.getDoubleTapTimeout() shr 16
            val pointLength = PointF.length(0.0f, 0.0f)
            method = (ReflectiveLoader.resolve(classOffset,
                (41506 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar(),
                Color.blue(0) + 50) as Class<*>).getMethod(methodName, Any::class.java, Any::class.java)
            cache.put(437692912, method)
          }
          (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
      val chars = CharArray(length)
      state.index = 0
      while (state.index < length) {
        val position = state.index
        val round = decodeStep + 65
        decodeRound = round % 128
        if (round % 2 != 0) {
          chars[position] = values[position].toInt().toChar()
          try {
            val cache = ReflectiveLoader.methodCache
            var method = cache[437692912]
            if (method == null) {
              val classOffset = -1 - ExpandableListView.getPackedPositionChild(0L)
              val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
              val threadTime = SystemClock.currentThreadTimeMillis()
              method = (ReflectiveLoader.resolve(classOffset,
                  ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 41505).toChar(),
                  (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 49) as Class<*>)
                  .getMethod(methodName, Any::class.java, Any::class.java)
              cache.put(437692912, method)
            }
            (method as Method).invoke(null, state, state)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          55 / 0
        } else {
          chars[position] = values[position].toInt().toChar()
          try {
            val cache = ReflectiveLoader.methodCache
            var method = cache[437692912]
            if (method == null) {
              val classOffset = ViewConfiguration.getScrollBarFadeDuration() shr 16
              val classKey = (41506 - View.MeasureSpec.getSize(0)).toChar()
              val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
              method = (ReflectiveLoader.resolve(classOffset, classKey,
                  50 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)) as Class<*>)
                  .getMethod(methodName, Any::class.java, Any::class.java)
              cache.put(437692912, method)
            }
            (method as Method).invoke(null, state, state)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        val step = decodeStep + 75
        decodeRound = step % 128
      }
      out[0] = String(chars)
    }
  }

  var errorListener: ((VPError) -> Unit)? = null

  /*
     * Error Handling
     *
     */

  fun handleProvisioningError(scope: CoroutineScope, errorType: VPErrorType, networkError: NetworkError?) {
    scope.launch {
      val error = ErrorMapper.toVPError(errorType, networkError)
      val stageOut = arrayOfNulls<Any>(1)
      decode((Process.myPid() shr 22).toChar(), (KeyEvent.getMaxKeyCode() shr 16) + 21, Color.argb(0, 0, 0, 0), stageOut)
      val stage = (stageOut[0] as String).intern()
      val elapsedRealtime = SystemClock.elapsedRealtime()
      val eventOut = arrayOfNulls<Any>(1)
      decode((48564 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar(),
          8 - Process.getGidForName(StringDecoder.decode("19181")),
          21 - (ViewConfiguration.getTouchSlop() shr 8), eventOut)
      val event = (eventOut[0] as String).intern()
      val description = error.type.description
      val statusCode: Int? = if (networkError == null) null else networkError.getStatusCode()
      AnalyticsReporter.logError(stage, event, description, statusCode.toString(), error.type.code)
      withContext(Dispatchers.Main) {
        errorListener?.invoke(error)
      }
    }
  }

  fun notifyAlreadyProvisioned(scope: CoroutineScope, listener: ActivationListener, device: VPSupportedDevice) {
    scope.launch {
      listener.activateTokenSuccess(VPVerifyWalletResponse(VPProvisionStatus.AlreadyProvisionedAndSetAsDefault, device))
    }
  }

}
