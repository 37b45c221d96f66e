package com.pelvinex.mobileEnablement.displayCard.session

import com.pelvinex.mobileFoundation.dataProvider.NetworkError

/** Hears the verdict of a [ClientSession]'s integrity check. */
interface ServiceSettings {
    fun onIntegrityPassed()

    fun onIntegrityFailed(error: NetworkError? = null)
}
