/*
 * Builds EnvironmentConfiguration values for a fixed set of named environments, plus one whose
 * base URL is assembled from a host and a port. Every string field comes from decodeString, which
 * reads a slice of a char table loaded from a bundled resource during init and turns each char
 * into output through static methods looked up by reflection and cached in
 * ResourceLoader.registry. Each decodeString call gets its length, a mixing char and a start
 * offset from integer constants combined with Android framework calls. All getters and helpers
 * rewrite the shared counters cursor and sequenceState, so which branch the mockoon helpers take
 * depends on the calls made before them. The init block must run loadTable before any decodeString
 * call.
 */
package com.pelvinex.mobileEnablement.service

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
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

import app.asset.ResourceStreams
import app.strings.StringDecoder

import com.pelvinex.mobileEnablement.displayCard.crypto.Counter
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader

import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel

object environments {
    /**
     * Decodes eight strings in a fixed order and passes them positionally to a new
     * EnvironmentConfiguration. The property has no backing field, so every read repeats all eight
     * decodeString calls and returns a new configuration object.
     */
    val aacertEnvConfig: EnvironmentConfiguration
        get() {
            // decodeString returns nothing; it writes its result into slot 0 of this one-element
            // array, which acts as an out-parameter. The cast on the next use expects that slot to
            // hold a String.
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                ImageFormat.getBitsPerPixel(0) + 36,
                (Color.green(0) + 10315).toChar(),
                122113 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                baseUrlOut
            )
            // intern returns the pooled instance of an equal string, so repeated reads of this
            // getter share one String object per field even though the configuration object is new
            // each time.
            val baseUrl = (baseUrlOut[0] as String).intern()
            // text is never stored in the configuration. Later arguments feed it to TextUtils and
            // KeyEvent calls, so its content changes the numbers passed to decodeString.
            val text = StringDecoder.decodeStringSecure("20286")
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                16 - (ViewConfiguration.getTapTimeout() shr 16),
                (25629 - (Process.myPid() shr 22)).toChar(),
                80417 - TextUtils.lastIndexOf(text, '0'),
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                ViewConfiguration.getScrollFriction().compareTo(0.0f) + 35,
                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                View.MeasureSpec.getSize(0) + 122147,
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                36 - (ViewConfiguration.getScrollBarSize() shr 8),
                ((ViewConfiguration.getEdgeSlop() shr 16) + 60605).toChar(),
                13975 - TextUtils.indexOf(text, '0'),
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 12,
                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 30877).toChar(),
                126 - (ViewConfiguration.getEdgeSlop() shr 16),
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val configBlobOut = arrayOfNulls<Any>(1)
            decodeString(
                13793 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f),
                (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 11862).toChar(),
                122183 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                configBlobOut
            )
            val configBlob = (configBlobOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 166,
                (TextUtils.lastIndexOf(text, '0', 0, 0) + 1).toChar(),
                TextUtils.lastIndexOf(text, '0', 0) + 39141,
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                166 - KeyEvent.keyCodeFromString(text),
                (1 - AudioTrack.getMaxVolume().compareTo(0.0f)).toChar(),
                39306 - ((Process.getThreadPriority(0) + 20) shr 6),
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // All eight parameters are Strings, so swapping two arguments would still compile but
            // would put values into the wrong fields. The order here has to follow the
            // constructor.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, keyAuthenticityJson
            )
            // Moves the shared counters forward: sequenceState feeds the step and cursor receives
            // it. With sequenceState at 80, its value right after init, step is 205 and cursor
            // becomes 77. The modulo keeps cursor within 0..127.
            val step = sequenceState + 125
            cursor = step % 128
            step % 2
            return configuration
        }

    /**
     * Builds the same eight-field configuration as aacertEnvConfig from its own decodeString
     * arguments and its own decodeStringSecure key for text. A fresh configuration object is made
     * on every read.
     */
    @Deprecated(message = "Will be replaced with getVdcaDev4EnvConfig")
    val vbox538EnvConfig: EnvironmentConfiguration
        get() {
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                32 - KeyEvent.getDeadChar(0, 0),
                (27016 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                39608 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            // text is fetched after baseUrl, so only the later decodeString arguments depend on
            // it.
            val text = StringDecoder.decodeStringSecure("20293")
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.indexOf(text, '0', 0) + 23,
                (CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 53239).toChar(),
                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 39640,
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getScrollBarSize() shr 8) + 36,
                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                PointF.length(0.0f, 0.0f).compareTo(0.0f) + 39573,
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                35 - TextUtils.indexOf(text, '0', 0),
                (60605 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                13976 - (ViewConfiguration.getEdgeSlop() shr 16),
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                ExpandableListView.getPackedPositionGroup(0L) + 12,
                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 30877).toChar(),
                Color.rgb(0, 0, 0) + 16777342,
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val configBlobOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.indexOf(text, text, 0, 0) + 25128,
                (-1 - TextUtils.indexOf(text, '0', 0, 0)).toChar(),
                (ViewConfiguration.getTouchSlop() shr 8) + 14012,
                configBlobOut
            )
            val configBlob = (configBlobOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                166 - KeyEvent.getDeadChar(0, 0),
                (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                39140 - Drawable.resolveOpacity(0, 0),
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                (Process.myTid() shr 22) + 166,
                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                39306 - AudioTrack.getMinVolume().compareTo(0.0f),
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // Argument order follows the same positional layout as the other eight-field getters,
            // with configBlob in sixth place.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, keyAuthenticityJson
            )
            // The counter roles swap in this getter: cursor feeds the step and sequenceState
            // receives it. From cursor 77, step is 96 and sequenceState becomes 96.
            val step = cursor + 19
            sequenceState = step % 128
            if ((if (step % 2 != 0) 0 else 1) != 0) {
                return configuration
            }
            throw NullPointerException()
        }

    /**
     * Builds an eight-field configuration like the getters above, but takes no decodeStringSecure
     * text. Its decodeString arguments come only from framework calls on zero values or the empty
     * string, combined with constants.
     */
    @Deprecated(message = "Will be replaced with getVdcaDev3EnvConfig")
    val vbox460EnvConfig: EnvironmentConfiguration
        get() {
            val baseUrlOut = arrayOfNulls<Any>(1)
            // With an empty source string and zero bounds, this TextUtils call only offsets the
            // constant 32. The result is the length that decodeString produces.
            decodeString(
                32 - TextUtils.indexOf("", "", 0, 0),
                (KeyEvent.normalizeMetaState(0) + 20597).toChar(),
                ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 39693,
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.lastIndexOf("", '0', 0, 0) + 23,
                (53239 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                39642 - SystemClock.uptimeMillis().compareTo(0L),
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                36 - View.MeasureSpec.getMode(0),
                View.combineMeasuredStates(0, 0).toChar(),
                Process.getGidForName("") + 39725,
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                Process.getGidForName("") + 37,
                (Drawable.resolveOpacity(0, 0) + 60605).toChar(),
                View.MeasureSpec.getMode(0) + 13976,
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                12 - View.MeasureSpec.makeMeasureSpec(0, 0),
                (30877 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                (Process.myTid() shr 22) + 126,
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val configBlobOut = arrayOfNulls<Any>(1)
            decodeString(
                15400 - Color.green(0),
                ((ViewConfiguration.getTouchSlop() shr 8) + 21108).toChar(),
                ExpandableListView.getPackedPositionGroup(0L) + 39760,
                configBlobOut
            )
            val configBlob = (configBlobOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                166 - PointF.length(0.0f, 0.0f).compareTo(0.0f),
                (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) - 1).toChar(),
                ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 39141,
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                View.MeasureSpec.getMode(0) + 166,
                Drawable.resolveOpacity(0, 0).toChar(),
                39306 - Drawable.resolveOpacity(0, 0),
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // Same positional layout as the other eight-field getters; configBlob comes from its
            // own decodeString call.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, keyAuthenticityJson
            )
            // sequenceState feeds the step here. From sequenceState 80, step is 189 and cursor
            // becomes 61.
            val step = sequenceState + 109
            cursor = step % 128
            if ((if (step % 2 == 0) 59 else 14) != 59) {
                return configuration
            }
            throw NullPointerException()
        }

    /**
     * Builds the eight-field configuration from decodeString results. baseUrl and appVersion are
     * decoded before text exists, so their arguments depend only on framework calls.
     */
    val vdcaSandboxEnvConfig: EnvironmentConfiguration
        get() {
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                37 - KeyEvent.getModifierMetaStateMask().toByte(),
                (View.MeasureSpec.makeMeasureSpec(0, 0) + 740).toChar(),
                Color.green(0) + 108238,
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                17 - ViewConfiguration.getScrollFriction().compareTo(0.0f),
                (25629 - KeyEvent.normalizeMetaState(0)).toChar(),
                80418 - (ViewConfiguration.getTapTimeout() shr 16),
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            // Only the decodeString calls after this line take text as input, through
            // getOffsetBefore, lastIndexOf and getGidForName.
            val text = StringDecoder.decodeStringSecure("20299")
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                36 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                TextUtils.getOffsetBefore(text, 0) + 108276,
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 36,
                ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar(),
                108312 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0),
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                12 - Color.blue(0),
                ((ViewConfiguration.getLongPressTimeout() shr 16) + 30877).toChar(),
                ExpandableListView.getPackedPositionGroup(0L) + 126,
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val configBlobOut = arrayOfNulls<Any>(1)
            decodeString(
                Color.alpha(0) + 13764,
                (2667 - SystemClock.uptimeMillis().compareTo(0L)).toChar(),
                108348 - ExpandableListView.getPackedPositionGroup(0L),
                configBlobOut
            )
            val configBlob = (configBlobOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                Color.green(0) + 166,
                (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                AudioTrack.getMinVolume().compareTo(0.0f) + 39140,
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                165 - TextUtils.lastIndexOf(text, '0', 0, 0),
                (Process.getGidForName(text) + 1).toChar(),
                (ViewConfiguration.getEdgeSlop() shr 16) + 39306,
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // Same positional layout as the other eight-field getters.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, keyAuthenticityJson
            )
            // sequenceState feeds the step and cursor receives it. From sequenceState 80, step is
            // 135 and cursor becomes 7.
            val step = sequenceState + 55
            cursor = step % 128
            if ((if (step % 2 == 0) 1 else 0) != 0) {
                throw ArithmeticException("/ by zero")
            }
            return configuration
        }

    /**
     * Builds the eight-field configuration with text fetched first, so every decodeString call,
     * baseUrl included, may draw on it.
     */
    val vdcaQaEnvConfig: EnvironmentConfiguration
        get() {
            // text must exist before baseUrl is decoded, because the mixing char for baseUrl is
            // computed from getOffsetBefore(text, 0).
            val text = StringDecoder.decodeStringSecure("20298")
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 28,
                (TextUtils.getOffsetBefore(text, 0) + 54143).toChar(),
                SystemClock.currentThreadTimeMillis().compareTo(-1L) + 55188,
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 7,
                (PointF.length(0.0f, 0.0f).compareTo(0.0f) + 45002).toChar(),
                55216 - (Process.myPid() shr 22),
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 36,
                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                55224 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                SystemClock.currentThreadTimeMillis().compareTo(-1L) + 35,
                (Process.getGidForName(text) + 60606).toChar(),
                13976 - Drawable.resolveOpacity(0, 0),
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                View.MeasureSpec.makeMeasureSpec(0, 0) + 12,
                (30877 - TextUtils.getOffsetAfter(text, 0)).toChar(),
                126 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val configBlobOut = arrayOfNulls<Any>(1)
            decodeString(
                25127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                (1 - Process.getElapsedCpuTime().compareTo(0L)).toChar(),
                55260 - View.getDefaultSize(0, 0),
                configBlobOut
            )
            val configBlob = (configBlobOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                166 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f),
                (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                39140 - View.getDefaultSize(0, 0),
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                166 - (ViewConfiguration.getTapTimeout() shr 16),
                (Color.rgb(0, 0, 0) + 16777216).toChar(),
                39306 - TextUtils.indexOf(text, text, 0),
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // Same positional layout as the other eight-field getters.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, keyAuthenticityJson
            )
            // cursor feeds the step and sequenceState receives it. From cursor 77, step is 86 and
            // sequenceState becomes 86.
            val step = cursor + 9
            sequenceState = step % 128
            step % 2
            return configuration
        }

    /**
     * Builds the eight-field configuration with no decodeStringSecure text; every framework call
     * that shapes an argument runs on the empty string or zero.
     */
    val vdcaQaIntEnvConfig: EnvironmentConfiguration
        get() {
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 31,
                KeyEvent.keyCodeFromString("").toChar(),
                80387 - View.resolveSize(0, 0),
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                16 - Color.blue(0),
                ((ViewConfiguration.getScrollBarSize() shr 8) + 25629).toChar(),
                TextUtils.lastIndexOf("", '0', 0, 0) + 80419,
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 35,
                (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 13095).toChar(),
                KeyEvent.keyCodeFromString("") + 80434,
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                MotionEvent.axisFromString("") + 37,
                (View.getDefaultSize(0, 0) + 60605).toChar(),
                TextUtils.getOffsetAfter("", 0) + 13976,
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.getCapsMode("", 0, 0) + 12,
                (((Process.getThreadPriority(0) + 20) shr 6) + 30877).toChar(),
                126 - TextUtils.getOffsetBefore("", 0),
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val configBlobOut = arrayOfNulls<Any>(1)
            decodeString(
                ExpandableListView.getPackedPositionGroup(0L) + 13787,
                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                80470 - TextUtils.getOffsetAfter("", 0),
                configBlobOut
            )
            val configBlob = (configBlobOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 166,
                (TextUtils.indexOf("", '0') + 1).toChar(),
                39140 - TextUtils.getCapsMode("", 0, 0),
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                165 - MotionEvent.axisFromString(""),
                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 39306,
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // Same positional layout as the other eight-field getters.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, keyAuthenticityJson
            )
            // cursor feeds the step. From cursor 77, step is 126 and sequenceState becomes 126.
            val step = cursor + 49
            sequenceState = step % 128
            step % 2
            return configuration
        }

    /**
     * Builds the eight-field configuration from decodeString results without any
     * decodeStringSecure text.
     */
    val vdcaCert1EnvConfig: EnvironmentConfiguration
        get() {
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                30 - (ViewConfiguration.getTapTimeout() shr 16),
                (57784 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                ((Process.getThreadPriority(0) + 20) shr 6) + 94257,
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                16 - KeyEvent.keyCodeFromString(""),
                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 25629).toChar(),
                80419 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                Color.alpha(0) + 36,
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                94287 - Color.alpha(0),
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                37 - SystemClock.elapsedRealtime().compareTo(0L),
                (Gravity.getAbsoluteGravity(0, 0) + 60605).toChar(),
                TextUtils.getTrimmedLength("") + 13976,
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                12 - KeyEvent.normalizeMetaState(0),
                (Color.blue(0) + 30877).toChar(),
                SystemClock.uptimeMillis().compareTo(0L) + 125,
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val configBlobOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 13799,
                KeyEvent.normalizeMetaState(0).toChar(),
                KeyEvent.keyCodeFromString("") + 94323,
                configBlobOut
            )
            val configBlob = (configBlobOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.getTrimmedLength("") + 166,
                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                AudioTrack.getMinVolume().compareTo(0.0f) + 39140,
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                167 - Process.getElapsedCpuTime().compareTo(0L),
                TextUtils.getOffsetBefore("", 0).toChar(),
                KeyEvent.normalizeMetaState(0) + 39306,
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // Same positional layout as the other eight-field getters.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, keyAuthenticityJson
            )
            // cursor feeds the step. From cursor 77, step is 82 and sequenceState becomes 82.
            val step = cursor + 5
            sequenceState = step % 128
            if ((if (step % 2 != 0) 1 else 97) != 1) {
                return configuration
            }
            throw NullPointerException()
        }

    /**
     * Builds the eight-field configuration from decodeString results. All framework calls that
     * shape its arguments take zero values or the empty string.
     */
    val vdcaDevEnvConfig: EnvironmentConfiguration
        get() {
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                KeyEvent.getModifierMetaStateMask().toByte() + 29,
                View.resolveSize(0, 0).toChar(),
                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 39472,
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 22,
                TextUtils.getCapsMode("", 0, 0).toChar(),
                13918 - (Process.myTid() shr 22),
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                35 - ImageFormat.getBitsPerPixel(0),
                (TextUtils.indexOf("", "", 0) + 44697).toChar(),
                13940 - Color.argb(0, 0, 0, 0),
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                36 - TypedValue.complexToFloat(0).compareTo(0.0f),
                (60605 - View.MeasureSpec.getMode(0)).toChar(),
                TextUtils.getCapsMode("", 0, 0) + 13976,
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                13 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                (KeyEvent.getDeadChar(0, 0) + 30877).toChar(),
                127 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val configBlobOut = arrayOfNulls<Any>(1)
            decodeString(
                25128 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                14011 - TextUtils.indexOf("", '0', 0),
                configBlobOut
            )
            val configBlob = (configBlobOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                165 - TextUtils.lastIndexOf("", '0'),
                (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                View.MeasureSpec.getMode(0) + 39140,
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                166 - Color.alpha(0),
                CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0).toChar(),
                39307 - AudioTrack.getMaxVolume().compareTo(0.0f),
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // Same positional layout as the other eight-field getters.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, keyAuthenticityJson
            )
            // cursor feeds the step. From cursor 77, step is 78 and sequenceState becomes 78.
            val step = cursor + 1
            sequenceState = step % 128
            if ((if (step % 2 != 0) 10 else 56) != 10) {
                return configuration
            }
            throw ArithmeticException("/ by zero")
        }

    /**
     * Builds a configuration with seven decoded strings. No configBlob is decoded, and the empty
     * string fills that sixth position.
     */
    val remoteEnrollMockoonConfig: EnvironmentConfiguration
        get() {
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                (Process.myTid() shr 22) + 29,
                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 108209,
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            // text is fetched after baseUrl, so only the later arguments depend on it.
            val text = StringDecoder.decodeStringSecure("20290")
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                16 - (KeyEvent.getMaxKeyCode() shr 16),
                (((Process.getThreadPriority(0) + 20) shr 6) + 25629).toChar(),
                TextUtils.getCapsMode(text, 0, 0) + 80418,
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.getCapsMode(text, 0, 0) + 36,
                (1 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).toChar(),
                39572 - Process.getGidForName(text),
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                36 - TextUtils.getTrimmedLength(text),
                ((ViewConfiguration.getFadingEdgeLength() shr 16) + 60605).toChar(),
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 13976,
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.getOffsetAfter(text, 0) + 12,
                (30877 - Color.argb(0, 0, 0, 0)).toChar(),
                127 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                166 - View.getDefaultSize(0, 0),
                (1 - Process.getElapsedCpuTime().compareTo(0L)).toChar(),
                39139 - TextUtils.indexOf(text, '0'),
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                165 - TextUtils.indexOf(text, '0', 0),
                Color.red(0).toChar(),
                39307 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // The literal "" stands in the sixth, configBlob position. Code reading that field
            // from this configuration gets an empty string, not null.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, "",
                keyAgreementJson, keyAuthenticityJson
            )
            // cursor feeds the step. From cursor 77, step is 130 and sequenceState becomes 2, the
            // modulo wrapping past 127.
            val step = cursor + 53
            sequenceState = step % 128
            if ((if (step % 2 != 0) 27 else 44) != 27) {
                return configuration
            }
            throw ArithmeticException("/ by zero")
        }

    /**
     * Builds a configuration with seven decoded strings and an empty configBlob, the same shape as
     * remoteEnrollMockoonConfig.
     */
    val remoteCardDashboardMockoonConfig: EnvironmentConfiguration
        get() {
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                View.combineMeasuredStates(0, 0) + 29,
                (SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1).toChar(),
                Color.rgb(0, 0, 0) + 16885367,
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            // Only the decodeString calls after baseUrl take text as input.
            val text = StringDecoder.decodeStringSecure("20289")
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.getOffsetAfter(text, 0) + 16,
                (25629 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                TextUtils.indexOf(text, '0', 0) + 80419,
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getTapTimeout() shr 16) + 36,
                (SystemClock.elapsedRealtime().compareTo(0L) - 1).toChar(),
                94287 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                Drawable.resolveOpacity(0, 0) + 36,
                ((ViewConfiguration.getJumpTapTimeout() shr 16) + 60605).toChar(),
                13976 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.indexOf(text, '0', 0, 0) + 13,
                (TextUtils.getCapsMode(text, 0, 0) + 30877).toChar(),
                Drawable.resolveOpacity(0, 0) + 126,
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                166 - (ViewConfiguration.getEdgeSlop() shr 16),
                TextUtils.indexOf(text, text, 0, 0).toChar(),
                39140 - TypedValue.complexToFloat(0).compareTo(0.0f),
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 166,
                (-1 - TextUtils.lastIndexOf(text, '0', 0)).toChar(),
                (ViewConfiguration.getTouchSlop() shr 8) + 39306,
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // The empty string again fills the configBlob position.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, "",
                keyAgreementJson, keyAuthenticityJson
            )
            // cursor feeds the step. From cursor 77, step is 202 and sequenceState becomes 74.
            val step = cursor + 125
            sequenceState = step % 128
            step % 2
            return configuration
        }

    /**
     * Builds a seven-string configuration with an empty configBlob; text is fetched first, so
     * every decodeString argument may depend on it.
     */
    val remoteSignInMockoonConfig: EnvironmentConfiguration
        get() {
            val text = StringDecoder.decodeStringSecure("20291")
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 29,
                (TextUtils.lastIndexOf(text, '0', 0, 0) + 19682).toChar(),
                ImageFormat.getBitsPerPixel(0) + 108181,
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                16 - TextUtils.getOffsetAfter(text, 0),
                (AndroidCharacter.getMirror('0').code + 25581).toChar(),
                80418 - View.MeasureSpec.getMode(0),
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                37 - ViewConfiguration.getScrollFriction().compareTo(0.0f),
                ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 94287,
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.indexOf(text, '0', 0) + 37,
                (60605 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                SystemClock.elapsedRealtime().compareTo(0L) + 13975,
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.indexOf(text, text) + 12,
                (30877 - Drawable.resolveOpacity(0, 0)).toChar(),
                -16777090 - Color.rgb(0, 0, 0),
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                Color.argb(0, 0, 0, 0) + 166,
                Color.argb(0, 0, 0, 0).toChar(),
                SystemClock.uptimeMillis().compareTo(0L) + 39139,
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                Gravity.getAbsoluteGravity(0, 0) + 166,
                (Process.myTid() shr 22).toChar(),
                Color.blue(0) + 39306,
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // Same layout as the other mockoon getters, with "" as configBlob.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, "",
                keyAgreementJson, keyAuthenticityJson
            )
            // cursor feeds the step. From cursor 77, step is 142 and sequenceState becomes 14.
            val step = cursor + 65
            sequenceState = step % 128
            if ((if (step % 2 != 0) 1 else 0) == 0) {
                return configuration
            }
            throw NullPointerException()
        }

    /**
     * Builds the eight-field configuration. The first three decodeString calls run before text is
     * fetched.
     */
    val vdcaDev3EnvConfig: EnvironmentConfiguration
        get() {
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 29,
                (24212 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                55160 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 21,
                (53239 - AudioTrack.getMinVolume().compareTo(0.0f)).toChar(),
                39641 - (ViewConfiguration.getScrollBarSize() shr 8),
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                View.MeasureSpec.getMode(0) + 36,
                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                KeyEvent.normalizeMetaState(0) + 39724,
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            // text is fetched midway; externalAppId and every later value may depend on it, the
            // first three values may not.
            val text = StringDecoder.decodeStringSecure("20294")
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.lastIndexOf(text, '0', 0, 0) + 37,
                (60605 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                13975 - TextUtils.lastIndexOf(text, '0', 0, 0),
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                12 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f),
                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 30877).toChar(),
                -16777090 - Color.rgb(0, 0, 0),
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val configBlobOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.getCapsMode(text, 0, 0) + 15400,
                (MotionEvent.axisFromString(text) + 21109).toChar(),
                39760 - (KeyEvent.getMaxKeyCode() shr 16),
                configBlobOut
            )
            val configBlob = (configBlobOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                166 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                39140 - Color.blue(0),
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                View.MeasureSpec.getSize(0) + 166,
                Color.blue(0).toChar(),
                Color.red(0) + 39306,
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // Same positional layout as the other eight-field getters.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, keyAuthenticityJson
            )
            // cursor feeds the step. From cursor 77, step is 156 and sequenceState becomes 28.
            val step = cursor + 79
            sequenceState = step % 128
            if ((if (step % 2 != 0) 1 else 0) == 0) {
                return configuration
            }
            throw NullPointerException()
        }

    /**
     * Builds the eight-field configuration with text fetched before any decodeString call, so all
     * eight arguments may depend on it.
     */
    @Deprecated(message = "Will be replaced with getVdcaDevEnvConfig")
    val vbox10EnvConfig: EnvironmentConfiguration
        get() {
            val text = StringDecoder.decodeStringSecure("20292")
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                31 - (ViewConfiguration.getPressedStateDuration() shr 16),
                (2199 - TextUtils.indexOf(text, text, 0)).toChar(),
                13887 - ExpandableListView.getPackedPositionType(0L),
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                23 - SystemClock.uptimeMillis().compareTo(0L),
                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                13918 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 36,
                (44697 - TextUtils.getOffsetAfter(text, 0)).toChar(),
                13940 - View.MeasureSpec.makeMeasureSpec(0, 0),
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                36 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                (KeyEvent.keyCodeFromString(text) + 60605).toChar(),
                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 13975,
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                11 - TextUtils.lastIndexOf(text, '0', 0),
                (TextUtils.getTrimmedLength(text) + 30877).toChar(),
                126 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val configBlobOut = arrayOfNulls<Any>(1)
            decodeString(
                View.resolveSize(0, 0) + 25128,
                Drawable.resolveOpacity(0, 0).toChar(),
                14011 - MotionEvent.axisFromString(text),
                configBlobOut
            )
            val configBlob = (configBlobOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                View.MeasureSpec.makeMeasureSpec(0, 0) + 166,
                KeyEvent.normalizeMetaState(0).toChar(),
                39140 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                166 - TextUtils.getTrimmedLength(text),
                Color.blue(0).toChar(),
                Process.getGidForName(text) + 39307,
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // Same positional layout as the other eight-field getters.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, keyAuthenticityJson
            )
            // sequenceState feeds the step and cursor receives it. From sequenceState 80, step is
            // 95 and cursor becomes 95.
            val step = sequenceState + 15
            cursor = step % 128
            step % 2
            return configuration
        }

    /**
     * Builds the eight-field configuration from decodeString results, using no decodeStringSecure
     * text.
     */
    val vdcaDev4EnvConfig: EnvironmentConfiguration
        get() {
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 29,
                ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar(),
                39663 - TypedValue.complexToFloat(0).compareTo(0.0f),
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                22 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                (53239 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                39641 - KeyEvent.keyCodeFromString(""),
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                36 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                TextUtils.lastIndexOf("", '0') + 39574,
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                36 - View.MeasureSpec.getMode(0),
                (Process.getGidForName("") + 60606).toChar(),
                13976 - TypedValue.complexToFloat(0).compareTo(0.0f),
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                12 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                (30877 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                TextUtils.getOffsetAfter("", 0) + 126,
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val configBlobOut = arrayOfNulls<Any>(1)
            decodeString(
                25128 - TextUtils.getOffsetAfter("", 0),
                Color.green(0).toChar(),
                KeyEvent.getModifierMetaStateMask().toByte() + 14013,
                configBlobOut
            )
            val configBlob = (configBlobOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                166 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1).toChar(),
                39140 - View.combineMeasuredStates(0, 0),
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                View.combineMeasuredStates(0, 0) + 166,
                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                39306 - View.MeasureSpec.getSize(0),
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // Same positional layout as the other eight-field getters.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, keyAuthenticityJson
            )
            // cursor feeds the step. From cursor 77, step is 142 and sequenceState becomes 14.
            val step = cursor + 65
            sequenceState = step % 128
            step % 2
            return configuration
        }

    /**
     * Builds a thirteen-argument configuration: seven strings from decodeString, configBlob
     * straight from decodeStringSecure, then four nulls and a decoded simIdentifier.
     */
    val vdcaDev5SIMEnvConfig: EnvironmentConfiguration
        get() {
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                29 - AudioTrack.getMinVolume().compareTo(0.0f),
                View.resolveSize(0, 0).toChar(),
                ExpandableListView.getPackedPositionChild(0L) + 135977,
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                Color.rgb(0, 0, 0) + 16777224,
                (2601 - (Process.myPid() shr 22)).toChar(),
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 136005,
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                37 - AudioTrack.getMaxVolume().compareTo(0.0f),
                (Process.getGidForName("") + 1).toChar(),
                136012 - TextUtils.indexOf("", '0', 0),
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                PointF.length(0.0f, 0.0f).compareTo(0.0f) + 36,
                (TextUtils.indexOf("", '0', 0, 0) + 13232).toChar(),
                136048 - TextUtils.indexOf("", '0', 0, 0),
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                12 - View.MeasureSpec.makeMeasureSpec(0, 0),
                (30876 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                Color.alpha(0) + 126,
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                166 - (ViewConfiguration.getPressedStateDuration() shr 16),
                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                39140 - TextUtils.indexOf("", ""),
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 166,
                KeyEvent.normalizeMetaState(0).toChar(),
                39306 - View.getDefaultSize(0, 0),
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // simIdentifier is decoded last, after the eight standard values, but is still built
            // before the constructor call that needs it.
            val simIdentifierOut = arrayOfNulls<Any>(1)
            decodeString(
                15 - View.resolveSizeAndState(0, 0, 0),
                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 41813).toChar(),
                Color.rgb(0, 0, 0) + 16913301,
                simIdentifierOut
            )
            val simIdentifier = (simIdentifierOut[0] as String).intern()
            // Unlike most getters, configBlob is not produced by decodeString here;
            // decodeStringSecure supplies it directly.
            val configBlob = StringDecoder.decodeStringSecure("20296")
            // Positions nine to twelve are explicit nulls, which puts simIdentifier in thirteenth
            // position. Adding or removing a null would shift it into a different parameter.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, keyAuthenticityJson, null, null, null, null, simIdentifier
            )
            // sequenceState feeds the step. From sequenceState 80, step is 151 and cursor becomes
            // 23.
            val step = sequenceState + 71
            cursor = step % 128
            step % 2
            return configuration
        }

    /**
     * Builds a thirteen-argument configuration with the same layout as vdcaDev5SIMEnvConfig, from
     * its own decodeString arguments and its own decodeStringSecure key for configBlob.
     */
    val vdcaDev5SIMFlow3EnvConfig: EnvironmentConfiguration
        get() {
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                29 - (ViewConfiguration.getScrollBarSize() shr 8),
                (Process.getElapsedCpuTime().compareTo(0L) - 1).toChar(),
                View.MeasureSpec.makeMeasureSpec(0, 0) + 135976,
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                ViewConfiguration.getScrollFriction().compareTo(0.0f) + 7,
                (2601 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                136005 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                36 - View.combineMeasuredStates(0, 0),
                (11100 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                136100 - View.getDefaultSize(0, 0),
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                37 - SystemClock.uptimeMillis().compareTo(0L),
                (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 52861).toChar(),
                136135 - ImageFormat.getBitsPerPixel(0),
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                12 - View.combineMeasuredStates(0, 0),
                ((ViewConfiguration.getWindowTouchSlop() shr 8) + 30877).toChar(),
                125 - TextUtils.indexOf("", '0'),
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 166,
                (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                39140 - (Process.myTid() shr 22),
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                KeyEvent.getModifierMetaStateMask().toByte() + 167,
                TextUtils.indexOf("", "", 0).toChar(),
                39307 - SystemClock.elapsedRealtime().compareTo(0L),
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            val simIdentifierOut = arrayOfNulls<Any>(1)
            // simIdentifier is decoded from a different table offset than in vdcaDev5SIMEnvConfig,
            // so the two configurations can carry different values.
            decodeString(
                (ViewConfiguration.getTouchSlop() shr 8) + 15,
                (SystemClock.elapsedRealtimeNanos().compareTo(0L) + 41812).toChar(),
                View.MeasureSpec.makeMeasureSpec(0, 0) + 136085,
                simIdentifierOut
            )
            val simIdentifier = (simIdentifierOut[0] as String).intern()
            // configBlob comes directly from decodeStringSecure, as in vdcaDev5SIMEnvConfig.
            val configBlob = StringDecoder.decodeStringSecure("20297")
            // Four nulls put simIdentifier in thirteenth position, matching vdcaDev5SIMEnvConfig.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, keyAuthenticityJson, null, null, null, null, simIdentifier
            )
            // sequenceState feeds the step. From sequenceState 80, step is 91 and cursor becomes
            // 91.
            val step = sequenceState + 11
            cursor = step % 128
            step % 2
            return configuration
        }

    /**
     * Builds an eight-argument configuration in which keyAgreementJson comes from
     * decodeStringSecure rather than decodeString, and keyAuthenticityJson is the empty string.
     */
    val acsSbxEnvConfig: EnvironmentConfiguration
        get() {
            val baseUrlOut = arrayOfNulls<Any>(1)
            // The start offsets in this getter are small compared with other getters, so its
            // strings come from near the front of the loaded table.
            decodeString(
                38 - Color.alpha(0),
                (ExpandableListView.getPackedPositionChild(0L) + 38785).toChar(),
                ExpandableListView.getPackedPositionType(0L),
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 16,
                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 37,
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                37 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 43559).toChar(),
                (ViewConfiguration.getPressedStateDuration() shr 16) + 54,
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.lastIndexOf("", '0') + 37,
                (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                ((Process.getThreadPriority(0) + 20) shr 6) + 90,
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getLongPressTimeout() shr 16) + 12,
                (Process.getGidForName("") + 30878).toChar(),
                126 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val configBlobOut = arrayOfNulls<Any>(1)
            decodeString(
                13749 - TextUtils.indexOf("", ""),
                (1 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar(),
                138 - Color.argb(0, 0, 0, 0),
                configBlobOut
            )
            val configBlob = (configBlobOut[0] as String).intern()
            // keyAgreementJson is the only value here not produced by decodeString.
            val keyAgreementJson = StringDecoder.decodeStringSecure("20287")
            // The empty string fills the eighth, keyAuthenticityJson, position.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, ""
            )
            // sequenceState feeds the step. From sequenceState 80, step is 95 and cursor becomes
            // 95.
            val step = sequenceState + 15
            cursor = step % 128
            if ((if (step % 2 == 0) 41 else 57) == 57) {
                return configuration
            }
            throw NullPointerException()
        }

    /**
     * Builds the eight decoded values with text fetched first, then passes fifteen arguments, the
     * last being VdcaDev4VpnEnvConfigLambda.
     */
    val vdcaDev4VpnEnvConfig: EnvironmentConfiguration
        get() {
            val text = StringDecoder.decodeStringSecure("20295")
            val baseUrlOut = arrayOfNulls<Any>(1)
            decodeString(
                View.resolveSizeAndState(0, 0, 0) + 65,
                TextUtils.indexOf(text, text, 0).toChar(),
                SystemClock.uptimeMillis().compareTo(0L) + 39499,
                baseUrlOut
            )
            val baseUrl = (baseUrlOut[0] as String).intern()
            val appVersionOut = arrayOfNulls<Any>(1)
            decodeString(
                7 - TextUtils.lastIndexOf(text, '0', 0, 0),
                View.getDefaultSize(0, 0).toChar(),
                ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 39566,
                appVersionOut
            )
            val appVersion = (appVersionOut[0] as String).intern()
            val environmentIdOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getTouchSlop() shr 8) + 36,
                (-1 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).toChar(),
                39574 - Process.getElapsedCpuTime().compareTo(0L),
                environmentIdOut
            )
            val environmentId = (environmentIdOut[0] as String).intern()
            val externalAppIdOut = arrayOfNulls<Any>(1)
            decodeString(
                Gravity.getAbsoluteGravity(0, 0) + 36,
                (60605 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 13976,
                externalAppIdOut
            )
            val externalAppId = (externalAppIdOut[0] as String).intern()
            val packageNameOut = arrayOfNulls<Any>(1)
            decodeString(
                11 - MotionEvent.axisFromString(text),
                (View.MeasureSpec.getSize(0) + 30877).toChar(),
                126 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                packageNameOut
            )
            val packageName = (packageNameOut[0] as String).intern()
            val configBlobOut = arrayOfNulls<Any>(1)
            decodeString(
                View.resolveSize(0, 0) + 25128,
                (Process.myTid() shr 22).toChar(),
                14012 - TextUtils.getOffsetBefore(text, 0),
                configBlobOut
            )
            val configBlob = (configBlobOut[0] as String).intern()
            val keyAgreementJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.getTrimmedLength(text) + 166,
                (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                39141 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                keyAgreementJsonOut
            )
            val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
            val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
            decodeString(
                165 - TextUtils.indexOf(text, '0'),
                KeyEvent.getDeadChar(0, 0).toChar(),
                39307 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                keyAuthenticityJsonOut
            )
            val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
            // Six nulls fill positions nine to fourteen, so the lambda lands in fifteenth
            // position. The null count has to stay at six for it to reach that parameter.
            val configuration = EnvironmentConfiguration(
                baseUrl, appVersion, environmentId, externalAppId, packageName, configBlob,
                keyAgreementJson, keyAuthenticityJson, null, null, null, null, null, null, VdcaDev4VpnEnvConfigLambda
            )
            // sequenceState feeds the step. From sequenceState 80, step is 85 and cursor becomes
            // 85.
            val step = sequenceState + 5
            cursor = step % 128
            if ((if (step % 2 == 0) 74 else 58) == 58) {
                return configuration
            }
            throw NullPointerException()
        }

    /**
     * Builds a byte string from a start value and successive differences read from encodedBytes,
     * and writes it as an ISO-8859-1 String into objArr[0]. The first byte is 112 - 4·i; each
     * later byte is the previous value minus the next table byte.
     */
    private fun buildString(i: Int, b: Byte, i2: Int, objArr: Array<Any?>) {
        // The output length depends only on b: b = 0 gives 1 byte and b = -1 gives 4. Both callers
        // in this object pass b = 0.
        val size = 1 - b * 3
        // encodedBytes is declared as an empty array, not null, so the else branch below is the
        // one taken.
        val source = encodedBytes
        // Start value: i = 0 gives 112, and i = 2 gives 104. Only the low 8 bits end up in each
        // byte.
        var value = 112 - i * 4
        // The first table position read is i2·2 + 4, so i2 = 0 starts at index 4 and i2 = 3 starts
        // at index 10.
        var sourceIndex = i2 * 2 + 4
        val bytes = ByteArray(size)
        var index: Int
        // When there is no table, the start value is lowered by size and the read position moves
        // one further.
        if (source == null) {
            sourceIndex++
            value += -size
            index = 0
        } else {
            index = 0
        }
        // Writes the current value, stops once size bytes exist, and otherwise subtracts the next
        // table byte. With size 1 the loop returns after one write, before any table read.
        while (true) {
            val next = index + 1
            // toByte keeps the low 8 bits, so a value of 300 is stored as 44 and -1 as 0xFF.
            bytes[index] = value.toByte()
            if (next == size) {
                // Each byte becomes one char in the range 0..255
                objArr[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            // The table is read only when at least one more byte is still needed, which is why a
            // size of 1 never touches encodedBytes.
            val delta = source!![sourceIndex]
            sourceIndex++
            value += -delta
            index = next
        }
    }

    /**
     * Produces a string of length i from the loaded table and writes it into objArr[0]. For each
     * position it reads decodedChars[j + index], maps the char through one reflected static
     * method, mixes the result with the position, decodeKey and c through a second, and stores the
     * Long. A second loop turns the Longs into chars. A third reflected method, given the shared
     * Counter twice, advances the position in both loops.
     */
    private fun decodeString(i: Int, c: Char, j: Int, objArr: Array<Any?>) {
        // Counter holds the loop position in its count field; the reflected call receives this
        // same object, so the position it changes is the one both loops read.
        val counter = Counter()
        // One Long per output char. An i of 0 gives an empty array and, through the loops below,
        // an empty result; a negative i makes this allocation throw NegativeArraySizeException.
        val longArr = LongArray(i)
        counter.count = 0
        // Nothing in this method increments counter.count directly. Each loop moves on only when
        // the reflected call at the end of a pass changes it.
        while (true) {
            val index = counter.count
            // 34 means another table char remains to be processed, 31 means all i values are
            // filled and the string can be assembled.
            val marker = if (index < i) 34 else 31
            // text is fetched on every pass and feeds only the resolveObject arguments used when a
            // registry entry is still empty.
            val text: String = StringDecoder.decodeStringSecure("20284")
            if (marker != 34) {
                // Second phase: the counter resets to 0 and the same counter mechanism walks the
                // filled Longs.
                val cArr = CharArray(i)
                counter.count = 0
                while (true) {
                    val position = counter.count
                    // 63 means another char is still to be written; otherwise cArr is complete.
                    if ((if (position < i) 63 else 25) != 63) {
                        // For i = 0 this is reached at once with an empty cArr, so the result is
                        // the empty string.
                        val result = String(cArr)
                        // Updates decodeState from decodeCursor; neither counter changes the
                        // string produced.
                        val tick = decodeCursor + 1
                        decodeState = tick % 128
                        tick % 2
                        objArr[0] = result
                        return
                    }
                    val step = decodeCursor + 101
                    decodeState = step % 128
                    step % 2
                    // Keeps the low 16 bits: toInt drops the high 32 bits and toChar the next 16,
                    // so a Long of 0x10041 becomes the char 0x0041.
                    cArr[position] = longArr[position].toInt().toChar()
                    try {
                        val objArr2 = arrayOfNulls<Any>(2)
                        objArr2[1] = counter
                        objArr2[0] = counter
                        // ResourceLoader.registry caches reflected Method objects by integer key,
                        // so each lookup by class and name happens once per key and later calls
                        // reuse it.
                        val registry: MutableMap<Int, Any> = ResourceLoader.registry
                        // The same key is filled at the counter-advance step of the first phase,
                        // so whichever phase runs first stores the Method and the other reuses it.
                        var method: Any? = registry[-2015086892]
                        if (method == null) {
                            val type = ResourceLoader.resolveObject(
                                View.MeasureSpec.getMode(0).toChar(),
                                (ViewConfiguration.getTouchSlop() shr 8) + 47,
                                TextUtils.lastIndexOf(text, '0', 0, 0) + 1601
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            // Both zero arguments make buildString produce a one-character method
                            // name without reading encodedBytes.
                            buildString(zero.toInt(), zero, zero.toInt(), nameOut)
                            // The looked-up method takes two Object parameters, matching the two
                            // counter references passed in objArr2.
                            method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            registry[-2015086892] = method
                        }
                        (method as Method).invoke(null, *objArr2)
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws in
                        // InvocationTargetException; rethrowing the cause lets callers see the
                        // original exception type.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                }
            }
            // Precondition: decodedChars must already be loaded, and j + i must not exceed the
            // 136172 chars that loadTable reads, or this access throws.
            val iRM = decodedChars!![j + index]
            val registry: MutableMap<Int, Any> = ResourceLoader.registry
            val mapped: Long = try {
                // The char is passed as its Int code, boxed into a one-element argument array for
                // the reflected call.
                val objArr2 = arrayOf<Any?>(iRM.code)
                var method: Any? = registry[-199819749]
                if (method == null) {
                    method = (ResourceLoader.resolveObject(
                        (1 - SystemClock.elapsedRealtime().compareTo(0L)).toChar(),
                        Color.green(0) + 47,
                        1977 - ExpandableListView.getPackedPositionGroup(0L)
                    ) as Class<*>).getMethod("", Int::class.java)
                    registry[-199819749] = method
                }
                (method as Method).invoke(null, *objArr2) as Long
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // The position is passed as a Long because the second reflected method declares four
            // parameters, the first three of type long.
            val position = counter.count.toLong()
            // decodeKey is set only by loadTable; before that it holds 0.
            val seed = decodeKey
            val iInvoke: Long = try {
                // Slot order is mapped value, position, decodeKey, then the Int code of c,
                // matching the parameterTypes array built below.
                val objArr3 = arrayOfNulls<Any>(4)
                objArr3[3] = c.code
                objArr3[2] = seed
                objArr3[1] = position
                objArr3[0] = mapped
                var method: Any? = registry[-1469327076]
                if (method == null) {
                    val type = ResourceLoader.resolveObject(
                        (TypedValue.complexToFloat(0).compareTo(0.0f) + 18398).toChar(),
                        TextUtils.getTrimmedLength(text) + 47,
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2210
                    ) as Class<*>
                    val name = StringDecoder.decodeStringSecure("20285")
                    // Parameter types long, long, long, int must match the target method exactly,
                    // since getMethod finds a method only by exact signature.
                    val parameterTypes = arrayOfNulls<Class<*>>(4)
                    val longType = Long::class.java
                    parameterTypes[0] = longType
                    parameterTypes[1] = longType
                    parameterTypes[2] = longType
                    parameterTypes[3] = Int::class.java
                    method = type.getMethod(name, *parameterTypes)
                    registry[-1469327076] = method
                }
                (method as Method).invoke(null, *objArr3) as Long
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // Storing at index, not at the counter value, ties each Long to the table char read in
            // this pass.
            longArr[index] = iInvoke
            // Advances counter.count through the cached method; without this call the outer loop
            // would read the same position again.
            try {
                val objArr4 = arrayOfNulls<Any>(2)
                objArr4[1] = counter
                objArr4[0] = counter
                var method: Any? = registry[-2015086892]
                if (method == null) {
                    val type = ResourceLoader.resolveObject(
                        TextUtils.getCapsMode(text, 0, 0).toChar(),
                        Process.getElapsedCpuTime().compareTo(0L) + 46,
                        1599 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    buildString(zero.toInt(), zero, zero.toInt(), nameOut)
                    method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    registry[-2015086892] = method
                }
                (method as Method).invoke(null, *objArr4)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
    }

    /**
     * Builds a configuration whose baseUrl is a decoded prefix followed by the host, a colon and
     * the port. When host equals a decoded reference host and remoteMockoonTest is true, a second
     * decoded host replaces it. configBlob is always the empty string. Default arguments call
     * defaultMockoonHost and defaultMockoonPort, which also move the shared counters, so omitting
     * an argument changes counter state before the body runs.
     */
    fun getMockoonConfig(
        remoteMockoonTest: Boolean? = false,
        host: String? = defaultMockoonHost(),
        port: String? = defaultMockoonPort()
    ): EnvironmentConfiguration {
        // Starts as the caller's host and changes only in the remote-test branch.
        var resolvedHost = host
        // cursor feeds the step. With sequenceState 80 before the call and both defaults used,
        // defaultMockoonHost leaves sequenceState at 112 and defaultMockoonPort sets cursor to 29,
        // so step is 100, sequenceState becomes 100 and parity is 0.
        val step = cursor + 71
        sequenceState = step % 128
        val parity = step % 2
        val text = StringDecoder.decodeStringSecure("20288")
        // The labelled run block lets return@hostCheck leave only the block, skipping the host
        // swap while the rest of the method still runs.
        run hostCheck@{
            // Both branches decode a reference host and leave the block when host differs from it.
            // Which branch runs depends only on the counter parity.
            if (parity != 0) {
                val defaultHostOut = arrayOfNulls<Any>(1)
                decodeString(
                    22 shr KeyEvent.getModifierMetaStateMask().toByte().toInt(),
                    (39835 - TextUtils.indexOf(text, '\u000c')).toChar(),
                    108122 - PointF.length(1.0f, 0.0f).compareTo(2.0f),
                    defaultHostOut
                )
                // Kotlin == on Strings compares content, so a host built elsewhere with the same
                // text still matches; a null host never matches. The 0 and 1 flag only encodes
                // that comparison.
                if ((if (host == (defaultHostOut[0] as String).intern()) 0 else 1) != 0) {
                    return@hostCheck
                }
            } else {
                val defaultHostOut = arrayOfNulls<Any>(1)
                decodeString(
                    KeyEvent.getModifierMetaStateMask().toByte() + 10,
                    (TextUtils.indexOf(text, '0') + 39835).toChar(),
                    PointF.length(0.0f, 0.0f).compareTo(0.0f) + 108122,
                    defaultHostOut
                )
                // A caller-supplied host such as myhost differs from the reference, so the block
                // ends here and resolvedHost stays myhost.
                if (host != (defaultHostOut[0] as String).intern()) {
                    return@hostCheck
                }
            }
            // Reached only when host equals the reference host. sequenceState feeds the step and
            // cursor receives it.
            val next = sequenceState + 77
            cursor = next % 128
            if (next % 2 == 0) {
                remoteMockoonTest == true
                throw NullPointerException()
            }
            // The default host is swapped for the remote one when the remote test is on
            if (remoteMockoonTest == true) {
                val remoteHostOut = arrayOfNulls<Any>(1)
                decodeString(
                    TextUtils.indexOf(text, '0') + 9,
                    (AudioTrack.getMaxVolume().compareTo(0.0f) + 61667).toChar(),
                    Drawable.resolveOpacity(0, 0) + 108131,
                    remoteHostOut
                )
                // The interned remote host replaces the default; port is kept as passed.
                resolvedHost = (remoteHostOut[0] as String).intern()
                val tick = sequenceState + 83
                cursor = tick % 128
                tick % 2
            }
        }
        // The prefix is decoded on every call and is not affected by host or port.
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(
            8 - ExpandableListView.getPackedPositionGroup(0L),
            (CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 61510).toChar(),
            108140 - SystemClock.elapsedRealtime().compareTo(0L),
            prefixOut
        )
        // With resolvedHost myhost and port 8080, baseUrl is the decoded prefix followed by
        // myhost:8080. String templates and plus render null as the text null, so a null host or
        // port appears as null in the URL.
        val baseUrl = (prefixOut[0] as String).intern() + resolvedHost + ":" + port
        val appVersionOut = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getLongPressTimeout() shr 16) + 16,
            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 25629).toChar(),
            80418 - Color.green(0),
            appVersionOut
        )
        // The remaining values are decoded from fixed arguments and do not depend on host, port or
        // remoteMockoonTest.
        val appVersion = (appVersionOut[0] as String).intern()
        val environmentIdOut = arrayOfNulls<Any>(1)
        decodeString(
            36 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            (1 - Process.getElapsedCpuTime().compareTo(0L)).toChar(),
            94287 - KeyEvent.getDeadChar(0, 0),
            environmentIdOut
        )
        val environmentId = (environmentIdOut[0] as String).intern()
        val externalAppIdOut = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 36,
            (60605 - View.MeasureSpec.getMode(0)).toChar(),
            13976 - ExpandableListView.getPackedPositionGroup(0L),
            externalAppIdOut
        )
        val externalAppId = (externalAppIdOut[0] as String).intern()
        val packageNameOut = arrayOfNulls<Any>(1)
        decodeString(
            12 - TextUtils.getOffsetBefore(text, 0),
            (30876 - TextUtils.lastIndexOf(text, '0')).toChar(),
            126 - (ViewConfiguration.getScrollBarSize() shr 8),
            packageNameOut
        )
        val packageName = (packageNameOut[0] as String).intern()
        val keyAgreementJsonOut = arrayOfNulls<Any>(1)
        decodeString(
            166 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
            TextUtils.getOffsetAfter(text, 0).toChar(),
            (Process.myTid() shr 22) + 39140,
            keyAgreementJsonOut
        )
        val keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
        val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
        decodeString(
            166 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
            TextUtils.getOffsetBefore(text, 0).toChar(),
            39306 - Color.red(0),
            keyAuthenticityJsonOut
        )
        val keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
        // The empty string fills the configBlob position, as in the other mockoon configurations.
        return EnvironmentConfiguration(
            baseUrl, appVersion, environmentId, externalAppId, packageName, "",
            keyAgreementJson, keyAuthenticityJson
        )
    }

    /**
     * Supplies the default host for getMockoonConfig and advances both counters: cursor gets
     * (sequenceState + 9) % 128, then sequenceState gets that plus 23, modulo 128. With
     * sequenceState 80, cursor becomes 89, step becomes 112 and sequenceState 112.
     */
    private fun defaultMockoonHost(): String {
        var step = (sequenceState + 9) % 128
        cursor = step
        step += 23
        sequenceState = step % 128
        val hostOut = arrayOfNulls<Any>(1)
        // An odd step selects the first decodeString call and an even step the second; with step
        // 112 the second one runs.
        if ((if (step % 2 != 0) 83 else 80) != 80) {
            decodeString(
                117 - TextUtils.indexOf("", '\u001b'),
                (39835 % AudioTrack.getMaxVolume().compareTo(2.0f)).toChar(),
                Color.argb(0, 1, 1, 1) * 108122,
                hostOut
            )
        } else {
            decodeString(
                8 - TextUtils.indexOf("", '0'),
                (39835 - AudioTrack.getMaxVolume().compareTo(0.0f)).toChar(),
                Color.argb(0, 0, 0, 0) + 108122,
                hostOut
            )
        }
        // The host is interned, so repeated calls return the same String instance for equal text.
        return (hostOut[0] as String).intern()
    }

    /**
     * Supplies the default port as a decoded string and sets cursor to (sequenceState + 45) % 128.
     * With sequenceState 112, step is 157, cursor becomes 29, and because 157 is odd the second
     * decodeString call runs.
     */
    private fun defaultMockoonPort(): String {
        val step = sequenceState + 45
        cursor = step % 128
        val portOut = arrayOfNulls<Any>(1)
        // An even step runs the first decodeString call, an odd step the second.
        if ((if (step % 2 == 0) 0 else 1) != 1) {
            decodeString(
                4 % TextUtils.indexOf("", "", 1),
                (Process.getGidForName("") + 25723).toChar(),
                108148 ushr SystemClock.elapsedRealtimeNanos().compareTo(1L),
                portOut
            )
        } else {
            decodeString(
                TextUtils.indexOf("", "", 0) + 4,
                (Process.getGidForName("") + 2298).toChar(),
                108148 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                portOut
            )
        }
        // Returned as a String, so getMockoonConfig appends it to the URL unchanged after the
        // colon.
        return (portOut[0] as String).intern()
    }

    /**
     * Fills decodedChars and decodeKey, which every decodeString call reads. It runs once, from
     * init, before any other decoding.
     */
    private fun loadTable() {
        // The resource is resolved relative to the environments class through
        // ResourceStreams.openResource and wrapped in an NIO channel for bulk reads.
        val channel: ReadableByteChannel = Channels.newChannel(
            ResourceStreams.openResource(environments::class.java, "/com/pelvinex/mobileEnablement/service/a-")
        )
        // The table is read as exactly 272344 bytes; anything beyond that in the resource is
        // ignored.
        val buffer = ByteBuffer.allocate(272344)
        // A single channel read may return fewer bytes than requested, so reading repeats until
        // the buffer has no space left.
        while (buffer.hasRemaining()) {
            channel.read(buffer)
        }
        channel.close()
        // Reading moved the position to the end; asCharBuffer views from the current position, so
        // without rewind the char view would be empty.
        buffer.rewind()
        // A freshly allocated ByteBuffer is big-endian, so each pair of bytes becomes one char
        // with the first byte as the high half.
        val charBuffer: CharBuffer = buffer.asCharBuffer()
        // 136172 chars is half of 272344 bytes, so the whole buffer is copied.
        val chars = CharArray(136172)
        charBuffer.get(chars)
        // decodedChars is set only after the array is fully filled.
        decodedChars = chars
        // The key is assigned here and read by decodeString as the third argument of the mixing
        // method.
        decodeKey = -6711026559117372621L
    }

    @JvmField
    val encodedBytes: ByteArray? = byteArrayOf()
    @JvmField
    val encodedBase: Int = 126
    /**
     * Declared before init, so this initializer runs first and loadTable's assignment is not
     * overwritten. Moving the declaration below init would reset the key to 0 after loading.
     */
    private var decodeKey: Long = 0
    /**
     * Stays null until loadTable runs; decodeString dereferences it with !!, so a call before
     * loading throws NullPointerException.
     */
    private var decodedChars: CharArray? = null
    /**
     * decodeState and decodeCursor are changed only inside decodeString; they keep values within
     * 0..127.
     */
    private var decodeState = 0
    private var decodeCursor = 1
    /**
     * Shared with cursor by every getter and helper; each writes the modulo-128 result of the
     * other plus a constant.
     */
    private var sequenceState = 0
    /**
     * Starts at 1, so the init block's update sets sequenceState to 80.
     */
    private var cursor = 1
    /**
     * Assigned once in init. The getters declare locals with the same names, so they never read
     * these fields.
     */
    private val appVersion: String
    private val keyAuthenticityJson: String
    private val keyAgreementJson: String
    private val externalAppId: String
    private val packageName: String

    /**
     * Kotlin runs property initializers and init blocks of an object in textual order, so the
     * field defaults above are already set when this runs. loadTable has to come first because
     * every decodeString call below reads the table and key.
     */
    init {
        loadTable()
        val appVersionOut = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 16,
            (Color.red(0) + 25629).toChar(),
            View.getDefaultSize(0, 0) + 80418,
            appVersionOut
        )
        appVersion = (appVersionOut[0] as String).intern()
        // text feeds the argument calculations for the next four decodeString calls.
        val text = StringDecoder.decodeStringSecure("20283")
        val keyAuthenticityJsonOut = arrayOfNulls<Any>(1)
        decodeString(
            166 - Gravity.getAbsoluteGravity(0, 0),
            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
            39306 - KeyEvent.keyCodeFromString(text),
            keyAuthenticityJsonOut
        )
        keyAuthenticityJson = (keyAuthenticityJsonOut[0] as String).intern()
        val keyAgreementJsonOut = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 166,
            TextUtils.getOffsetAfter(text, 0).toChar(),
            (ViewConfiguration.getPressedStateDuration() shr 16) + 39140,
            keyAgreementJsonOut
        )
        keyAgreementJson = (keyAgreementJsonOut[0] as String).intern()
        val externalAppIdOut = arrayOfNulls<Any>(1)
        decodeString(
            37 - SystemClock.uptimeMillis().compareTo(0L),
            (60605 - TextUtils.indexOf(text, text, 0, 0)).toChar(),
            TextUtils.indexOf(text, text, 0) + 13976,
            externalAppIdOut
        )
        externalAppId = (externalAppIdOut[0] as String).intern()
        val packageNameOut = arrayOfNulls<Any>(1)
        decodeString(
            12 - Color.blue(0),
            (30877 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
            126 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f),
            packageNameOut
        )
        packageName = (packageNameOut[0] as String).intern()
        // Runs last in init: from cursor 1, step is 80 and sequenceState becomes 80, the starting
        // point for the first getter call.
        val step = cursor + 79
        sequenceState = step % 128
        step % 2
    }
}
