package com.pelvinex.mobileEnablement.displayCard.details

/**
 * Answers requests in place of the network: the offline interceptor of an HTTP configuration.
 */
interface CardConfig {
    fun handle(request: CardRequest): CardInfo
}
