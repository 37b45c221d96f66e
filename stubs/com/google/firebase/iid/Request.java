// Stand-in for the instance-id library's request to Play services (the project's copies of that
// library's internals need it; no served library holds it): a request id, what to do and its data,
// and the task that its response finishes or fails.
package com.google.firebase.iid;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

abstract class Request<T> {
  final int requestId;
  final int what;
  final Bundle data;
  private final TaskCompletionSource<T> result = new TaskCompletionSource<>();

  Request(int requestId, int what, Bundle data) {
    this.requestId = requestId;
    this.what = what;
    this.data = data;
  }

  abstract boolean isOneWay();

  abstract void handleResponse(Bundle response);

  final void finish(T value) {
    result.trySetResult(value);
  }

  final void fail(RequestException error) {
    result.trySetException(error);
  }
}
