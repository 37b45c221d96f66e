// Stand-in for the Samsung wallet SDK (not served by any registry): the answer to listing the wallet's cards.
package com.samsung.android.sdk.samsungpay.v2.card;

import android.os.Bundle;
import java.util.List;

public interface GetCardListener {
  void onSuccess(List<Card> cards);

  void onFail(int errorCode, Bundle errorData);
}
