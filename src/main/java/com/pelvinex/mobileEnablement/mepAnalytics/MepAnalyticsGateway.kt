/*
 * Sets up the analytics engine and hands out analytics instances that share process-wide user
 * properties. init builds a configuration bundle from the HTTP and analytics settings, pairs a
 * crashlytics and an analytics storage with their mappers, and passes these with a secure storage
 * and an app descriptor to MepAnalyticsEngine. The descriptor comes from createAppInfo, which
 * reads package info, label, version and installer, resolving several class, method and field
 * names at runtime through decodeString and decodeName. Properties set with setUserProperty are
 * copied only into instances created afterwards by createInstance.
 */
package com.pelvinex.mobileEnablement.mepAnalytics

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.displayCard.crypto.CharPermuter
import com.pelvinex.mobileEnablement.displayCard.loader.reflect
import com.pelvinex.mobileEnablement.displayCard.analytics.AnalyticsConfigurations
import com.pelvinex.mobileEnablement.displayCard.analytics.DisplayCardDescriptor
import com.pelvinex.mobileEnablement.displayCard.analytics3.AnalyticsDispatcher
import com.pelvinex.mobileEnablement.displayCard.settings.SecureStorageFactory
import com.pelvinex.mobileEnablement.mepAnalytics.engines.MepAnalyticsDataMapper
import com.pelvinex.mobileEnablement.mepAnalytics.engines.MepAnalyticsEngine
import com.pelvinex.mobileEnablement.mepAnalytics.engines.ParamEncoder
import com.pelvinex.mobileEnablement.mepAnalytics.environment.EnvironmentConfigs
import com.pelvinex.mobileEnablement.mepAnalytics.storages.CrashlyticsDatabaseStorage
import com.pelvinex.mobileEnablement.mepAnalytics.storages.DatabaseAnalyticsStorage
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

import app.strings.StringUtil2

import java.lang.reflect.Method

/**
 * Process-wide singleton whose mutable fields are shared by every caller without any
 * synchronization.
 */
object MepAnalyticsGateway {
    /**
     * Byte table read by decodeName; each entry is subtracted from the running value to give the
     * next output byte.
     */
    @JvmField
    var keyBytes: ByteArray? = byteArrayOf()

    @JvmField
    var magicNumber: Int = 124

    /**
     * Feeds both the permutation seed (after an XOR) and the third argument of the per-character
     * method in decodeString.
     */
    private var cipherSeed: Long = 7715112605831639288L

    /**
     * Snapshot source for createInstance; changing it later does not reach instances already
     * created.
     */
    internal var globalUserProperties: MutableMap<String, Any> = mutableMapOf()

    // Decodes a protected string; the per-character routine is loaded reflectively and cached.
    private fun decodeString(text: String?, key: Int, out: Array<Any?>) {
        val chars = text?.toCharArray()
        val state = CharPermuter()
        // Works on a permuted copy of the input; its first four characters act only as a rolling
        // key and are dropped from the result.
        val decoded = CharPermuter.permute(cipherSeed xor 0x6b51156d169905f2L, chars, key)
        state.position = 4
        while (state.position < decoded.size) {
            val position = state.position
            val offset = position - 4
            state.offset = offset
            // Mixes the current character with one of the four key characters chosen by position %
            // 4, e.g. position 6 uses index 2.
            val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
            val cache: MutableMap<Int, Any>
            var charMethod: Any?
            try {
                // Both resolved methods live in the shared reflect.cache under fixed keys, so
                // class loading and method lookup run once per process.
                cache = reflect.cache
                charMethod = cache[-1509144643]
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val lookupKey = StringUtil2.lookup("")
            try {
                // On a cache miss the holder class is loaded from arguments built by adding
                // literals to platform calls with constant inputs.
                if (charMethod == null) {
                    val holder = reflect.loadClass(
                        (ImageFormat.getBitsPerPixel(0) + 35544).toChar(),
                        Color.alpha(0) + 47,
                        TextUtils.indexOf(lookupKey, '0') + 947
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    // With lengthByte 0 decodeName yields a one-character method name.
                    decodeName(1, 0, 0, nameOut)
                    charMethod = holder.getMethod(
                        nameOut[0] as String,
                        java.lang.Long.TYPE,
                        java.lang.Long.TYPE,
                        java.lang.Long.TYPE
                    )
                    cache[-1509144643] = charMethod
                }
                // Replaces the current character in place; the cast requires the resolved method
                // to return a char.
                decoded[position] = (charMethod as Method).invoke(null, mixed, offset.toLong(), cipherSeed) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            try {
                // The loop never changes state.position itself, so it ends only because this
                // cached method, given the state object twice, moves it on.
                var advanceMethod = cache[2055012183]
                if (advanceMethod == null) {
                    val holderKey = (TextUtils.getOffsetBefore(lookupKey, 0) + 20159).toChar()
                    val holderSize = 46 - Color.alpha(0)
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val holder = reflect.loadClass(
                        holderKey,
                        holderSize,
                        zoomControlsTimeout.compareTo(0L) + 1460
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, nameOut)
                    advanceMethod = holder.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[2055012183] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Skips the four key characters, so the result is four characters shorter than the
        // permuted array.
        out[0] = String(decoded, 4, decoded.size - 4)
    }

    // Builds a member name from the packed name table.
    private fun decodeName(seed: Int, offsetByte: Byte, lengthByte: Byte, out: Array<Any?>) {
        // With offsetByte 0 reading starts at index 4 of keyBytes.
        var index = 4 - offsetByte * 4
        val source = keyBytes
        var value = 120 - seed * 3
        // With lengthByte 0 the length is 1, so the loop writes the single byte 120 - seed * 3 and
        // returns before reading keyBytes.
        val length = 1 - lengthByte * 4
        val result = ByteArray(length)
        var position = 0
        // A null table shifts the start value and index; with length 1 the table is still never
        // read.
        if (source == null) {
            value = -index + length
            index++
        }
        while (true) {
            val next = position + 1
            result[position] = value.toByte()
            if (next == length) {
                // ISO-8859-1 maps each byte straight to one character.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val current = source!![index]
            index++
            position = next
            // Each following byte is the previous value minus the next table byte, truncated to a
            // byte when stored.
            value = -current + value
        }
    }

    private fun createRuntimeContext(httpConfiguration: HttpConfiguration,
                                     mepAnalyticsConfiguration: MepAnalyticsConfiguration
    ): AnalyticsConfigurations {
        // The environment setting picks the environment configuration; the result bundles it with
        // the unchanged HTTP and analytics settings.
        val configuration =
            EnvironmentConfigs.getConfiguration(mepAnalyticsConfiguration.environment)

        return AnalyticsConfigurations(
            environmentConfiguration = configuration,
            httpConfiguration = httpConfiguration,
            analyticsConfiguration = mepAnalyticsConfiguration
        )
    }

    private fun createAppInfo(context: Context): DisplayCardDescriptor {
        // Reused as the encoded class name for every later field lookup on packageInfo.
        val infoClassName = StringUtil2.lookup("")
        val applicationInfo = context.applicationInfo
        var packageInfo: Any? = null
        // A missing package, including a NameNotFoundException rethrown as the cause of the
        // reflective call, leaves packageInfo null, which later makes pkgName empty and pkgVersion
        // null; other exceptions propagate.
        try {
            // API 33 and above use the PackageInfoFlags overload; older levels call a
            // runtime-resolved method taking a String and an int, with flags 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0L)
                )
            } else {
                val packageManager = context.packageManager
                val packageName = context.packageName
                try {
                    val managerClassName = arrayOfNulls<Any>(1)
                    decodeString(
                        StringUtil2.lookup(""),
                        KeyEvent.getModifierMetaStateMask().toByte() + 1,
                        managerClassName
                    )
                    val managerClass = Class.forName((managerClassName[0] as String).intern())
                    // The sign of the converted value selects key 1, 0 or -1.
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val methodName = arrayOfNulls<Any>(1)
                    decodeString(
                        "",
                        if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1,
                        methodName
                    )
                    packageInfo = managerClass.getMethod(
                        (methodName[0] as String).intern(),
                        String::class.java,
                        Int::class.javaPrimitiveType
                    ).invoke(packageManager, packageName, 0)
                } catch (e: Throwable) {
                    // Reflection wraps the real failure, so its cause is rethrown
                    throw e.cause ?: e
                }
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        }

        var installerPkg: String? = null
        // A NameNotFoundException here leaves installerPkg null, which becomes an empty
        // installerId.
        try {
            // API 30 and above query getInstallSourceInfo; older levels use
            // getInstallerPackageName; both take a package name read from a runtime-resolved field
            // of packageInfo.
            installerPkg = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val packageManager = context.packageManager
                val sourcePackage: String? = if (packageInfo != null) {
                    val complexValue = TypedValue.complexToFloat(0)
                    val classOut = arrayOfNulls<Any>(1)
                    decodeString(
                        infoClassName,
                        if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1,
                        classOut
                    )
                    val infoClass = Class.forName((classOut[0] as String).intern())
                    val fieldKey = 48 - AndroidCharacter.getMirror('0').code
                    val fieldOut = arrayOfNulls<Any>(1)
                    decodeString("", fieldKey, fieldOut)
                    infoClass.getField((fieldOut[0] as String).intern()).get(packageInfo) as String?
                } else {
                    null
                }
                // Without package info the installer is asked about an empty package name.
                packageManager.getInstallSourceInfo(sourcePackage ?: "").installingPackageName
            } else {
                val packageManager = context.packageManager
                val sourcePackage: String? = if (packageInfo != null) {
                    val classKey = ViewConfiguration.getTapTimeout() shr 16
                    val classOut = arrayOfNulls<Any>(1)
                    decodeString(infoClassName, classKey, classOut)
                    val infoClass = Class.forName((classOut[0] as String).intern())
                    val fieldKey = View.combineMeasuredStates(0, 0)
                    val fieldOut = arrayOfNulls<Any>(1)
                    decodeString("", fieldKey, fieldOut)
                    infoClass.getField((fieldOut[0] as String).intern()).get(packageInfo) as String?
                } else {
                    null
                }
                packageManager.getInstallerPackageName(sourcePackage ?: "")
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }

        val labelRes = applicationInfo.labelRes
        // Uses the non-localized label when no label resource is set, otherwise the resolved
        // string.
        val pkgAlias = if (labelRes == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(
            labelRes
        )
        val pkgName = if (packageInfo == null) "" else {
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            // Time since boot is positive, so compareTo returns 1 and the key is 0.
            val classKey = 1 - elapsedRealtimeNanos.compareTo(0L)
            val classOut = arrayOfNulls<Any>(1)
            decodeString(infoClassName, classKey, classOut)
            val infoClass = Class.forName((classOut[0] as String).intern())
            val fieldKey = ViewConfiguration.getScrollBarSize() shr 8
            val fieldOut = arrayOfNulls<Any>(1)
            decodeString(StringUtil2.lookup(""), fieldKey, fieldOut)
            // A null field value falls back to an empty name.
            infoClass.getField((fieldOut[0] as String).intern()).get(packageInfo) as String? ?: ""
        }
        val pkgVersion: String? =
            if (packageInfo == null) null else {
                val classKey = ExpandableListView.getPackedPositionGroup(0L)
                val classOut = arrayOfNulls<Any>(1)
                decodeString(infoClassName, classKey, classOut)
                val infoClass = Class.forName((classOut[0] as String).intern())
                val fieldKey = Drawable.resolveOpacity(0, 0)
                val fieldOut = arrayOfNulls<Any>(1)
                decodeString("", fieldKey, fieldOut)
                infoClass.getField((fieldOut[0] as String).intern()).get(packageInfo) as String?
            }
        // Collapses both null and empty installer names to an empty string.
        val installerId = when {
            installerPkg.isNullOrEmpty() -> ""
            else -> installerPkg
        }

        return DisplayCardDescriptor(pkgAlias, pkgName, pkgVersion, installerId)
    }

    suspend fun init(
        context: Context,
        httpConfiguration: HttpConfiguration,
        mepAnalyticsConfiguration: MepAnalyticsConfiguration
    ) {
        // Secure storage and the app descriptor use the application context, while both event
        // storages receive the context passed in.
        val applicationContext = context.applicationContext
        val runtimeContext =
            createRuntimeContext(httpConfiguration, mepAnalyticsConfiguration)
        // linkedMapOf keeps crashlytics before analytics in iteration order; each event type pairs
        // its mapper or encoder with its database storage.
        MepAnalyticsEngine.init(
            storages = linkedMapOf(
                EventType.CRASHLYTICS to Pair(
                    ParamEncoder(),
                    CrashlyticsDatabaseStorage(context, mepAnalyticsConfiguration)
                ),

                EventType.ANALYTICS to Pair(
                    MepAnalyticsDataMapper(),
                    DatabaseAnalyticsStorage(
                        context,
                        mepAnalyticsConfiguration
                    )
                )
            ),
            runtimeContext,
            SecureStorageFactory.createStorage(applicationContext),
            createAppInfo(applicationContext)
        )
    }

    /**
     * Only forwards the flag to the engine's debug mode.
     */
    fun onForeground(enable: Boolean) = MepAnalyticsEngine.updateDebugMode(enable)

    fun setUserProperty(key: String, value: Any) {
        // A repeated key overwrites the earlier value.
        globalUserProperties.put(key, value)
    }

    /**
     * The correlation id is passed as appName, and current global properties are copied once at
     * creation.
     */
    fun createInstance(correlationId: String? = null): IMepAnalytics =
        AnalyticsDispatcher(appName = correlationId).also { instance ->
            globalUserProperties.forEach { (key, value) -> instance.setUserProperty(key, value) }
        }

}
