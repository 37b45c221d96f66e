// Stand-in for the Samsung wallet SDK (not served by any registry): one card in the wallet.
package com.samsung.android.sdk.samsungpay.v2.card;

import android.os.Bundle;

public final class Card {
  private final String cardId;
  private final Bundle cardInfo;

  public Card(String cardId, Bundle cardInfo) {
    this.cardId = cardId;
    this.cardInfo = cardInfo;
  }

  /** The card's details, such as the last digits of its number under CardManager.EXTRA_LAST4_FPAN. */
  public Bundle getCardInfo() {
    return cardInfo;
  }

  public String getCardId() {
    return cardId;
  }
}
