/*
 * Performs HTTPS GET and POST requests and accepts a server only when the leaf certificate of its
 * chain matches configured pins. get and post call openConnection, which builds the URL, asks the
 * default ProxySelector for proxies and tries each in turn until one connects and passes
 * validateChain. Every outcome is recorded in one shared TMXHttpResponseCode: HTTP status codes on
 * success, negative codes for URL, network, TLS and pin failures, mapped by handleException. The
 * accepted connection and its URL are kept so that getInputStream, getHost, getUrlString and
 * disconnect work on the last successful request. Request headers must be added before the request
 * that should carry them.
 */
package com.dalsalio.internal.rl.tmxprofilingconnections;

import com.dalsalio.TrustDefender.RL.TMXProfilingConnectionsInterface;
import com.dalsalio.internal.rl.profiling.TdLogger;

import app.asset.ResourceStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.cert.CRLException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

public class PinnedHttpConnection {

    public static final int bufferSize = 64;
    private static final boolean debugEnabled = false;
    private static final String logTag = TdLogger.buildTag(PinnedHttpConnection.class);

    public static int constantTwoValue = 2;
    public static int baseOne = 1;
    public static int stateA = 59;
    public static int stateB = 0;

    static {
        if ((baseOne + stateA) * stateA % constantTwoValue != stateB) {
            stateA = constantFiftySeven();
            stateB = constantFiftySeven();
        }
    }

    /**
     * Throws any Throwable, checked or not, without declaring it: generics are erased, so the cast
     * to T is not checked at run time. The declared RuntimeException return type only lets callers
     * write "throw rethrow(t)" so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }

    /**
     * Pins are compared byte for byte with Arrays.equals, so a digest must be in exactly the same
     * form as the stored pin. A null digest, a null pin set or an empty pin set all count as no
     * match.
     */
    private static boolean containsPin(byte[][] pinnedCerts, byte[] pin) {
        if (pin != null && pinnedCerts != null && pinnedCerts.length != 0) {
            for (byte[] pinnedCert : pinnedCerts) {
                if (Arrays.equals(pin, pinnedCert)) {
                    return true;
                }
                if (stateA * (baseOne + stateA) % constantTwoValue != 0) {
                    stateA = 57;
                    stateB = 96;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Walks the cause chain starting at the cause of the given throwable, so the throwable itself
     * is never tested. It returns true for the first cause that is an instance of clazz,
     * subclasses included, and false when the chain ends.
     */
    private static boolean hasCause(Throwable throwable, Class<?> clazz) {
        try {
            Throwable cause = throwable.getCause();
            while (cause != null) {
                if (clazz.isInstance(cause)) {
                    return true;
                }
                cause = cause.getCause();
            }
            if ((baseOne + stateA) * stateA % constantTwoValue != stateB) {
                stateA = constantFiftySeven();
                stateB = constantFiftySeven();
            }
            return false;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Set only when debugEnabled is true; while it is null each connection keeps its default SSL
     * socket factory.
     */
    private final DebugTrace sslSocketFactory;
    /**
     * One object for the life of this instance, updated by every request and handed out by
     * getResponseCode. Callers holding it therefore see later results, and the -2 start value lets
     * handleException tell that no code was set yet.
     */
    private final TMXProfilingConnectionsInterface.TMXHttpResponseCode responseCode =
            new TMXProfilingConnectionsInterface.TMXHttpResponseCode(-2); // UNINITIALISED

    /**
     * Copied onto every connection that openConnection opens; entries are never removed, so they
     * apply to all later requests.
     */
    @Nonnull
    private final Map<String, String> requestHeaders = new HashMap<>();
    /**
     * Compared with the digest of the whole encoded leaf certificate in checkCertificatePin.
     */
    @Nullable
    private byte[][] pinnedCerts;
    /**
     * Compared with the digest of the leaf certificate's encoded public key in checkPublicKeyPin;
     * a match there is enough on its own.
     */
    @Nullable
    private byte[][] backupPinnedCerts;
    /**
     * The connection of the last request that passed pin validation; getInputStream reads from it
     * and disconnect closes it.
     */
    private HttpsURLConnection connection;
    private URL url;
    private final int timeoutMillis;
    /**
     * Set only by handleException, from the exception's toString; it is not cleared when a later
     * request succeeds.
     */
    @Nullable
    private String lastError;

    /**
     * Passing null for both pin sets turns pinning off: validateChain then accepts any server. The
     * timeout is used for both connecting and reading.
     */
    public PinnedHttpConnection(@Nullable byte[][] pinnedCerts, @Nullable byte[][] backupPinnedCerts, int timeoutMillis) {
        this.pinnedCerts = pinnedCerts;
        this.backupPinnedCerts = backupPinnedCerts;
        this.timeoutMillis = timeoutMillis;
        this.url = null;
        this.connection = null;
        this.sslSocketFactory = debugEnabled ? new DebugTrace() : null;
    }

    /**
     * Returns a connected HTTPS connection whose leaf certificate passed validateChain, or null
     * with responseCode telling why. Example with two proxies: the first throws a
     * SocketTimeoutException, which is stored; the second connects but fails its pins, so the code
     * is -6 and the connection is closed. After the loop handleException turns the stored timeout
     * into -4, replacing the -6.
     */
    private HttpsURLConnection openConnection(String urlStr, byte[] postData, boolean isPost) {
        try {
            URL url;
            List<Proxy> proxies;
            Exception lastException = null;

            try {
                String target = urlStr;
                // Prepend the decoded prefix when the address does not start with it yet
                if (ByteCodec.hasContent(urlStr)) {
                    if (!urlStr.startsWith(StringDecoder.decode(app.strings.StringDecoder.decodeStringSecure(""), (char) (CharSeed.value() ^ 0x97a22aba), (char) (CharSalt.value() ^ 0x4e19ef1d)))) {
                        target = StringDecoder.decode("", (char) (CharSeed.value() ^ 0x97a22ac7), (char) (CharMask.value() ^ 0xd8c10eb5)) + urlStr;
                    }
                }
                url = new URL(target);
                // Without a default selector the request goes direct through a single NO_PROXY
                // entry, so the loop below still runs once.
                ProxySelector defaultProxySelector = ProxySelector.getDefault();
                if (defaultProxySelector == null) {
                    TdLogger.NoOp.info(logTag, StringDecoder.decode(app.strings.StringDecoder.decodeStringSecure(""), (char) (CharSalt.value() ^ 0x4e19ef02), (char) (CharSeed.value() ^ 0x97a22a9f)));
                    proxies = new ArrayList<>(1);
                    proxies.add(Proxy.NO_PROXY);
                } else {
                    proxies = defaultProxySelector.select(new URI(target));
                }
            } catch (MalformedURLException | URISyntaxException e) {
                // A malformed URL or a URI that cannot be parsed ends the request before any
                // connection is tried, with the generic failure code -1.
                TdLogger.logErrorWithThrowable(logTag, StringDecoder.decode(app.strings.StringDecoder.decodeStringSecure(""), (char) (CharMask.value() ^ 0xd8c10e11), (char) (CharSalt.value() ^ 0x4e19ef10)), e);
                responseCode.setHttpResponseCode(-1);
                return null;
            } catch (SecurityException e) {
                TdLogger.logErrorWithThrowable(logTag, StringDecoder.decodeExtended("", (char) (CharSalt.value() ^ 0x4e19efc6), (char) (CharMask.value() ^ 0xd8c10eaa), (char) (CharShift.value() ^ 0x1377aca7)), e);
                responseCode.setHttpResponseCode(-1);
                return null;
            }

            // Proxies are tried in the order the selector returned them. Only a connection that
            // passes validation leaves the loop; every other one is closed before the next proxy
            // is tried.
            for (Proxy proxy : proxies) {
                // Only set once connect() succeeded; such a connection is closed when it is not returned
                HttpsURLConnection connected = null;
                try {
                    URLConnection urlConnection = url.openConnection(proxy);

                    // A proxy that yields a non-HTTPS connection is skipped without being
                    // recorded, because pinning needs the server certificates only an HTTPS
                    // connection exposes.
                    if (!(urlConnection instanceof HttpsURLConnection)) {
                        String message = StringDecoder.decodeExtended("", (char) (CharShift.value() ^ 0x1377ac98), (char) (CharSalt.value() ^ 0x4e19efc1), (char) (CharSeed.value() ^ 0x97a22a9d)) + urlConnection.getClass().getName();
                        if ((stateA + constantOne()) * stateA % constantTwoValue != constantZero()) {
                            stateA = 71;
                            stateB = constantFiftySeven();
                        }
                        TdLogger.NoOp.verbose(logTag, message + StringDecoder.decode(app.strings.StringDecoder.decodeStringSecure(""), (char) (CharSalt.value() ^ 0x4e19ef5b), (char) (CharSalt.value() ^ 0x4e19ef19)));
                        continue;
                    }

                    if (sslSocketFactory != null) {

                        if ((baseOne + stateA) * stateA % constantTwoValue != stateB) {
                            stateA = constantFiftySeven();
                            stateB = 95;
                        }

                        ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslSocketFactory);
                    }

                    // The same timeout bounds both the TCP connect and each read. Caches are
                    // turned off so every response comes from the server.
                    HttpsURLConnection connection = (HttpsURLConnection) urlConnection;
                    connection.setReadTimeout(timeoutMillis);
                    connection.setConnectTimeout(timeoutMillis);
                    connection.setInstanceFollowRedirects(true);
                    connection.setUseCaches(false);
                    connection.setDoInput(true);

                    // Headers must be set before connect() or getOutputStream(), after which the
                    // request properties can no longer be changed.
                    for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }

                    if (isPost) {
                        connection.setRequestMethod(StringDecoder.decodeExtended("", (char) (CharMask.value() ^ 0xd8c10e98), (char) (CharSalt.value() ^ 0x4e19eff8), (char) (CharMask.value() ^ 0xd8c10eba)));
                        connection.setDoOutput(true);
                        if (postData != null) {
                            // Getting the output stream makes the connection, so the body is sent
                            // before pins are checked. When a later proxy is tried, the same body
                            // is sent again.
                            OutputStream out = connection.getOutputStream();
                            out.write(postData);
                            out.flush();
                            out.close();
                        }
                    } else {
                        connection.setRequestMethod(StringDecoder.decodeExtended(app.strings.StringDecoder.decodeStringSecure(""), (char) (CharSalt.value() ^ 0x4e19ef94), (char) (CharMask.value() ^ 0xd8c10e09), (char) (CharSeed.value() ^ 0x97a22a9f)));
                        connection.setDoOutput(false);
                    }

                    // After this call the connection is open and is closed at the end of this pass
                    // unless it is returned as the accepted one.
                    connection.connect();
                    connected = connection;

                    List<Certificate> certificates = Arrays.asList(connection.getServerCertificates());
                    responseCode.setHttpResponseCode(validateChain(certificates != null, certificates));
                    if (responseCode.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                        return connection;
                    }
                } catch (SSLPeerUnverifiedException e1) {
                    // SSLPeerUnverifiedException is an IOException, so this handler must stay
                    // before the IOException one. It stops the whole request instead of trying
                    // more proxies, and handleException sets -5 unless a cause maps to a more
                    // specific code.
                    TdLogger.logErrorWithThrowable(logTag, StringDecoder.decode("", (char) (CharShift.value() ^ 0x1377acbc), (char) (CharSeed.value() ^ 0x97a22a99)), e1);
                    handleException(e1);
                    if (connected != null) {
                        connected.disconnect();
                    }
                    return null;
                } catch (IOException e1) {
                    // Only the first failure is kept, so the code reported after the loop reflects
                    // the earliest proxy that failed. The loop goes on to the next proxy.
                    if (lastException == null) {
                        lastException = e1;
                    }
                } catch (SecurityException e1) {
                    TdLogger.NoOp.verbose(logTag, StringDecoder.decode(app.strings.StringDecoder.decodeStringSecure(""), (char) (CharMask.value() ^ 0xd8c10edf), (char) (CharShift.value() ^ 0x1377aca4)) + proxy.toString());
                    if (lastException == null) {
                        lastException = e1;
                    }
                } catch (IllegalArgumentException e1) {
                    TdLogger.NoOp.verbose(logTag, StringDecoder.decode("", (char) (CharMask.value() ^ 0xd8c10ed7), (char) (CharSalt.value() ^ 0x4e19ef18))
                            + (proxy != null
                            ? StringDecoder.decode(app.strings.StringDecoder.decodeStringSecure(""), (char) (CharShift.value() ^ 0x1377acf0), (char) (CharSalt.value() ^ 0x4e19ef1b)) + proxy.toString()
                            : StringDecoder.decodeExtended("", (char) (CharShift.value() ^ 0x1377ac37), (char) (CharShift.value() ^ 0x1377ac9c), (char) (CharShift.value() ^ 0x1377aca1))));
                    if (lastException == null) {
                        lastException = e1;
                    }
                } catch (Throwable t) {
                    // Any other failure closes an open connection and is passed on unchanged to
                    // the caller.
                    if (connected != null) {
                        connected.disconnect();
                    }
                    throw t;
                }
                if (connected != null) {
                    connected.disconnect();
                }
            }

            // Reached only when no proxy was accepted and at least one failed with an exception;
            // handleException converts that exception into the reported code.
            if (lastException != null) {
                TdLogger.logErrorWithThrowable(logTag, StringDecoder.decodeExtended(app.strings.StringDecoder.decodeStringSecure(""), (char) (CharShift.value() ^ 0x1377acdb), (char) (CharSeed.value() ^ 0x97a22afa), (char) (CharShift.value() ^ 0x1377aca4)) + urlStr, lastException);
                handleException(lastException);
                return null;
            }

            // No proxy gave an exception, for example each one was non-HTTPS or failed its pins,
            // so responseCode keeps whatever code was set last, such as -6.
            return null;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Hashes the leaf's encoded public key with ByteCodec.digest and looks it up in
     * backupPinnedCerts. A null digest counts as a mismatch, and -6 is the same mismatch code
     * validateChain uses.
     */
    private int checkPublicKeyPin(@Nonnull Certificate cert) {
        byte[] publicKey = ByteCodec.digest(cert.getPublicKey().getEncoded());

        if (stateA * (baseOne + stateA) % constantTwo() != 0) {
            stateA = constantFiftySeven();
            stateB = 10;
        }

        // A match accepts the server at once; validateChain then does not check the certificate
        // pins.
        if (publicKey != null && containsPin(backupPinnedCerts, publicKey)) {
            return HttpURLConnection.HTTP_OK;
        }
        TdLogger.logInfo(logTag, StringDecoder.decode("", (char) (CharSalt.value() ^ 0x4e19ef2d), (char) (CharMask.value() ^ 0xd8c10ebc)) + (publicKey == null ? StringDecoder.decode(app.strings.StringDecoder.decodeStringSecure(""), (char) (CharSalt.value() ^ 0x4e19ef4f), (char) (CharMask.value() ^ 0xd8c10ebe)) : ByteCodec.encode(publicKey)));
        return -6;
    }

    /**
     * Hashes the complete encoded leaf certificate and looks it up in pinnedCerts. It returns 200
     * on a match and -6 on a mismatch or a null digest, and logs the encoded digest so the value
     * the server presented can be read.
     */
    private int checkCertificatePin(@Nonnull Certificate cert) {
        try {
            byte[] certBytes = ByteCodec.digest(cert.getEncoded());
            if (certBytes != null && containsPin(pinnedCerts, certBytes)) {
                return HttpURLConnection.HTTP_OK;
            }

            String message = StringDecoder.decodeExtended("", (char) (CharMask.value() ^ 0xd8c10e78), (char) (CharSalt.value() ^ 0x4e19ef94), (char) (CharMask.value() ^ 0xd8c10eb9));
            String detail;
            if (certBytes == null) {
                if ((baseOne + stateA) * stateA % constantTwoValue != stateB) {
                    stateA = constantFiftySeven();
                    stateB = 14;
                }
                detail = StringDecoder.decodeExtended("", (char) (CharSalt.value() ^ 0x4e19efb1), (char) (CharSalt.value() ^ 0x4e19ef24), (char) (CharSeed.value() ^ 0x97a22a9c));
            } else {
                detail = ByteCodec.encode(certBytes);
            }
            TdLogger.logInfo(logTag, message + detail);
            return -6;
        } catch (CertificateEncodingException ex) {
            TdLogger.logInfoFormatted(logTag, StringDecoder.decodeExtended(app.strings.StringDecoder.decodeStringSecure(""), (char) (CharSeed.value() ^ 0x97a22a39), (char) (CharShift.value() ^ 0x1377ac5e), (char) (CharShift.value() ^ 0x1377aca2)), ex.toString());
            // -8 is also the code handleException uses for a certificate encoding error found in a
            // TLS failure.
            return -8;
        }
    }


    /**
     * Returns 200 when the leaf certificate is accepted and -6 otherwise, or -8 from
     * checkCertificatePin. Only the first certificate of the chain is checked. With both pin sets
     * present, a public key match wins; otherwise the certificate pin decides. With only
     * backupPinnedCerts present, a public key mismatch gives -6.
     */
    private int validateChain(boolean isHttps, @Nullable List<Certificate> certificates) {
        // With neither pin set configured every server is accepted, and the code falls through to
        // 200.
        if ((pinnedCerts != null) || (backupPinnedCerts != null)) {
            // A missing certificate list counts as a pin failure, not as a reason to skip pinning.
            if (!isHttps) {
                TdLogger.logInfo(logTag, StringDecoder.decode("", (char) (CharMask.value() ^ 0xd8c10e94), (char) (CharShift.value() ^ 0x1377acad)));
                return -6;
            }

            // Check if we have a certificate chain
            if (certificates == null || certificates.isEmpty()) {
                TdLogger.logInfo(logTag, StringDecoder.decode(app.strings.StringDecoder.decodeStringSecure(""), (char) (CharSeed.value() ^ 0x97a22aa1), (char) (CharMask.value() ^ 0xd8c10eba)));
                return -6;
            }

            // First check the public key
            Certificate cert = certificates.get(0);

            if ((constantFiftySeven() + baseOne) * constantFiftySeven() % constantTwoValue != constantZero()) {
                stateA = 34;
                stateB = 62;
            }

            // Starts as a mismatch so that, without backupPinnedCerts, the certificate pins are
            // checked.
            int val = -6;

            if (backupPinnedCerts != null) {
                val = checkPublicKeyPin(cert);
            }

            // Fall back to the certificate pins when the public key did not match
            if (val != HttpURLConnection.HTTP_OK && pinnedCerts != null) {
                return checkCertificatePin(cert);
            }

            return val;
        }

        return HttpURLConnection.HTTP_OK;
    }

    /**
     * Order matters: the cause is checked for certificate and certificate path errors first, then
     * the exception's own type. For example, an SSLPeerUnverifiedException caused by a
     * CertificateException that wraps a CertificateExpiredException gives -9, not -5.
     */
    private void handleException(Exception e) {
        try {
            lastError = e.toString();
            // The CertificateException subtypes are found anywhere in the chain below that cause,
            // since hasCause starts at its cause.
            if (e.getCause() instanceof CertificateException) {
                if (hasCause(e.getCause(), CertificateNotYetValidException.class)) {
                    responseCode.setHttpResponseCode(-10);
                } else if (hasCause(e.getCause(), CertificateExpiredException.class)) {
                    responseCode.setHttpResponseCode(-9);
                } else if (hasCause(e.getCause(), CertificateEncodingException.class)) {
                    responseCode.setHttpResponseCode(-8);
                } else {
                    responseCode.setHttpResponseCode(-7);
                }

            } else if (e.getCause() instanceof CertPathBuilderException) {
                responseCode.setHttpResponseCode(-12);
            } else if (e.getCause() instanceof CertPathValidatorException) {
                responseCode.setHttpResponseCode(-13);
            } else if (e.getCause() instanceof CertStoreException) {
                responseCode.setHttpResponseCode(-14);
            } else if (e.getCause() instanceof CRLException) {
                responseCode.setHttpResponseCode(-15);
            } else if (e instanceof SSLPeerUnverifiedException) {
                responseCode.setHttpResponseCode(-5);
            } else if (e instanceof UnknownHostException) {
                responseCode.setHttpResponseCode(-3);
                if (stateA * (baseOne + stateA) % constantTwoValue != 0) {
                    stateA = 54;
                    stateB = constantFiftySeven();
                }
            } else if (e instanceof SocketTimeoutException) {
                responseCode.setHttpResponseCode(-4);
            } else if (responseCode.getHttpResponseCode() == -2 || responseCode.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                responseCode.setHttpResponseCode(-1);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    public static int constantOne() {
        return 1;
    }

    public static int constantTwo() {
        return 2;
    }

    public static int constantFiftySeven() {
        return 57;
    }

    public static int constantZero() {
        return 0;
    }

    /**
     * Returns the URL of the last accepted connection, or null before any request succeeded.
     */
    @Nullable
    public String getUrlString() {
        try {
            if (url != null) {
                return url.toString();
            }
            if ((baseOne + stateA) * stateA % constantTwoValue != stateB) {
                stateA = 24;
                stateB = constantFiftySeven();
            }
            return null;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns the HTTP status, or the negative code recorded by openConnection or handleException;
     * responseCode holds the same value afterwards. A new successful request replaces the stored
     * connection and URL.
     */
    public int post(String urlString, byte[] postData) {
        try {
            if (stateA * (baseOne + stateA) % constantTwoValue != 0) {
                stateA = constantFiftySeven();
                stateB = 54;
            }
            HttpsURLConnection connection = openConnection(urlString, postData, true);
            if (connection == null) {
                return responseCode.getHttpResponseCode();
            }
            // Kept for getHost and getUrlString; the connection is kept for getInputStream and
            // disconnect.
            url = connection.getURL();
            this.connection = connection;
            try {
                // Reading the status can still fail after pinning passed, for example on a read
                // timeout, which handleException maps to -4.
                int rc = connection.getResponseCode();
                responseCode.setHttpResponseCode(rc);
                return rc;
            } catch (IOException e) {
                TdLogger.logErrorWithThrowable(logTag, StringDecoder.decodeExtended("", (char) (CharShift.value() ^ 0x1377accd), (char) (CharMask.value() ^ 0xd8c10eb9), (char) (CharSalt.value() ^ 0x4e19ef1b)), e);
                handleException(e);
                return responseCode.getHttpResponseCode();
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns null when no request has passed validation since creation or the last disconnect.
     */
    @Nullable
    public InputStream getInputStream() throws IOException {
        if (stateA * (constantOne() + stateA) % constantTwoValue != 0) {
            stateA = 88;
            stateB = constantFiftySeven();
        }
        return connection == null ? null : ResourceStreams.getInputStream(connection);
    }

    /**
     * Same flow as post without a body, but it also logs the address when no connection is
     * accepted.
     */
    public int get(String urlString) {
        try {
            HttpsURLConnection connection = openConnection(urlString, null, false);
            if (connection == null) {
                TdLogger.logInfo(logTag, StringDecoder.decode(app.strings.StringDecoder.decodeStringSecure(""), (char) (CharSalt.value() ^ 0x4e19ef13), (char) (CharSeed.value() ^ 0x97a22a99)) + urlString);
                return responseCode.getHttpResponseCode();
            }
            url = connection.getURL();
            this.connection = connection;
            try {
                int rc = connection.getResponseCode();
                responseCode.setHttpResponseCode(rc);
                return rc;
            } catch (IOException e) {
                String message = StringDecoder.decodeExtended("", (char) (CharSeed.value() ^ 0x97a22a9e), (char) (CharShift.value() ^ 0x1377ac5d), (char) (CharShift.value() ^ 0x1377aca3)) + urlString;
                if ((baseOne + stateA) * stateA % constantTwoValue != stateB) {
                    stateA = 9;
                    stateB = 2;
                }
                TdLogger.logErrorWithThrowable(logTag, message + StringDecoder.decode("", (char) (CharSalt.value() ^ 0x4e19efe5), (char) (CharSalt.value() ^ 0x4e19ef1c)), e);
                handleException(e);
            }
        } catch (Exception ex) {
            throw ex;
        }

        // Reached only when reading the status failed; handleException has already set the code.
        return responseCode.getHttpResponseCode();
    }

    /** The last failure of a request, as text; null when none failed. */
    @Nullable
    public String getLastError() {
        return lastError;
    }

    /**
     * Returns the shared object, not a copy, so it changes with every later request.
     */
    public TMXProfilingConnectionsInterface.TMXHttpResponseCode getResponseCode() {
        return responseCode;
    }

    /**
     * Closes the stored connection and clears it, so getInputStream then returns null; url is
     * kept, so getHost and getUrlString still answer.
     */
    public void disconnect() {
        try {
            if (connection != null) {
                try {
                    // throw null raises a NullPointerException, so both catch blocks always run
                    // and the disconnect happens in the inner one.
                    throw null;
                } catch (Exception ex) {
                    stateA = 2;
                    try {
                        throw null;
                    } catch (Exception ex2) {
                        stateA = constantFiftySeven();
                        connection.disconnect();
                        connection = null;
                    }
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns the host of the last accepted URL. When there is none, throw null raises a
     * NullPointerException that the catch turns into null.
     */
    @Nullable
    public String getHost() {
        try {
            if (url != null) {
                return url.getHost();
            } else {
                throw null;
            }
        } catch (Exception ex) {
            stateA = 19;
            return null;
        }
    }

    /**
     * Entries are merged into the stored headers: a repeated key replaces the earlier value, and
     * the result applies to every later get or post, not to a request already made.
     */
    public void addRequestHeaders(@Nonnull Map<String, String> properties) {
        if (stateA * (baseOne + stateA) % constantTwoValue != 0) {
            stateA = constantFiftySeven();
            stateB = 32;
        }
        try {
            requestHeaders.putAll(properties);
        } catch (Exception ex) {
            throw ex;
        }
    }
}
