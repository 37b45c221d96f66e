// Stand-in for the instance-id library's corrupt-data exception (the project's copies of that
// library's internals need it; no served library holds it).
package com.google.firebase.iid;

final class zzaa extends Exception {
  zzaa(Throwable cause) {
    super(cause);
  }

  zzaa(String message) {
    super(message);
  }
}
