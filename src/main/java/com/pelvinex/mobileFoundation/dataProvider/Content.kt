package com.pelvinex.mobileFoundation.dataProvider

/**
 * A request body and its media type.
 */
class Content(val body: String, val type: String = APPLICATION_JSON)
