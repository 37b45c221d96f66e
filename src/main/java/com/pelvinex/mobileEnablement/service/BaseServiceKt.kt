/*
 * Joins string parts into an Endpoint after dropping null or empty parts and replacing the first
 * match of each of two regular expressions in every remaining part. The patterns, the replacement
 * and the separator are produced at runtime by decode. decode walks its input one character at a
 * time through a Span whose index is moved on by a reflectively invoked static method.
 * invokeCached resolves each such method once through ResourceLoader and keeps it in the shared
 * methodCache under an integer id.
 */
package com.pelvinex.mobileEnablement.service

import app.strings.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto.Span
import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import java.lang.reflect.Method

/**
 * Combined with DECODE_MASK by xor into one constant, which is applied to every value the first
 * reflective call returns.
 */
private const val DECODE_KEY = 7868005355143406791L
private val DECODE_MASK = 0xffd99870f685bac4uL.toLong()

/**
 * Builds an endpoint from the given parts, skipping null or empty ones.
 */
public fun buildEndpoint(vararg endpoint: String?): Endpoint {
    val replacement = StringDecoder.decodeStringSecure("20989")
    val firstPattern = Regex(decode("", 10457))
    val secondPattern = Regex(decode(StringDecoder.decodeStringSecure("20990"), 11597))
    // Null and empty parts are removed before cleaning, so they add no segment to the joined
    // string; if every part is null or empty the Endpoint gets an empty string.
    val nonEmptyValues = endpoint.filterNot { it.isNullOrEmpty() }
    // Each part gets at most one replacement per pattern, first pattern first; the ?.let chain
    // only satisfies the nullable type, since nulls were already filtered out.
    val cleanedValues = nonEmptyValues.map { value ->
        value?.let { firstPattern.replaceFirst(it, replacement) }
            ?.let { secondPattern.replaceFirst(it, replacement) }
    }
    return Endpoint(cleanedValues.joinToString(decode("", 49727)))
}

/**
 * Decodes an obfuscated string with the reflective helpers of [ResourceLoader].
 */
private fun decode(encoded: String, seed: Int): String {
    val chars = encoded.toCharArray()
    val state = Span()
    state.key = seed
    // Holds one long per input character, so that every value is computed in the first pass before
    // any is narrowed to a char in the second.
    val decoded = LongArray(chars.size)
    state.index = 0
    val advanceName = StringDecoder.decodeStringSecure("20991")
    // The loop ends only because the reflective advance call changes state.index; if that call did
    // not move the index, the loop would not terminate.
    while (state.index < chars.size) {
        val index = state.index
        val value = invokeCached(
            -157907169, 40018.toChar(), 47, 2304, "",
            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java),
            chars[index].code, state, state
        ) as Long
        decoded[index] = value xor (DECODE_KEY xor DECODE_MASK)
        // Moves the state on to the next character.
        invokeCached(
            -1193313705, 9456.toChar(), 47, 94, advanceName,
            arrayOf<Class<*>>(Any::class.java, Any::class.java),
            state, state
        )
    }
    val result = CharArray(chars.size)
    state.index = 0
    while (state.index < chars.size) {
        val index = state.index
        // toInt().toChar() keeps only the low 16 bits of each long.
        result[index] = decoded[index].toInt().toChar()
        invokeCached(
            -1193313705, 9456.toChar(), 47, 94, advanceName,
            arrayOf<Class<*>>(Any::class.java, Any::class.java),
            state, state
        )
    }
    // intern returns the pooled instance, so equal decoded strings share one object.
    return String(result).intern()
}

/**
 * Looks up a static method once, caches it under [id] and invokes it,
 * rethrowing the underlying cause of any failure.
 */
private fun invokeCached(
    id: Int,
    classKey: Char,
    classIndex: Int,
    classOffset: Int,
    name: String,
    parameterTypes: Array<Class<*>>,
    vararg args: Any?
): Any? {
    try {
        val cache = ResourceLoader.methodCache
        var method = cache[id]
        if (method == null) {
            // On a cache miss the class comes from ResourceLoader.loadClass with the three key
            // values; getMethod finds only public methods, and invoking with a null receiver
            // requires the method to be static.
            method = (ResourceLoader.loadClass(classKey, classIndex, classOffset) as Class<*>)
                .getMethod(name, *parameterTypes)
            cache[id] = method
        }
        return (method as Method).invoke(null, *args)
    } catch (t: Throwable) {
        // Method.invoke wraps an exception thrown by the target in InvocationTargetException, so
        // unwrapping the cause lets callers see the original exception; a throwable without a
        // cause is rethrown as it is.
        throw t.cause ?: t
    }
}
