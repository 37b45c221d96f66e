// Stand-in for the feedback SDK's result callback (the SDK is not served by any registry): the
// interface its callers implement, with only the members they implement.
package com.medallia.digital.mobilesdk;

public interface MDResultCallback {
  void onError(MDExternalError error);

  void onSuccess();
}
