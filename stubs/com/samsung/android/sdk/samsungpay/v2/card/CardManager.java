// Stand-in for the Samsung wallet SDK (not served by any registry): this device has no Samsung wallet, so adding or
// listing cards fails with ERROR_NOT_SUPPORTED.
package com.samsung.android.sdk.samsungpay.v2.card;

import android.content.Context;
import android.os.Bundle;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;

public final class CardManager {
  public static final String EXTRA_LAST4_FPAN = "last4Fpan";

  public CardManager(Context context, PartnerInfo partnerInfo) {}

  public void addCard(AddCardInfo info, AddCardListener listener) {
    listener.onFail(SamsungPay.ERROR_NOT_SUPPORTED, new Bundle());
  }

  public void getAllCards(Bundle filter, GetCardListener listener) {
    listener.onFail(SamsungPay.ERROR_NOT_SUPPORTED, new Bundle());
  }
}
