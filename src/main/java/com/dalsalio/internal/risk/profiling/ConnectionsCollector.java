/*
 * Fetches a connections description from the native gatherer during collect and writes it into the
 * feature map during populate, passed through StringChecks.truncate with a limit of 1024. The
 * value lives in the public connectionsInfo field between the two calls, so collect has to run
 * first for populate to write anything but null.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringDecoder;

import com.dalsalio.internal.rl.profiling.TdLogger;
import com.dalsalio.internal.rl.profiling.NativeGatherer;
import com.dalsalio.internal.rl.profiling.StringChecks;

import java.util.Map;

public class ConnectionsCollector extends BaseCollector {

    private static final String LOG_TAG = TdLogger.buildTag(ConnectionsCollector.class);

    /**
     * Public, and replaced on each collect that has a payload. It stays null until then, and a
     * null result from the gatherer is stored as it is.
     */
    public String connectionsInfo;

    public ConnectionsCollector(long minCollectorTimeout) {
        super(minCollectorTimeout);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_CONNECTIONS;
    }

    @Override
    public void collect(CollectorInput collectorInput, Map<String, String> collectorCache) throws InterruptedException {
        // Without a payload the earlier value is kept, so populate writes whatever a previous call
        // stored.
        if (collectorInput.getPayload() == null) {
            return;
        }

        connectionsInfo = NativeGatherer.getInstance().getConnections(collectorInput.getPayload());

        TdLogger.NoOp.debug(LOG_TAG, connectionsInfo == null ? StringDecoder.decodeStringSecure("16079") : "Get connections info" + connectionsInfo);
    }

    @Override
    public void populate(Map<String, String> features) {
        if (features == null) {
            return;
        }

        // Replaces any entry already under this key.
        features.put(ProfileKey.CONNECTIONS_INFO.getKey(), StringChecks.truncate(connectionsInfo, 1024));
    }
}
