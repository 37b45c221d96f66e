package com.pelvinex.mobileEnablement.displayCard.profiling

/** How a device-profiling run ended. */
enum class CardType {
    Success,
    Failure,
    Timeout
}
