/*
 * Holds an authentication scheme and its parameters, copied once from a Builder into private
 * read-only fields, and renders itself as JSON through JsonUtil.
 */
package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.service.JsonUtil

class Auth(builder: Builder) {

    /**
     * Without an annotation, this field is serialized under its own name, while authParams appears
     * as "params".
     */
    private val scheme: String?
    @SerializedName("params")
    private val authParams: Params?

    init {
        this.scheme = builder.scheme
        this.authParams = builder.authParams
    }

    class Builder {

        /**
         * The scheme is set directly on the builder because it has no chained setter.
         */
        var scheme: String? = null
        var authParams: Params? = null

        fun setParams(authParams: Params): Builder {
            this.authParams = authParams
            return this
        }

        fun build(): Auth {
            return Auth(this)
        }
    }

    override fun toString(): String {
        return JsonUtil.convertObjectToJson(this)
    }
}
