// Stand-in for the wallet service's TapAndPay client (play-services-tapandpay is not served by any
// registry): it answers as a device with no wallet set up, so nothing is ever provisioned.
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.TokenInfo;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.List;

public class TapAndPayClient {
  /** The wallet service's status code for "no active wallet on this device". */
  public static final int NO_ACTIVE_WALLET = 15002;

  TapAndPayClient(Context context) {}

  private static <T> Task<T> noWallet() {
    return Tasks.forException(new ApiException(new Status(NO_ACTIVE_WALLET)));
  }

  public Task<List<TokenInfo>> listTokens() {
    return noWallet();
  }

  public Task<String> getActiveWalletId() {
    return noWallet();
  }

  public Task<String> getStableHardwareId() {
    return noWallet();
  }

  // The wallet screens below belong to the wallet app, which this device does not have: nothing opens.
  public void requestSelectToken(Activity activity, String issuerTokenId, int tokenServiceProvider, int requestCode) {}

  public void createWallet(Activity activity, int requestCode) {}

  public void tokenize(Activity activity, String issuerTokenId, int tokenServiceProvider, String displayName,
      int network, int requestCode) {}

  public void pushTokenize(Activity activity, PushTokenizeRequest request, int requestCode) {}
}
