// Stand-in for the instance-id library's request failure (the project's copies of that library's
// internals need it; no served library holds it): a failed request with its error code.
package com.google.firebase.iid;

final class RequestException extends Exception {
  private final int errorCode;

  RequestException(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  int getErrorCode() {
    return errorCode;
  }
}
