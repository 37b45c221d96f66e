/*
 * Runs one HTTP GET or POST through a PinnedHttpConnection as a Runnable, retrying until the
 * connection reports success or a terminal code. The constructor puts any extra headers on the
 * connection straight away and clamps the retry count. run() then loops over performRequest(),
 * which sends the request and logs its timing, and it reads the outcome back from
 * connection.getResponseCode() after each attempt. When the loop ends, the callback, if any, gets
 * the final code and, for HTTP 200 only, the response stream, and the finally block disconnects
 * the connection.
 */
package com.dalsalio.internal.rl.tmxprofilingconnections;

import com.dalsalio.TrustDefender.RL.TMXProfilingConnectionsInterface;
import com.dalsalio.internal.rl.profiling.TdLogger;

import protection.strings.StringUnscrambler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.annotation.Nonnull;

public class HttpRequestTask implements Runnable {

    private static final String tag;
    @Nonnull
    private final PinnedHttpConnection connection;
    @Nonnull
    private final String url;

    /**
     * May be null; run() then skips the callback but still disconnects the connection.
     */
    private final TMXProfilingConnectionsInterface.TMXCallback callback;
    /**
     * Sent only for POST; a GET ignores it.
     */
    private final byte[] body;
    /**
     * Extra attempts after the first, never negative, so run() makes at most maxRetries + 1
     * attempts.
     */
    private final int maxRetries;
    @Nonnull
    private final TMXProfilingConnectionsInterface.HttpMethod method;
    public HttpRequestTask(@Nonnull PinnedHttpConnection connection,
                            @Nonnull TMXProfilingConnectionsInterface.HttpMethod method,
                            @Nonnull String url,
                            Map<String, String> optionalRequestHeaders,
                            byte[] body,
                            int maxRetries,
                            TMXProfilingConnectionsInterface.TMXCallback callback) {
            this.connection = connection;

        // Headers go onto the shared connection at construction, not when run() executes, so every
        // attempt carries them; a null or empty map leaves the connection untouched.
        if (optionalRequestHeaders != null && !optionalRequestHeaders.isEmpty()) {
            connection.addRequestHeaders(optionalRequestHeaders);
        }

            this.method = method;
            this.body = body;
            this.callback = callback;
            this.url = url;

            // A negative count is clamped to 0, which still allows one attempt in run().
            if (maxRetries <= 0) {
                maxRetries = 0;
            }
            this.maxRetries = maxRetries;
    }

    /**
     * Sends the request once (GET or POST) and logs the outcome.
     */
    private void performRequest(boolean isRetry) {
        final long startNs = System.nanoTime();

        TdLogger.NoOp.debugFormatted(tag, StringDecoder.decode3("",(char) (ConstantsB.keyPartB() ^ 0x4e19efb3),(char) (ConstantsB.keyPartB() ^ 0x4e19ef3b),(char) (ConstantsB.keyPartB() ^ 0x4e19ef1a)) + url,
                isRetry ? StringDecoder.decode3("",(char) (ConstantsD.keyPartD() ^ 0x1377ac1b),(char) (ConstantsD.keyPartD() ^ 0x1377ac05),(char) (ConstantsA.keyPartA() ^ 0x97a22a9c)) : StringDecoder.decode3("",(char) (ConstantsD.keyPartD() ^ 0x1377acc3),(char) (ConstantsA.keyPartA() ^ 0x97a22a7d),(char) (ConstantsD.keyPartD() ^ 0x1377aca6)));

        // Stays -1 when the method is neither GET nor POST, so nothing is sent and the failure
        // branch below is taken.
        int responseCode = -1;
        if (this.method == TMXProfilingConnectionsInterface.HttpMethod.GET) {
            responseCode = connection.get(url);
        } else if (this.method == TMXProfilingConnectionsInterface.HttpMethod.POST) {
            responseCode = connection.post(url, this.body);
        }

        // Integer division truncates, so 1,999,999 ns elapsed gives 1 ms.
        final long deltaMs = (System.nanoTime() - startNs) / 1000000L;
        // A negative result means the attempt failed: the warning includes the connection's
        // recorded response code, and the method returns without the success log. run() judges the
        // outcome through connection.getResponseCode(), not through this local value.
        if (responseCode < 0) {
            TdLogger.logWarning(tag, StringDecoder.decode2(StringUnscrambler.unscramble(""),(char) (ConstantsD.keyPartD() ^ 0x1377ace8),(char) (ConstantsB.keyPartB() ^ 0x4e19ef1e)) + url + StringDecoder.decode3("",(char) (ConstantsD.keyPartD() ^ 0x1377ac6b),(char) (ConstantsC.keyPartC() ^ 0xd8c10ed5),(char) (ConstantsA.keyPartA() ^ 0x97a22a9b)) + connection.getResponseCode().toString() + StringDecoder.decode2(StringUnscrambler.unscramble(""),(char) (ConstantsA.keyPartA() ^ 0x97a22ae9),(char) (ConstantsC.keyPartC() ^ 0xd8c10ebe)) + deltaMs + StringDecoder.decode2("",(char) (ConstantsD.keyPartD() ^ 0x1377ac7f),(char) (ConstantsB.keyPartB() ^ 0x4e19ef1e)));
            return;
        }

        String encoded = StringUnscrambler.unscramble("");
        char first = (char) (ConstantsA.keyPartA() ^ 0x97a22acf);
        if ((seedA + seedB) * seedB % modulus != expectedRemainder) {
            seedB = 81;
            expectedRemainder = getKeyConstant();
        }
        TdLogger.NoOp.debug(tag, StringDecoder.decode2(encoded, first,(char) (ConstantsC.keyPartC() ^ 0xd8c10eb4)) + connection.getHost() + StringDecoder.decode2("",(char) (ConstantsC.keyPartC() ^ 0xd8c10e7c),(char) (ConstantsC.keyPartC() ^ 0xd8c10ebf)) + deltaMs + StringDecoder.decode3(StringUnscrambler.unscramble(""),(char) (ConstantsB.keyPartB() ^ 0x4e19ef73),(char) (ConstantsA.keyPartA() ^ 0x97a22a1a),(char) (ConstantsD.keyPartD() ^ 0x1377aca3)));
    }

    public static int getKeyConstant() {
        return 78;
    }
    // Opaque-predicate state; only used to obscure control flow.
    public static int modulus = 2;
    public static int expectedRemainder;
    public static int seedA = 1;
    public static int seedB;

    static {
        seedB = 9;
        // tag is final and is assigned only in the inner catch. throw null raises a
        // NullPointerException and integer division by zero raises an ArithmeticException, so both
        // catches always run and tag is set when the class initializes.
        try {
            throw null;
        } catch (Exception npe) {
            seedB = getKeyConstant();
            int div = 0;
            try {
                while (true) {
                    div /= 0;
                }
            } catch (Exception e) {
                seedB = getKeyConstant();
                tag = TdLogger.buildTag(HttpRequestTask.class);
            }
        }
    }

    @Override
    public void run() {
        // Read before the first attempt, so if the connection already reports success or -5/-6,
        // the loop sends nothing.
        TMXProfilingConnectionsInterface.TMXHttpResponseCode responseCode = connection.getResponseCode();

        // With maxRetries = 2, the bound i <= maxRetries allows i = 0, 1 and 2, so at most three
        // attempts; only i = 0 is passed to performRequest as a first attempt.
        for (int i = 0;
             i <= maxRetries && !responseCode.succeeded() && responseCode.getHttpResponseCode() != -6 && responseCode.getHttpResponseCode() != -5;
             ++i) {

            // Retry until the request succeeds, a terminal code (-5 / -6) is returned or the retries run out.
            this.performRequest(i != 0);
            responseCode = connection.getResponseCode();

            if (!responseCode.succeeded()) {
                TdLogger.logWarning(tag, StringDecoder.decode2("",(char) (ConstantsB.keyPartB() ^ 0x4e19efeb),(char) (ConstantsC.keyPartC() ^ 0xd8c10ebe)) + responseCode.getHttpResponseCode() + StringDecoder.decode3(StringUnscrambler.unscramble(""),(char) (ConstantsA.keyPartA() ^ 0x97a22a84),(char) (ConstantsC.keyPartC() ^ 0xd8c10e52),(char) (ConstantsB.keyPartB() ^ 0x4e19ef1c)) + url);
            }
        }

        try {
            if (null != callback) {

                InputStream inputStream = null;
                // Only exactly HTTP 200 gets a stream; any other code, including other 2xx codes,
                // passes null.
                if (responseCode.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                }
                // The connection is disconnected right after this returns, so the callback must
                // finish reading the stream inside onComplete.
                callback.onComplete(responseCode, inputStream);
            }
        } catch (IOException e) {
            String message = StringDecoder.decode3("",(char) (ConstantsB.keyPartB() ^ 0x4e19efa0),(char) (ConstantsA.keyPartA() ^ 0x97a22ad1),(char) (ConstantsC.keyPartC() ^ 0xd8c10eb9)) + responseCode.toString();
            String encoded = StringUnscrambler.unscramble("");
            char first = (char) (ConstantsB.keyPartB() ^ 0x4e19efff);
            if ((seedA + seedB) * seedB % modulus != expectedRemainder) {
                seedB = getKeyConstant();
                expectedRemainder = 37;
            }
            TdLogger.logInfo(tag, message + StringDecoder.decode3(encoded, first,(char) (ConstantsA.keyPartA() ^ 0x97a22ae7),(char) (ConstantsA.keyPartA() ^ 0x97a22a9a)) + connection.getLastError());
        } finally {
            // Runs on every path, including when callback is null or an exception leaves the try
            // block.
            connection.disconnect();
        }
    }
}
