package com.pelvinex.mobileEnablement.pushProvisioning.livedata

import androidx.lifecycle.MutableLiveData

/**
 * A live event that carries no value: firing it tells the screen observing it that something happened.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {
    @Suppress("UNCHECKED_CAST")
    fun fire() {
        postValue(null as T)
    }
}
