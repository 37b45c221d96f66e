package com.alvetec.rdcframework.activities

import androidx.lifecycle.LifecycleOwner

/**
 * What the deposit screen's view holders ask of the deposit fragment.
 */
interface DepositFragmentInterface : LifecycleOwner {
    fun showCamera(isFront: Boolean, autoMode: Boolean)
    fun showErrors()
    fun submitDeposit()
    fun takePhotos()
}
