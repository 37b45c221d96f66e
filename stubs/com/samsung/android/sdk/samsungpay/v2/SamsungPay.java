// Stand-in for the Samsung wallet SDK (not served by any registry): this device has no Samsung wallet, so the
// status is "not supported" and every wallet call fails with ERROR_NOT_SUPPORTED; nothing opens.
package com.samsung.android.sdk.samsungpay.v2;

import android.content.Context;
import android.os.Bundle;
import java.util.List;

public final class SamsungPay {
  public static final int SPAY_NOT_SUPPORTED = 0;
  public static final int SPAY_NOT_READY = 1;
  public static final int SPAY_READY = 2;
  public static final int ERROR_NOT_SUPPORTED = -1;
  /** The keys of the wallet's answer to getWalletInfo. */
  public static final String WALLET_USER_ID = "walletUserId";
  public static final String DEVICE_ID = "deviceId";

  public SamsungPay(Context context, PartnerInfo partnerInfo) {}

  public void getSamsungPayStatus(StatusListener listener) {
    listener.onSuccess(SPAY_NOT_SUPPORTED, new Bundle());
  }

  public void getWalletInfo(List<String> keys, StatusListener listener) {
    listener.onFail(ERROR_NOT_SUPPORTED, new Bundle());
  }

  public void goToUpdatePage() {}

  public void activateSamsungPay() {}
}
