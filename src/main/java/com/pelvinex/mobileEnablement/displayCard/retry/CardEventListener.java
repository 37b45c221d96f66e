/*
 * Callback contract with three no-argument notifications: show, hide and dismiss.
 */
package com.pelvinex.mobileEnablement.displayCard.retry;

public interface CardEventListener {
    void onShow();
    void onHide();
    void onDismiss();
}
