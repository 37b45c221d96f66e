// Stand-in for the instance-id library's identity (the project's copies of that library's
// internals need it; no served library holds it): a key pair and its creation time. The keys are
// written as URL-safe Base64 of their encoded forms, which the copies' key store reads back.
package com.google.firebase.iid;

import android.util.Base64;

import java.security.KeyPair;
import java.util.Arrays;

final class zzz {
  final KeyPair keyPair;
  final long zzbt;

  zzz(KeyPair keyPair, long creationTime) {
    this.keyPair = keyPair;
    this.zzbt = creationTime;
  }

  final String zzv() {
    return Base64.encodeToString(keyPair.getPublic().getEncoded(), 11);
  }

  final String zzw() {
    return Base64.encodeToString(keyPair.getPrivate().getEncoded(), 11);
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof zzz)) {
      return false;
    }
    zzz identity = (zzz) other;
    return zzbt == identity.zzbt
        && Arrays.equals(keyPair.getPublic().getEncoded(), identity.keyPair.getPublic().getEncoded())
        && Arrays.equals(keyPair.getPrivate().getEncoded(), identity.keyPair.getPrivate().getEncoded());
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(keyPair.getPublic().getEncoded()) * 31 + (int) (zzbt ^ (zzbt >>> 32));
  }
}
