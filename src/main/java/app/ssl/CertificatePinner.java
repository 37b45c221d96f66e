package app.ssl;

import app2.StringUtils;

import java.util.ArrayList;

/**
 * Keeps a list of trusted certificate SHA1 fingerprints and checks fingerprints against it.
 */
public class CertificatePinner {
  private static final String TAG = CertificatePinner.class.getName();
  /**
   * Shared static list; this class only ever adds to it, and duplicates are kept.
   */
  private static ArrayList<String> trustedCertificatesSha1 = new ArrayList<>();

  /**
   * Verifies a fingerprint against the trusted ones, ignoring case; a ':' separated form is also
   * compared with ':' replaced by ' '.
   *
   * @param base64_sha1_signature the SHA1 fingerprint to check
   * @return true if it matches a trusted one, false otherwise
   */
  public static boolean isTrusted(String base64_sha1_signature) {
    // Null or empty input is never trusted.
    if (StringUtils.isNullOrEmpty(base64_sha1_signature)) {
      return false;
    }

    // Example: "AB:CD" is also tried as "AB CD". Stored values are compared as they are, ignoring
    // case only.
    String signature2 = base64_sha1_signature.replace(':', ' ');
    if (!trustedCertificatesSha1.isEmpty()) {
      for (String certificate : trustedCertificatesSha1) {
        if (0 == certificate.compareToIgnoreCase(base64_sha1_signature) || 0 == certificate.compareToIgnoreCase(signature2)) {
          return true;
        }
      }
    }
    return false;
  }

  public static void addTrustedCertificates(ArrayList<String> certificatesSha1) {
    // Null or empty input is a no-op.
    if (certificatesSha1 == null || certificatesSha1.isEmpty()) {
      return;
    }
    trustedCertificatesSha1.addAll(certificatesSha1);
  }
}
