// Stand-in for the wallet service's TapAndPay API (play-services-tapandpay is not served by any
// registry): the data-change listener that its callers implement.
package com.google.android.gms.tapandpay;

import android.content.Context;

public final class TapAndPay {
  private TapAndPay() {}

  /** The client of the wallet service on this device, which has no wallet set up. */
  public static TapAndPayClient getClient(Context context) {
    return new TapAndPayClient(context);
  }

  public interface DataChangedListener {
    void onDataChanged();
  }
}
