/*
 * Routes uncaught exceptions from the process default handler to a stack of handlers registered by
 * name. register checks the name against the current correlation id, pushes the handler and, the
 * first time, installs this object through DefaultExceptionHandler, saving the handler it
 * replaced. unregister removes a handler and restores the saved one once the stack is empty. On an
 * exception, the throwable runs through the processors in list order, only the top handler gets
 * the result, and the saved handler is called afterwards under rules that depend on the thread.
 * Log texts are built at runtime by decodeString through reflectively loaded methods cached in
 * ResourceLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.displayCard.dispatch

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Looper
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.displayCard.crypto.CharPair
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileEnablement.displayCard.stacktrace.KeywordFrameFilter
import com.pelvinex.mobileEnablement.displayCard.stacktrace.PackageFrameRenamer
import com.pelvinex.mobileEnablement.displayCard.stacktrace.RepeatedFrameCollapser
import com.pelvinex.mobileEnablement.displayCard.stacktrace.StackTraceTrimmer
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.module.inAppCore.ApplicationContextProvider
import com.pelvinex.mobileFoundation.dataProvider.Logger

import app.crash.DefaultExceptionHandler
import app.strings.StringDecoder

import java.lang.reflect.Method
import java.util.Stack

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** An exception manager for all uncaught exceptions.
 */
internal object UncaughtExceptionManager : Thread.UncaughtExceptionHandler {

    /**
     * Seeds seedA and seedC and every entry read from cipherBytes or shortTable are xored with
     * this key before use; after toInt only the low 32 bits take effect.
     */
    private const val XOR_KEY = 0x65aa2bd6a3acb876L

    /**
     * Registered handlers, the most recently registered on top.
     */
    private val handlerStack = Stack<Thread.UncaughtExceptionHandler>()


    /**
     * Handlers by name.
     */
    private val handlersByName = mutableMapOf<String, Thread.UncaughtExceptionHandler>()

    /**
     * Default handler that was installed before this manager replaced it.
     */
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * Each processor gets the output of the one before it, so the order of this list is the order
     * of transformation; the list is built once, with the application context available when the
     * object is first used.
     */
    private val processors = listOf(
        KeywordFrameFilter(),
        PackageFrameRenamer(ApplicationContextProvider.context),
        RepeatedFrameCollapser(10),
        StackTraceTrimmer(1024)
    )

    /**
     * Used only to run the delayed forwarding for main-thread crashes; nothing cancels it.
     */
    private val scope = CoroutineScope(ThreadPoolDispatcher())

    /**
     * Process throwable through all processors.
     *
     * @param throwable [Throwable]
     * @return the processed [Throwable], or null once a processor drops it
     */
    private fun processThrowable(throwable: Throwable): Throwable? {
        var result: Throwable? = throwable

        // Any failure in logging or in a processor is printed and swallowed, so the caller gets
        // the last successfully transformed throwable instead of null.
        try {
            Logger.log(
                decodeString(
                    (KeyEvent.getDeadChar(0, 0) + 6).toShort(),
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1181630742,
                    331860170 - ExpandableListView.getPackedPositionChild(0L),
                    (ViewConfiguration.getLongPressTimeout() shr 16) - 95,
                    View.combineMeasuredStates(0, 0).toByte()
                ).intern()
            )
            for (processor in processors) {
                // result is only ever reassigned to non-null values inside this loop, so the
                // non-null assertion holds.
                val tempResult = processor.transform(result!!)
                // A processor returning null ends the chain at once; the null return means
                // dispatchToHandler sends nothing to the top handler.
                result = tempResult ?: return null
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Handle Uncaught Exceptions.
     *
     * @param thread [Thread]
     * @param throwable [Throwable]
     */
    @Synchronized
    private fun handleUncaught(thread: Thread, throwable: Throwable) {
        // With no registered handler the exception is logged and handed straight to the saved
        // default handler, or dropped if none was saved.
        if (handlerStack.isEmpty()) {
            val scale = TypedValue.complexToFloat(0)
            Logger.log(
                decodeString(
                    (33 - KeyEvent.keyCodeFromString("")).toShort(),
                    TextUtils.indexOf(StringDecoder.decode("18629"), '0', 0) + 1181630743,
                    331860160 - Color.red(0),
                    (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) - 95,
                    (-1 - ImageFormat.getBitsPerPixel(0)).toByte()
                ).intern()
            )
            previousHandler ?: return
            previousHandler!!.uncaughtException(thread, throwable)
            return
        }

        // Only the most recently registered handler is called; handlers below it receive nothing.
        val top = handlerStack.peek()
        val onMainThread = thread == Looper.getMainLooper().thread
        // the previous handler is captured now, not when forwarding runs
        val fallback = previousHandler
        val forward = {
            Logger.log("UEH exception on " + thread + StringDecoder.decode("18522") + fallback)
            fallback?.uncaughtException(thread, throwable)
        }
        // On the main thread the saved handler is always called, even when the top handler already
        // ran, but only after a 1000 ms delay on the scope's dispatcher; the coroutine runs
        // outside this synchronized method.
        if (onMainThread) {
            val newException = processThrowable(throwable)
            dispatchToHandler(newException, top, thread)
            scope.launch {
                delay(1000)
                forward()
            }
        } else {
            // Off the main thread the saved handler is called only when the processors dropped the
            // throwable; otherwise the top handler is its only recipient.
            val newException = processThrowable(throwable)
            dispatchToHandler(newException, top, thread)
            if (newException == null) {
                forward()
            }
        }
    }

    private fun dispatchToHandler(
        newException: Throwable?,
        top: Thread.UncaughtExceptionHandler,
        thread: Thread
    ) {
        // A null throwable means a processor dropped it, so no handler is called here.
        if (newException != null) {
            try {
                val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                Logger.log(
                    decodeString(
                        (6 - (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1)).toShort(),
                        1181630742 - Color.green(0),
                        331860181 - Gravity.getAbsoluteGravity(0, 0),
                        TextUtils.indexOf("", '0', 0) - 94,
                        (-1 - (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1)).toByte()
                    ).intern()
                )
                // An exception thrown by the top handler is printed and not rethrown, so
                // handleUncaught continues to its forwarding step.
                top.uncaughtException(thread, newException)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Entry point called by the runtime once this object is installed as the default handler.
     */
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        handleUncaught(thread, throwable)
    }

    /**
     * Unregister the handler with the given name.
     *
     * @param name the name of the handler.
     */
    fun unregister(name: String) {
        // An unknown name is a no-op.
        if (!handlersByName.containsKey(name)) return
        val handler = handlersByName[name]
        // Stack.remove takes out the first matching entry only, so a handler pushed under two
        // names stays once.
        if (handler != null) handlerStack.remove(handler)
        handlersByName.remove(name)
        Logger.log("UEH unset " + handlerStack.size)
        // While any handler remains, this manager stays installed.
        if (handlerStack.size > 0) return

        // no handler left: restore the previous default handler
        val handler1: Thread.UncaughtExceptionHandler? = DefaultExceptionHandler.getPreviousExceptionHandler()
        // The saved handler is restored only if this manager is still the installed one; if
        // something else replaced it, previousHandler is kept.
        if (handler1 == this) {
            Logger.log(
                StringDecoder.decode("18633") + previousHandler
            )
            DefaultExceptionHandler.setOriginalExceptionHandler(previousHandler)
            previousHandler = null
        }
    }

    /**
     * Register the handler with the given name.
     *
     * @param handler the handler
     * @param name the name of the handler, in the format <name>-<correlationId>
     */
    fun register(handler: Thread.UncaughtExceptionHandler, name: String) {
        // Splitting on every hyphen means a name part that itself contains a hyphen gives more
        // than two parts and is silently rejected: "card-42" passes the format check, "my-card-42"
        // does not.
        val strings: List<String> = name.split("-")
        // format is different
        if (strings.size != 2) return
        // empty name
        if (strings[0].isEmpty()) return
        // only accept names carrying the current correlation id
        if (strings[1] != VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.getCorrelationId()) return
        // A second registration under the same name is logged and ignored, keeping the first
        // handler.
        if (handlersByName.containsKey(name)) {
            // duplicate using same name
            Logger.log(StringDecoder.decode("18634") + name + " before, please check your unregister")
            return
        }
        handlersByName[name] = handler
        // The new handler goes on top and becomes the one that receives exceptions.
        this.handlerStack.push(handler)
        Logger.log(StringDecoder.decode("18635") + this.handlerStack.size)
        val exceptionHandler = DefaultExceptionHandler.getPreviousExceptionHandler()
        // On later registrations the default is already this manager, so previousHandler is kept
        // instead of being overwritten with this object, which would make forwarding call back
        // into itself.
        if (exceptionHandler == this) return
        previousHandler = exceptionHandler
        Logger.log("UEH replace $exceptionHandler")
        DefaultExceptionHandler.setOriginalExceptionHandler(this)
    }

    /**
     * The byte arrays and seeds below feed buildKeyString and decodeString.
     */
    private var keyBytes: ByteArray? = null
    private var cipherBytes: ByteArray? = null
    private val shortTable: ShortArray? = null

    private var seedA = 0
    private var seedB = 0
    private var seedC = 0

    /**
     * Runs after the field initializers above it in textual order, so the values set here are not
     * overwritten by them.
     */
    init {
        initKeyBytes()
        initKeys()
    }

    private fun initKeys() {
        seedA = -1548961752
        seedC = 1335136054
        seedB = 440207177
        cipherBytes = byteArrayOf()
    }

    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
    }

    /**
     * Runs a reflective call and rethrows the cause of a failed invocation.
     */
    private inline fun <T> unwrapInvocation(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions from the target in InvocationTargetException, so
            // rethrowing the cause surfaces the original exception to the caller.
            throw e.cause ?: e
        }

    /**
     * Builds the name of a reflectively looked up method from [keyBytes].
     */
    private fun buildKeyString(
        seed: Int,
        sizeKey: Byte,
        offset: Int,
    ): String {
        // Starts at value seed * 7 + 109, and each further character adds the next byte of
        // keyBytes, read from index offset * 4 + 4.
        var position = offset * 4 + 4
        // sizeKey 0 gives a length of 1; each step below zero adds two characters, so -1 gives 3.
        val size = 1 - sizeKey * 2
        val source = keyBytes
        var value = seed * 7 + 109
        val result = ByteArray(size)
        val last = size - 1
        var index = 0
        if (source == null) {
            value += position
            position++
        }
        while (true) {
            result[index] = value.toByte()
            // With seed 0, sizeKey 0 and offset 0, size is 1, last is 0 and value is 109, so the
            // string is returned on the first pass with one character of code 109 and keyBytes is
            // never read.
            if (index == last) {
                // Masking with 0xFF maps negative bytes to character codes 128 to 255 instead of
                // sign-extending them.
                return String(CharArray(size) { (result[it].toInt() and 0xFF).toChar() })
            }
            index++
            val step = source!![position]
            position++
            value += step
        }
    }

    /**
     * Decode string.
     *
     * @param offset added to every encoded character
     * @param seed passed to the first-character lookup
     * @param start start position in the encoded table
     * @param lengthKey key the string length is derived from
     * @param mask xor mask for every character
     */
    private fun decodeString(offset: Short, seed: Int, start: Int, lengthKey: Int, mask: Byte): String {
        // state is shared with the reflectively called method, which writes the first character
        // into it and leaves index pointing at the next table entry to read.
        val state = CharPair()
        val builder = StringBuilder()
        // The length comes from a reflective call with lengthKey and seedA; the Method is cached
        // under a fixed key, so the class is loaded only on the first call.
        var length: Int = unwrapInvocation {
            var method = ResourceLoader.methodCache[2026726859]
            if (method == null) {
                val loaded = ResourceLoader.loadClass(
                    (8145 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 53,
                    342 - View.getDefaultSize(0, 0)
                ) as Class<*>
                method = loaded.getMethod(
                    buildKeyString(0, 0, 0),
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                ResourceLoader.methodCache[2026726859] = method
            }
            (method as Method).invoke(null, lengthKey, seedA) as Int
        }
        // -1 is the sentinel for reading the length from the table at position start instead of
        // using the returned value.
        val special = length == -1
        val checkText = StringDecoder.decode("18631")
        if (special) {
            var bytes = cipherBytes
            if (bytes != null) {
                // Each byte is mapped through another cached reflective method; only the local
                // copy changes, and cipherBytes stays as it was.
                val mapped = ByteArray(bytes.size)
                for (index in bytes.indices) {
                    val value = bytes[index]
                    mapped[index] = unwrapInvocation {
                        var method = ResourceLoader.methodCache[1488790243]
                        if (method == null) {
                            val uptime = SystemClock.elapsedRealtime()
                            method = (ResourceLoader.loadClass(
                                ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 1).toChar(),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 46,
                                View.getDefaultSize(0, 0) + 2164
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            ResourceLoader.methodCache[1488790243] = method
                        }
                        (method as Method).invoke(null, value.toInt()) as Byte
                    }
                }
                bytes = mapped
            }
            // A null byte table selects the shortTable path.
            length = if (bytes != null) {
                val position: Int = unwrapInvocation {
                    var method = ResourceLoader.methodCache[2026726859]
                    if (method == null) {
                        val loaded = ResourceLoader.loadClass(
                            (AndroidCharacter.getMirror('0').code + 8098).toChar(),
                            (KeyEvent.getMaxKeyCode() shr 16) + 53,
                            ExpandableListView.getPackedPositionChild(0L) + 343
                        ) as Class<*>
                        method = loaded.getMethod(
                            buildKeyString(0, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ResourceLoader.methodCache[2026726859] = method
                    }
                    (method as Method).invoke(null, start, seedC) as Int
                }
                // The table byte and seedA are both xored with the key and added, then truncated
                // to a byte, so the length falls in -128 to 127.
                val shifted = (cipherBytes!![position].toLong() xor XOR_KEY).toInt().toByte() +
                    (seedA.toLong() xor XOR_KEY).toInt()
                shifted.toByte().toInt()
            } else {
                ((shortTable!![start + (seedC.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt().toShort() +
                    (seedA.toLong() xor XOR_KEY).toInt()).toShort().toInt()
            }
        }
        // A length of zero or less returns an empty string.
        if (length > 0) {
            // Characters are read backwards from this index; the sentinel path adds 1.
            state.index = start + length - 2 + (seedC.toLong() xor XOR_KEY).toInt() + if (special) 1 else 0
            val result = unwrapInvocation {
                var method = ResourceLoader.methodCache[773915021]
                if (method == null) {
                    val loaded = ResourceLoader.loadClass(
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                        TextUtils.indexOf(checkText, '0', 0, 0) + 48,
                        1507 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    ) as Class<*>
                    method = loaded.getMethod(
                        buildKeyString(1, 0, 0),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    ResourceLoader.methodCache[773915021] = method
                }
                (method as Method).invoke(null, state, seed, seedB, builder)
            }
            (result as StringBuilder).append(state.current)
            state.previous = state.current
            val rawBytes = cipherBytes
            val decoded = if (rawBytes != null) {
                ByteArray(rawBytes.size) { (rawBytes[it].toLong() xor XOR_KEY).toInt().toByte() }
            } else {
                null
            }
            // The decoded array only serves as a flag; characters are still read from cipherBytes.
            val fromBytes = decoded != null
            state.count = 1
            // The loop runs length - 1 times, so the result has exactly length characters.
            while (state.count < length) {
                if (fromBytes) {
                    val value = (cipherBytes!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                    // Each character is the previous code plus ((entry + offset) truncated, xored
                    // with mask); with previous code 100, entry + offset = 5 and mask 0, the next
                    // code is 105. A negative mask is sign-extended by toInt, so it also flips the
                    // high bits.
                    state.current = (state.previous.code + ((value + offset).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val value = (shortTable!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                    state.current = (state.previous.code + ((value + offset).toShort().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        return builder.toString()
    }
}
