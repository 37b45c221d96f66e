/*
 * Exposes a token type, access token and token id as a CardStateSource: the access token is the
 * title, the id is the subtitle and the type is the state.
 */
package com.pelvinex.mobileEnablement.dms.security

import com.pelvinex.mobileEnablement.displayCard.model.CardStateSource
import com.pelvinex.mobileEnablement.displayCard.model.TaggedValue

class TokenCredentials(private val tokenType : TaggedValue, private val accessToken : String, private val tokenId : String) : CardStateSource {

    override fun getTitle(): String = accessToken

    override fun getSubtitle(): String = tokenId

    override fun getState(): TaggedValue = tokenType
}
