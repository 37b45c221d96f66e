// Stand-in for the Samsung wallet SDK (not served by any registry): the kinds of partner service.
package com.samsung.android.sdk.samsungpay.v2;

public final class SpaySdk {
  private SpaySdk() {}

  public enum ServiceType { APP2APP }
}
