/*
 * Holds one parameter list for Gson. The builder collects pairs in insertion order, and build()
 * copies them into a new LinkedHashMap, so puts made on the builder afterwards do not reach a
 * built Params.
 */
package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName

/** A named parameter list of an authenticated message (query string, headers, body or auth). */
class Params private constructor(builder: Builder) {
    private val type: Type = builder.type
    @SerializedName("include")
    private val includeType: IncludeType = builder.includeType
    @SerializedName("params")
    private val values: Map<String, String> = LinkedHashMap(builder.values)

    enum class Type { QUERY_STRING, AUTH }

    enum class IncludeType { NAME_VALUE }

    class Builder(internal val type: Type, internal val includeType: IncludeType) {
        internal val values = LinkedHashMap<String, String>()

        fun putKeyAndValue(key: String, value: String): Builder {
            // A repeated key replaces its value but keeps its first position in the order.
            values[key] = value
            return this
        }

        fun build(): Params = Params(this)
    }
}
