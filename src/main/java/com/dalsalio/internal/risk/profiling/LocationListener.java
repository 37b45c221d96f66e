package com.dalsalio.internal.risk.profiling;

import android.location.Location;

/**
 * Receives the location fixes of the location updates.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
