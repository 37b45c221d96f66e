/*
 * Sends each profiling HTTP request synchronously on the caller's thread through a new
 * PinnedHttpConnection built with this instance's timeout. The setters return this so that setup
 * calls can be chained before requests are made.
 */
package com.dalsalio.TrustDefender.RL.TMXProfilingConnections;

import com.dalsalio.TrustDefender.RL.TMXProfilingConnectionsInterface;
import com.dalsalio.internal.rl.profiling.TdLogger;
import com.dalsalio.internal.rl.tmxprofilingconnections.HttpRequestTask;
import com.dalsalio.internal.rl.tmxprofilingconnections.PinnedHttpConnection;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * The default connections: each request goes through its own pinned HTTPS connection. No pins are
 * set, so the platform's certificate checks decide.
 */
public class TMXProfilingConnections implements TMXProfilingConnectionsInterface {

    private static final int DEFAULT_TIMEOUT_MILLIS = 30000;

    private int timeoutMillis = DEFAULT_TIMEOUT_MILLIS;

    public TMXProfilingConnections setConnectionTimeout(int timeout, TimeUnit unit) {
        // Converts through milliseconds: for example, 30 with TimeUnit.SECONDS stores 30000. The
        // value is read only when a later request builds its connection.
        timeoutMillis = (int) unit.toMillis(timeout);
        return this;
    }

    public TMXProfilingConnections disableNonfatalLogs() {
        // This is a static logger setting, so it affects every instance, and nothing here turns
        // logging back on.
        TdLogger.setLoggingDisabled(true);
        return this;
    }

    @Override
    public void httpRequest(HttpMethod method, String url, @Nullable Map<String, String> headers,
                            @Nullable byte[] body, TMXCallback callback) {
        // run is called directly, so the request blocks the caller until the callback has
        // completed.
        new HttpRequestTask(new PinnedHttpConnection(null, null, timeoutMillis), method, url, headers, body, 0,
                callback).run();
    }
}
