package com.pelvinex.mobileEnablement.displayCard.details

import com.pelvinex.mobileFoundation.dataProvider.Headers

/**
 * One HTTP request as an offline interceptor sees it.
 */
class CardRequest(val url: String, val method: String, val headers: Headers, val body: String)
