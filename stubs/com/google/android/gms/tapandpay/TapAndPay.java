// Stand-in for the wallet service's TapAndPay API (play-services-tapandpay is not served by any
// registry): the data-change listener that its callers implement.
package com.google.android.gms.tapandpay;

public final class TapAndPay {
  private TapAndPay() {}

  public interface DataChangedListener {
    void onDataChanged();
  }
}
