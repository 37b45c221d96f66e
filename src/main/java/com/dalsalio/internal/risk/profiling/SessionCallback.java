package com.dalsalio.internal.risk.profiling;

/**
 * Told when a request for location updates has been accepted.
 */
public interface SessionCallback {
    void onRequestSuccess();
}
