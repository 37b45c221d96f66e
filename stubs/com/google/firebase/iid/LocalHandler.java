// Stand-in for the instance-id library's reply handler (the project's copies of that library's
// internals need it; no served library holds it): hands each message that reaches the local
// messenger to the RequestSender that owns it.
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class LocalHandler extends Handler {
  private final RequestSender requestSender;

  LocalHandler(RequestSender requestSender, Looper looper) {
    super(looper);
    this.requestSender = requestSender;
  }

  @Override
  public void handleMessage(Message message) {
    requestSender.handleMessage(message);
  }
}
