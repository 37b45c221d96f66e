/*
 * Single no-argument callback invoked when a session times out.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.session;

public interface SessionTimeoutListener {
    void onTimeout();
}
