// Stand-in for the wallet service's token info (play-services-tapandpay is not served by any registry):
// one card token that the wallet holds.
package com.google.android.gms.tapandpay.issuer;

public final class TokenInfo {
  private final String issuerTokenId;
  private final String fpanLastFour;
  private final int tokenServiceProvider;
  private final int tokenState;
  private final boolean defaultToken;

  public TokenInfo(String issuerTokenId, String fpanLastFour, int tokenServiceProvider, int tokenState,
      boolean defaultToken) {
    this.issuerTokenId = issuerTokenId;
    this.fpanLastFour = fpanLastFour;
    this.tokenServiceProvider = tokenServiceProvider;
    this.tokenState = tokenState;
    this.defaultToken = defaultToken;
  }

  public String getIssuerTokenId() { return issuerTokenId; }

  public String getFpanLastFour() { return fpanLastFour; }

  public int getTokenServiceProvider() { return tokenServiceProvider; }

  public int getTokenState() { return tokenState; }

  public boolean isDefaultToken() { return defaultToken; }
}
