package com.pelvinex.mobileEnablement.dms.security

import com.pelvinex.mobileEnablement.displayCard.model.CardStateSource
import com.pelvinex.mobileEnablement.displayCard.model.TaggedValue

class TokenCredentials(private val tokenType : TaggedValue, private val accessToken : String, private val tokenId : String) : CardStateSource {

    override val title: String
        get() = accessToken

    override val subtitle: String
        get() = tokenId

    override val state: TaggedValue
        get() = tokenType
}
