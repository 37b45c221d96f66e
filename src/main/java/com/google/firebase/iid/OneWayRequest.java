/*
 * A request that expects no payload back: the response only reports success or failure, and the
 * task completes with null on success.
 */
package com.google.firebase.iid;

import android.os.Bundle;

import app.strings.StringUtil2;

final class OneWayRequest extends Request<Void> {
    OneWayRequest(int i, int i2, Bundle bundle) {
        super(i, 2, bundle);
    }

    @Override
    final boolean isOneWay() {
        return true;
    }

    @Override
    final void handleResponse(Bundle bundle) {
        // A missing or false flag fails the request with error code 4, the code RequestSender.send
        // treats as a reason to resend over the older path.
        if (bundle.getBoolean(StringUtil2.decodeStringSecure("11126"), false)) {
            finish(null);
        } else {
            fail(new RequestException(4, "Invalid response to one way request"));
        }
    }
}
