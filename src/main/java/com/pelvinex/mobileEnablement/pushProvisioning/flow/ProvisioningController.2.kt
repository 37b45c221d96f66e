package com.pelvinex.mobileEnablement.pushProvisioning.flow

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectiveLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedDevice
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.activation.ActivationListener
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.crypto.CipherState
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope

internal class ProvisioningController {

    /**
     * Logs and reports the provisioning outcome, then tells the provisioning listener whether
     * the card is ready to provision or already provisioned.
     */
    private fun reportProvisionStatus(readyToProvision: Boolean): suspend CoroutineScope.() -> Unit = {
        val logMessage = arrayOfNulls<Any>(1)
        decodeString(
            View.resolveSizeAndState(0, 0, 0) + 27,
            (3 - Color.blue(0)).toByte(),
            StringDecoder.decodeStringSecure(""),
            logMessage)
        Logger.log((logMessage[0] as String).intern())

        val eventName = arrayOfNulls<Any>(1)
        decodeString(
            21 - View.MeasureSpec.getSize(0),
            (KeyEvent.getModifierMetaStateMask().toByte() + 35).toByte(),
            "",
            eventName)
        val eventKey = (eventName[0] as String).intern()
        val eventValue = arrayOfNulls<Any>(1)
        decodeString(
            17 - Color.blue(0),
            (59 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toByte(),
            StringDecoder.decodeStringSecure(""),
            eventValue)
        AnalyticsReporter.logEvent(eventKey, (eventValue[0] as String).intern())

        var status = VPProvisionStatus.AlreadyProvisioned
        if (readyToProvision) {
            status = VPProvisionStatus.ReadyToProvision
        }
        provisioningListener.cardProvisioningSuccess(cardInfo, VPCardProvisioningResponse(status))
    }

    /**
     * Reports an already provisioned card for the given device as a successful activation.
     */
    private fun reportAlreadyProvisioned(
        listener: ActivationListener,
        device: VPSupportedDevice
    ): suspend CoroutineScope.() -> Unit = {
        listener.activateTokenSuccess(VPVerifyWalletResponse(VPProvisionStatus.AlreadyProvisioned, device))
    }

    companion object {
        private val keyChars: CharArray? = charArrayOf()
        private val decodeKey: Char = '\uca5b'

        /**
         * Decodes [encoded] pair by pair over a key grid whose size comes from the decoded key
         * character, and stores the resulting string in `result[0]`.
         */
        private fun decodeString(length: Int, offset: Byte, encoded: String?, result: Array<Any?>) {
            val chars = encoded?.toCharArray()
            val state = CipherState()

            val key: CharArray? = keyChars?.let { source ->
                val converted = CharArray(source.size)
                for (index in source.indices) {
                    converted[index] = try {
                        val cache = ReflectiveLoader.methodCache
                        var method = cache[-373963850]
                        if (method == null) {
                            method = (ReflectiveLoader.loadClass(
                                Process.myTid() shr 22,
                                (41506 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                                50 - ExpandableListView.getPackedPositionType(0L)) as Class<*>)
                                .getMethod("", Int::class.javaPrimitiveType)
                            cache[-373963850] = method
                        }
                        (method as Method).invoke(null, source[index].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                converted
            }

            val lookupText = StringDecoder.decodeStringSecure("")
            val decodedKey = try {
                val cache = ReflectiveLoader.methodCache
                var method = cache[-373963850]
                if (method == null) {
                    method = (ReflectiveLoader.loadClass(
                        ExpandableListView.getPackedPositionType(0L),
                        (41506 - TextUtils.getTrimmedLength(lookupText)).toChar(),
                        java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()) + 49) as Class<*>)
                        .getMethod("", Int::class.javaPrimitiveType)
                    cache[-373963850] = method
                }
                (method as Method).invoke(null, decodeKey.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val gridSize = decodedKey.code

            val output = CharArray(length)
            val limit: Int
            if (length % 2 != 0) {
                limit = length - 1
                output[limit] = (chars!![limit].code - offset).toChar()
            } else {
                limit = length
            }

            if (limit > 1) {
                state.position = 0
                while (state.position < limit) {
                    val position = state.position
                    val first = chars!![position]
                    state.first = first
                    val second = chars[position + 1]
                    state.second = second
                    if (first == second) {
                        output[position] = (first.code - offset).toChar()
                        output[position + 1] = (second.code - offset).toChar()
                    } else {
                        val intType = Int::class.javaPrimitiveType
                        val objectType = Any::class.java
                        val cache = ReflectiveLoader.methodCache
                        val pairIndex = try {
                            val arguments = arrayOf<Any?>(
                                state, state, gridSize, state, state, gridSize, state,
                                state, gridSize, state, state, gridSize, state)
                            var method = cache[-686980292]
                            if (method == null) {
                                val loaded = ReflectiveLoader.loadClass(
                                    ExpandableListView.getPackedPositionChild(0L) + 1,
                                    (41505 - TextUtils.lastIndexOf(lookupText, '0', 0, 0)).toChar(),
                                    (ViewConfiguration.getLongPressTimeout() shr 16) + 50) as Class<*>
                                val methodName = StringDecoder.decodeStringSecure("")
                                val parameterTypes = arrayOf<Class<*>?>(
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType)
                                method = loaded.getMethod(methodName, *parameterTypes)
                                cache[-686980292] = method
                            }
                            (method as Method).invoke(null, *arguments) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        val secondColumn = state.secondColumn
                        if (pairIndex == secondColumn) {
                            val firstKeyIndex = try {
                                val arguments = arrayOf<Any?>(
                                    state, state, gridSize, gridSize, state, state,
                                    gridSize, gridSize, state, gridSize, state)
                                var method = cache[-524935502]
                                if (method == null) {
                                    val loaded = ReflectiveLoader.loadClass(
                                        java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 1,
                                        (View.MeasureSpec.getMode(0) + 41506).toChar(),
                                        KeyEvent.getModifierMetaStateMask().toByte() + 51) as Class<*>
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType)
                                    method = loaded.getMethod("", *parameterTypes)
                                    cache[-524935502] = method
                                }
                                (method as Method).invoke(null, *arguments) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondKeyIndex = state.secondRow * gridSize + state.secondColumn
                            val target = state.position
                            output[target] = key!![firstKeyIndex]
                            output[target + 1] = key[secondKeyIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Same row: shift both columns one step back.
                                state.firstColumn = (state.firstColumn + gridSize - 1) % gridSize
                                state.secondColumn = (secondColumn + gridSize - 1) % gridSize
                                val target = state.position
                                output[target] = key!![firstRow * gridSize + state.firstColumn]
                                output[target + 1] = key[secondRow * gridSize + state.secondColumn]
                            } else {
                                // Different rows and columns: swap the columns.
                                val secondKeyIndex = secondRow * gridSize + state.firstColumn
                                val target = state.position
                                output[target] = key!![firstRow * gridSize + secondColumn]
                                output[target + 1] = key[secondKeyIndex]
                            }
                        }
                    }
                    state.position += 2
                }
            }

            for (index in 0 until length) {
                output[index] = (output[index].code xor 0x359a).toChar()
            }
            result[0] = String(output)
        }
    }
}
