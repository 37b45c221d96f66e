package app.ssl;

import static app.strings.StringDecoder.decodeStringSecure;

import android.os.Build;

import app.codec.ValueReader;
import app.bootstrap.NativeCore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Provider for SSLSocketFactory instances whose trust store is built from a bundled set of CA
 * certificates instead of the platform default.
 */
public class SslSocketFactoryProvider {

  private static final String DEFAULT_CA_NAME_ADCONFIG_KEY = decodeStringSecure("30308");
  private static final String DEFAULT_ROOT_CAS_KEY_STORE_KEY = decodeStringSecure("30309");
  private static final String SERVER_CA_ENTRY_KEY_PREFIX = decodeStringSecure("30310");
  private static final String SSSL_TERM_CA_ENTRY_KEY = decodeStringSecure("30311");
  // Cache of KeyStore objects built so far, keyed by name.
  private static HashMap<String, KeyStore> keystoreMap = new HashMap<>();

  /**
   * Parse an X509 certificate.
   *
   * @param certificateString the certificate as a string
   * @return the certificate (as an opaque object) or null if it could not bet parsed.
   */
  private static Certificate parseCertificate(String certificateString) throws IOException {
    // getBytes uses the platform default charset; PEM text is ASCII, so any ASCII-compatible
    // charset yields the same bytes.
    ByteArrayInputStream bais = new ByteArrayInputStream(certificateString.getBytes());
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      return cf.generateCertificate(bais);
    } catch (CertificateException e) {

    } finally {
      bais.close();
    }
    // Reached only when parsing threw CertificateException.
    return null;
  }

  /**
   * Helper function for loading an encoded X509 certificate.
   *
   * @param encodedBytes the encoded certificate
   * @return the certificate (as an opaque object) or null if it could not be decoded.
   */
  private static Certificate loadCertificate(String encodedBytes)
      throws CertificateException, IOException {
    // A null result means the value could not be decoded, and the caller then gets null instead of
    // an exception.
    byte[] certBytes = ValueReader.getBytes(encodedBytes, null);

    if (certBytes == null) {
      return null;
    }

    ByteArrayInputStream bais = new ByteArrayInputStream(certBytes);
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      // Unlike parseCertificate, a malformed certificate here propagates CertificateException to
      // the caller.
      return cf.generateCertificate(bais);
    } finally {
      bais.close();
    }
  }

  /**
   * Returns null on any failure, including a failure to build the trust managers, so callers must
   * check the result.
   */
  public static SSLSocketFactory createSocketFactory() {
    try {
      SSLContext context;

      try {
        // Tries the first protocol name and falls back to the second if the provider lacks it.
        context = SSLContext.getInstance(decodeStringSecure("30324"));
      } catch (NoSuchAlgorithmException e) {
        context = SSLContext.getInstance(decodeStringSecure("30325"));
      }

      TrustManager[] trustManagers = createTrustManagers();
      // Null key managers mean no client certificate is presented; null SecureRandom lets the
      // platform pick one.
      context.init(null, trustManagers, null);
      return context.getSocketFactory();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Static synchronized, so it shares the class lock with buildKeyStore, and the HashMap cache is
   * never touched by two threads at once.
   */
  private static synchronized KeyStore buildDefaultKeyStore()
      throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
    final KeyStore keyStore;

    // See if we've already build a KeyStore with this ID. If so, we'll use it
    if (keystoreMap.containsKey(decodeStringSecure("30312"))) {
      
      return keystoreMap.get(decodeStringSecure("30313"));
    }

    keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
    // load(null, null) initializes an empty store. setCertificateEntry throws KeyStoreException on
    // a store that was never loaded.
    keyStore.load(null, null);

    // Add every bundled CA certificate, keyed by its hash code
    List<Certificate> certificates = readSystemCertificates();
    for (final Certificate certificate : certificates) {
      // Entry names are the prefix plus the hash code, e.g. a hash code of 12345 gives prefix +
      // "12345". Equal certificates hash alike, so duplicates collapse into one entry.
      final int hc = certificate.hashCode();
      final String entryName = decodeStringSecure("30314") + hc;
      keyStore.setCertificateEntry(entryName, certificate);
    }

    // Add the extra encoded certificate, if it can be decoded
    Certificate extraCertificate = loadCertificate(decodeStringSecure("30315"));
    // The extra certificate is optional; if it fails to decode, it is simply left out.
    if (extraCertificate != null) {
      keyStore.setCertificateEntry(decodeStringSecure("30316"), extraCertificate);
    }
    keystoreMap.put(decodeStringSecure("30317"), keyStore);

    return keyStore;
  }


  /**
   * Cached under the encoded certificate string itself, so each distinct input builds one store.
   */
  private static synchronized KeyStore buildKeyStore(String certificate)
      throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
    final KeyStore keyStore;

    // See if we've already built a KeyStore with this ID. If so, we'll use it
    if (keystoreMap.containsKey(certificate)) {
      return keystoreMap.get(certificate);
    }

    keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
    keyStore.load(null, null);

    Certificate parsedCertificate = loadCertificate(certificate);
    keyStore.setCertificateEntry(decodeStringSecure("30318"), parsedCertificate);

    Certificate caCertificate = loadCertificate(decodeStringSecure("30319"));
    if (caCertificate != null) {
      keyStore.setCertificateEntry(decodeStringSecure("30320"), caCertificate);
    }
    keystoreMap.put(certificate, keyStore);

    return keyStore;
  }


  /**
   * Helper function for parsing the bundled CA certificates supplied by {@link NativeCore}.
   *
   * @return the certificates that could be parsed
   */
  private static List<Certificate> readSystemCertificates() throws IOException {

    // replaceAll treats the first argument as a regex and the second as a replacement string,
    // where '$' and '\' are special.
    String certificatesAsString = NativeCore.getCaCertificates().replaceAll(
        decodeStringSecure("30321"),
        decodeStringSecure("30322"));

    List<Certificate> list = new ArrayList<>();

    // try-with-resources closes the stream even when parsing throws.
    try (ByteArrayInputStream is = new ByteArrayInputStream(certificatesAsString.getBytes())) {
      CertificateFactory cf = CertificateFactory.getInstance(decodeStringSecure("30323"));
      Certificate cert;
      // Each call reads one certificate from the stream. At end of stream the factory throws
      // rather than returning null, so the loop ends in the catch below. A bad entry also stops
      // the loop, which drops every certificate after it.
      while ((cert = cf.generateCertificate(is)) != null) {
        list.add(cert);
      }
    } catch (CertificateException e) {
      // End of stream or an unparsable entry; keep the certificates read so far.
    }

    return list;
  }

  /**
   * Helper function for creating the trust manager from the default key store.
   *
   * @return a single wrapped trust manager
   */
  private static TrustManager[] createTrustManagers() throws Exception {
    // The key store is cached, but the trust managers are built anew on each call.
    KeyStore trustStore = buildDefaultKeyStore();

    TrustManagerFactory tmf =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // Only the bundled certificates are trusted; the platform's own CA store is not added.
    tmf.init(trustStore);

    TrustManager[] tms = tmf.getTrustManagers();
    /*
     * Iterate over the returned trust managers, look for an instance of X509TrustManager.
     * If found, wrap it with our trust manager implementation.
     */
    for (TrustManager tm : tms) {
      // X509ExtendedTrustManager exists from API 24 (N), and preferring it lets the socket and
      // engine overloads reach the platform manager.
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && tm instanceof X509ExtendedTrustManager) {
        return new TrustManager[]{new ExtendedTrustManagerWrapper((X509ExtendedTrustManager) tm)};
      }
      if (tm instanceof X509TrustManager) {
        return new TrustManager[]{new TrustManagerWrapper((X509TrustManager) tm)};
      }
    }

    // Thrown when no X509 manager is found; createSocketFactory catches it and returns null.
    throw new GeneralSecurityException(decodeStringSecure("30326"));
  }

  /**
   * Every check is delegated to the wrapped manager, and its verdict is passed on unchanged.
   */
  static class ExtendedTrustManagerWrapper extends X509ExtendedTrustManager {
    private X509ExtendedTrustManager orig;

    ExtendedTrustManagerWrapper(X509ExtendedTrustManager wrapped) {
      orig = wrapped;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String s) throws CertificateException {
      orig.checkClientTrusted(chain, s);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String s, Socket socket) throws CertificateException {
      orig.checkClientTrusted(chain, s, socket);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String s, SSLEngine sslEngine) throws CertificateException {
      orig.checkClientTrusted(chain, s, sslEngine);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String s) throws CertificateException {
      if (chain != null && chain[0] != null) {
        X509Certificate cert = chain[0];
        cert.getSubjectDN().toString(); // intentional no-op
      }

      try {
        // This may throw CertificateException.
        orig.checkServerTrusted(chain, s);
      } catch (CertificateException exp) {
        // Rethrown unchanged, so the handshake fails with the delegate's reason.
        throw exp;
      }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String s, Socket socket) throws CertificateException {
      String hostname = (socket != null && socket.getInetAddress() != null) ? socket.getInetAddress().getHostName() : null;

      if (chain != null && chain[0] != null) {
        X509Certificate cert = chain[0];
        cert.getSubjectDN().toString(); // intentional no-op
      }

      try {
        // This may throw CertificateException.
        orig.checkServerTrusted(chain, s, socket);
      } catch (CertificateException exp) {
        throw exp;
      }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String s, SSLEngine sslEngine) throws CertificateException {
      if (sslEngine != null) {
        sslEngine.getPeerHost(); // intentional no-op
      }

      if (chain != null && chain[0] != null) {
        X509Certificate cert = chain[0];
        cert.getSubjectDN().toString(); // intentional no-op
      }

      try {
        // This may throw CertificateException.
        orig.checkServerTrusted(chain, s, sslEngine);
      } catch (CertificateException exp) {
        throw exp;
      }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      // Returns an empty array instead of the delegate's issuers.
      return new X509Certificate[0];
    }
  }

  /**
   * Used below API 24 or when no extended manager is returned; same delegation, without the socket
   * and engine overloads.
   */
  static class TrustManagerWrapper implements X509TrustManager {
    private X509TrustManager orig;

    TrustManagerWrapper(X509TrustManager wrapped) {
      orig = wrapped;
    }

    /**
     * Check if SSL certificate of the client is valid or not.
     *
     * @param chain      is the certificate chain of the client
     * @param authType   is the algorithm name
     * @throws CertificateException if anything goes wrong
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
        throws CertificateException {
      orig.checkClientTrusted(chain, authType);
    }

    /**
     * Check if SSL certificate of the server is valid or not.
     *
     * @param chain      is the certificate chain of the server
     * @param authType   is the algorithm name
     * @throws CertificateException if anything goes wrong
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
        throws CertificateException {
      if (chain != null && chain[0] != null) {
        X509Certificate cert = chain[0];
        cert.getSubjectDN().toString(); // intentional no-op
      }

      try {
        // This may throw CertificateException.
        orig.checkServerTrusted(chain, authType);
      } catch (CertificateException exp) {
        throw exp;
      }
    }

    /**
     * Returns no accepted issuers.
     *
     * @return an empty array.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  }

}
