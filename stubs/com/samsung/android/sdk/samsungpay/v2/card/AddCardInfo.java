// Stand-in for the Samsung wallet SDK (not served by any registry): the card to add, by type and token provider.
package com.samsung.android.sdk.samsungpay.v2.card;

import android.os.Bundle;

public final class AddCardInfo {
  private final String cardType;
  private final String tokenizationProvider;
  private final Bundle cardDetail;

  public AddCardInfo(String cardType, String tokenizationProvider, Bundle cardDetail) {
    this.cardType = cardType;
    this.tokenizationProvider = tokenizationProvider;
    this.cardDetail = cardDetail;
  }
}
