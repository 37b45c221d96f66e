package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName

/** The "cnf" claim of an authenticated message: the app instance and the token it presents. */
class ConfirmationClaim private constructor(builder: Builder) {
    @SerializedName("app_instance_id")
    private val appInstanceId: String = builder.appInstanceId
    @SerializedName("token_type_hint")
    private val tokenTypeHint: String = builder.tokenTypeHint
    @SerializedName("token")
    private val token: String? = builder.token

    /** R: a refresh token, A: an access token. */
    enum class TokenTypeHint { R, A }

    class Builder(internal val appInstanceId: String, internal val tokenTypeHint: String, internal val token: String?) {
        fun build(): ConfirmationClaim = ConfirmationClaim(this)
    }
}
