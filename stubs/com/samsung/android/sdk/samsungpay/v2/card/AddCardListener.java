// Stand-in for the Samsung wallet SDK (not served by any registry): the progress and answer of adding a card.
package com.samsung.android.sdk.samsungpay.v2.card;

import android.os.Bundle;

public interface AddCardListener {
  void onSuccess(int status, Card card);

  void onFail(int errorCode, Bundle errorData);

  void onProgress(int currentCount, int totalCount, Bundle data);
}
