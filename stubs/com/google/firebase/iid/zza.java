// Stand-in for the instance-id library's key generator (the project's copies of that library's
// internals need it; no served library holds it): each instance identity is a fresh RSA key pair.
package com.google.firebase.iid;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

final class zza {
  private zza() {}

  static KeyPair zzc() {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      return generator.generateKeyPair();
    } catch (NoSuchAlgorithmException e) {
      throw new AssertionError(e);
    }
  }
}
