// Stand-in for the wallet service's push-tokenize request (play-services-tapandpay is not served by any
// registry): the card data that an issuer hands the wallet.
package com.google.android.gms.tapandpay.issuer;

public final class PushTokenizeRequest {
  final byte[] opaquePaymentCard;
  final int network;
  final int tokenServiceProvider;
  final String displayName;
  final String lastDigits;
  final UserAddress userAddress;

  private PushTokenizeRequest(Builder b) {
    opaquePaymentCard = b.opaquePaymentCard;
    network = b.network;
    tokenServiceProvider = b.tokenServiceProvider;
    displayName = b.displayName;
    lastDigits = b.lastDigits;
    userAddress = b.userAddress;
  }

  public static final class Builder {
    private byte[] opaquePaymentCard;
    private int network;
    private int tokenServiceProvider;
    private String displayName;
    private String lastDigits;
    private UserAddress userAddress;

    public Builder setOpaquePaymentCard(byte[] value) { opaquePaymentCard = value; return this; }

    public Builder setNetwork(int value) { network = value; return this; }

    public Builder setTokenServiceProvider(int value) { tokenServiceProvider = value; return this; }

    public Builder setDisplayName(String value) { displayName = value; return this; }

    public Builder setLastDigits(String value) { lastDigits = value; return this; }

    public Builder setUserAddress(UserAddress value) { userAddress = value; return this; }

    public PushTokenizeRequest build() { return new PushTokenizeRequest(this); }
  }
}
