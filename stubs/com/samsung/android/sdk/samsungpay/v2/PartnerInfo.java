// Stand-in for the Samsung wallet SDK (not served by any registry): the partner's service id and data.
package com.samsung.android.sdk.samsungpay.v2;

import android.os.Bundle;

public final class PartnerInfo {
  private final String serviceId;
  private final Bundle data;

  public PartnerInfo(String serviceId, Bundle data) {
    this.serviceId = serviceId;
    this.data = data;
  }
}
