// Stand-in for the Samsung wallet SDK (not served by any registry): one card in the wallet.
package com.samsung.android.sdk.samsungpay.v2.card;

public final class Card {
  private final String cardId;

  public Card(String cardId) {
    this.cardId = cardId;
  }

  public String getCardId() {
    return cardId;
  }
}
