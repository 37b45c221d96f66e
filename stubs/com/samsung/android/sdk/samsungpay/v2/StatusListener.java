// Stand-in for the Samsung wallet SDK (not served by any registry): the answer to a wallet status or info call.
package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

public interface StatusListener {
  void onSuccess(int status, Bundle data);

  void onFail(int errorCode, Bundle errorData);
}
