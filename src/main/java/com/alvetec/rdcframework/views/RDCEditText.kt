/*
 * Passes each key event that reaches this field before the input method to an optional listener,
 * then lets normal handling continue.
 */
package com.alvetec.rdcframework.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent

import androidx.appcompat.widget.AppCompatEditText

class RDCEditText(context: Context, attrs: AttributeSet?) :
    AppCompatEditText(context, attrs) {

    private var keyImeListener: KeyImeListener? = null

    interface KeyImeListener {
        fun onKeyIme(keyCode: Int, event: KeyEvent?)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // The listener only observes the event and cannot consume it, because the super result is
        // always returned.
        keyImeListener?.onKeyIme(keyCode, event)
        return super.onKeyPreIme(keyCode, event)
    }

    fun setKeyImeListener(keyImeListener: KeyImeListener?) {
        this.keyImeListener = keyImeListener
    }
}
