package com.pelvinex.mobileEnablement.tlcmService.remote.data

/**
 * The token list that the token list service answers with.
 */
class ListTokenResponse : ArrayList<ListToken>()
