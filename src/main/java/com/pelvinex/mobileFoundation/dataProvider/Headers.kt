/*
 * Keeps header lines in one flat list that alternates name and value, so each even index holds a
 * name and the next index holds its value. An instance never changes: edits go through a Builder
 * that newBuilder fills with a copy, and build freezes the result. Lookups ignore case and keep
 * every duplicate.
 */
package com.pelvinex.mobileFoundation.dataProvider

/**
 * The header lines of a request or a response, in order, as name and value pairs.
 */
class Headers private constructor(private val namesAndValues: List<String>) {

    /**
     * The builder works on its own copy, so adding or setting lines never reaches this instance.
     */
    fun newBuilder(): Builder = Builder().also { it.namesAndValues.addAll(namesAndValues) }

    /** The last value of the named header, or null. */
    operator fun get(name: String): String? =
        (namesAndValues.size - 2 downTo 0 step 2).firstOrNull { namesAndValues[it].equals(name, ignoreCase = true) }
            ?.let { namesAndValues[it + 1] }

    /**
     * Groups duplicate lines in first-seen order under the name as written, so "Accept" and
     * "accept" become two keys, unlike get.
     */
    fun toMultimap(): Map<String, List<String>> {
        val result = LinkedHashMap<String, MutableList<String>>()
        for (i in namesAndValues.indices step 2) {
            result.getOrPut(namesAndValues[i]) { mutableListOf() }.add(namesAndValues[i + 1])
        }
        return result
    }

    override fun toString(): String =
        (namesAndValues.indices step 2).joinToString("") { "${namesAndValues[it]}: ${namesAndValues[it + 1]}\n" }

    class Builder {
        internal val namesAndValues = mutableListOf<String>()

        fun add(name: String, value: String): Builder = apply {
            namesAndValues.add(name)
            namesAndValues.add(value)
        }

        /**
         * Walks backward so removals never shift indices still to visit, drops every line with the
         * name in any case, then appends the new line: [A,1,b,2,a,3] with set("a","9") gives
         * [b,2,a,9].
         */
        fun set(name: String, value: String): Builder = apply {
            for (i in namesAndValues.size - 2 downTo 0 step 2) {
                if (namesAndValues[i].equals(name, ignoreCase = true)) repeat(2) { namesAndValues.removeAt(i) }
            }
            add(name, value)
        }

        fun build(): Headers = Headers(namesAndValues.toList())
    }

    companion object {
        @JvmStatic
        fun of(vararg namesAndValues: String): Headers {
            // An odd count would leave a name without a value and break the pair indexing that get
            // and toMultimap rely on.
            require(namesAndValues.size % 2 == 0) { "Expected alternating header names and values" }
            return Headers(namesAndValues.toList())
        }
    }
}
