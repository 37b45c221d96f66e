// Stand-in for the wallet service's TapAndPay API (play-services-tapandpay is not served by any
// registry): the data-change listener that its callers implement.
package com.google.android.gms.tapandpay;

import android.content.Context;

public final class TapAndPay {
  /** The result extra of the push-tokenize screen that names the card's new token. */
  public static final String EXTRA_ISSUER_TOKEN_ID = "extra_issuer_token_id";

  private TapAndPay() {}

  /** The client of the wallet service on this device, which has no wallet set up. */
  public static TapAndPayClient getClient(Context context) {
    return new TapAndPayClient(context);
  }

  public interface DataChangedListener {
    void onDataChanged();
  }
}
