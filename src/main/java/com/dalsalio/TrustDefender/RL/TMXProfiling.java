/*
 * Runs device profiling as one instance per process. init stores the configuration and context,
 * registers the collectors and initialises the native gatherer; the first time for an application
 * context it also starts the screen receiver and the location updates that feed lastLocation.
 * profile queues each request on one daemon thread, so requests run one at a time in call order.
 * sendProfile fetches the server configuration with a GET, runs the registered collectors and
 * POSTs the merged, compressed values. The finally block hands a status to the callback even when
 * sendProfile fails, and a profile sent before init ends as TMX_NotConfigured.
 */
package com.dalsalio.TrustDefender.RL;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dalsalio.TrustDefender.RL.TMXProfilingConnections.TMXProfilingConnections;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ContextHolder;
import com.dalsalio.internal.risk.profiling.EncodedParams;
import com.dalsalio.internal.risk.profiling.ProfileKey;
import com.dalsalio.internal.risk.profiling.ProfilingController;
import com.dalsalio.internal.risk.profiling.ScreenStateReceiver;
import com.dalsalio.internal.rl.profiling.CollectorRegistry;
import com.dalsalio.internal.rl.profiling.MockLocationDetector;
import com.dalsalio.internal.rl.profiling.NativeGatherer;
import com.dalsalio.internal.rl.profiling.ProfileConfigParser;
import com.dalsalio.internal.rl.profiling.TdLogger;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

/**
 * The profiling SDK's entry point, one per process. init takes the configuration, registers the
 * collectors and starts the location updates; profile reads the profiling server's configuration,
 * runs the collectors and sends what they collected, on the profiling thread, and hands the result
 * to its callback.
 */
public class TMXProfiling {

    private static final String TAG = TdLogger.buildTag(TMXProfiling.class);
    private static final String NATIVE_LIBRARY = "TMXProfiling-RL-6.3-82-jni";
    private static final long LOCATION_INTERVAL_MILLIS = 60000L;
    private static final long LOCATION_FASTEST_INTERVAL_MILLIS = 10000L;
    private static final int LOCATION_PRIORITY = 0;
    private static final TMXProfiling INSTANCE = new TMXProfiling();

    /**
     * A single daemon thread, so queued profile requests never overlap and never keep the process
     * alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TMXProfiling");
        thread.setDaemon(true);
        return thread;
    });
    private final ProfilingController locationController = new ProfilingController();
    /**
     * These fields are volatile because init writes them on the caller's thread and sendProfile
     * reads them on the profiling thread.
     */
    private volatile TMXConfig config;
    private volatile ContextHolder contextHolder;
    @Nullable
    private volatile Location lastLocation;

    private TMXProfiling() {
    }

    public static TMXProfiling getInstance() {
        return INSTANCE;
    }

    public void init(TMXConfig config) {
        Context context = config.getContext().getApplicationContext();
        // Compared before the holder is replaced, so a repeated init with the same application
        // context leaves first false and does not start the receiver and location thread a second
        // time.
        boolean first = contextHolder == null || contextHolder.context != context;
        contextHolder = new ContextHolder(context);
        this.config = config;
        CollectorRegistry.getInstance().registerCollectors();
        NativeGatherer.getInstance().initialize(contextHolder, NATIVE_LIBRARY, false, false);
        if (first) {
            // Once per application: the screen receiver and the location updates.
            ScreenStateReceiver.register(this, contextHolder);
            // Location callbacks get their own thread, which is started before the controller
            // receives it.
            HandlerThread locationThread = new HandlerThread("TMXLocation");
            locationThread.start();
            locationController.initialize(context, LOCATION_INTERVAL_MILLIS, LOCATION_FASTEST_INTERVAL_MILLIS,
                    LOCATION_PRIORITY, location -> lastLocation = location,
                    () -> TdLogger.logInfo(TAG, "Location updates started"), locationThread);
        }
    }

    /**
     * Profiles the device for the options' session. The callback gets the result on the profiling
     * thread, also when the profile fails.
     */
    public TMXProfilingHandle profile(TMXProfilingOptions options, TMXProfilingHandle.ResultCallback callback) {
        // A request without a session id gets a random UUID with its dashes removed, so 36
        // characters become 32 hex digits.
        String sessionID = options.getSessionID() != null ? options.getSessionID()
                : UUID.randomUUID().toString().replace("-", "");
        executor.execute(() -> {
            // Starts as the internal error so that a RuntimeException from sendProfile, which
            // neither branch catches, still reports a status through finally.
            TMXStatusCode status = TMXStatusCode.TMX_Internal_Error;
            try {
                status = sendProfile(options, sessionID);
            } catch (InterruptedException e) {
                status = TMXStatusCode.TMX_Interrupted_Error;
            } finally {
                callback.complete(new TMXProfilingHandle.Result(sessionID, status));
            }
        });
        // Returns at once, carrying the same session id that the callback's result will carry.
        return new TMXProfilingHandle(sessionID);
    }

    /** Stops the location updates while the screen is off; the controller stops them while connecting. */
    public void pauseProfiling() {
        locationController.setConnecting(true);
    }

    public void resumeProfiling() {
        locationController.setConnecting(false);
    }

    private TMXStatusCode sendProfile(TMXProfilingOptions options, String sessionID) throws InterruptedException {
        // Read into a local once, so an init running at the same time cannot swap the
        // configuration partway through this run.
        TMXConfig config = this.config;
        if (config == null) {
            return TMXStatusCode.TMX_NotConfigured;
        }
        TMXProfilingConnectionsInterface connections = config.getProfilingConnections() != null
                ? config.getProfilingConnections() : new TMXProfilingConnections();
        // Org and session id form the configuration request's query string and are merged into the
        // profile later.
        EncodedParams session = new EncodedParams()
                .putValue(ProfileKey.ORG_ID.getKey(), config.getOrgId(), false)
                .putValue(ProfileKey.SESSION_ID.getKey(), sessionID, false);

        ServerConfigReader serverConfig = new ServerConfigReader(config.getOrgId(), sessionID);
        // httpRequest hands its outcome to serverConfig before it returns, so the reader's fields
        // are final by the checks below.
        connections.httpRequest(TMXProfilingConnectionsInterface.HttpMethod.GET,
                config.getFPServer() + "?" + session.toQueryString(), null, null, serverConfig);
        // An interrupt while parsing is checked first and surfaces through profile as
        // TMX_Interrupted_Error.
        if (serverConfig.interrupted) {
            throw new InterruptedException();
        }
        // For example, -4 maps to TMX_NetworkTimeout_Error, and 404 or -3 map to
        // TMX_Connection_Error.
        if (!serverConfig.responseCode.succeeded()) {
            return TMXStatusCode.forResponseCode(serverConfig.responseCode);
        }
        // parser stays null when no body came, so a 2xx response without a body still fails here.
        if (serverConfig.parser == null || !serverConfig.parser.hasValue()) {
            return TMXStatusCode.TMX_ServerConfig_Error;
        }

        // The same timestamp goes to collectAll and collectResults, tying the results to this run.
        long startNanos = System.nanoTime();
        CollectorInput input = new CollectorInput(contextHolder, config, sessionID, locationInfo(), null);
        CollectorRegistry registry = CollectorRegistry.getInstance();
        // When the native library is not loaded, disableNative is true and collectors that need
        // native code are skipped.
        registry.collectAll(startNanos, input, !NativeGatherer.getInstance().isLoaded(), false);
        EncodedParams profile = new EncodedParams()
                .mergeFrom(registry.collectResults(startNanos, true))
                .mergeFrom(session);
        List<String> customAttributes = options.getCustomAttributes();
        if (customAttributes != null) {
            // A list of "a" and "b" is sent as "a,b"; a null list adds no key.
            profile.putValue(ProfileKey.CUSTOM_ATTRIBUTES.getKey(), TextUtils.join(",", customAttributes), false);
        }

        // A one-element array lets the lambda store the code. If the callback never runs, -2
        // remains and maps to TMX_Connection_Error.
        final TMXProfilingConnectionsInterface.TMXHttpResponseCode[] sent =
                {new TMXProfilingConnectionsInterface.TMXHttpResponseCode(-2)}; // no response
        connections.httpRequest(TMXProfilingConnectionsInterface.HttpMethod.POST, config.getFPServer(), null,
                profile.toCompressedBytes(), (responseCode, body) -> sent[0] = responseCode);
        return TMXStatusCode.forResponseCode(sent[0]);
    }

    @Nullable
    private CollectorInput.LocationInfo locationInfo() {
        // Read once so that the null check and the fields below use the same fix.
        Location location = lastLocation;
        if (location == null) {
            return null;
        }
        LocationManager manager = (LocationManager) contextHolder.context.getSystemService(Context.LOCATION_SERVICE);
        // Accuracy is null when the fix has none, and location counts as disabled when no manager
        // is returned.
        return new CollectorInput.LocationInfo(location.getLatitude(), location.getLongitude(),
                location.hasAccuracy() ? location.getAccuracy() : null,
                manager != null && manager.isLocationEnabled(), MockLocationDetector.isMockLocation(location));
    }

    /** Reads the profiling server's configuration from the response to the configuration request. */
    private static final class ServerConfigReader implements TMXProfilingConnectionsInterface.TMXCallback {
        private final String orgId;
        private final String sessionID;
        /**
         * Starts at -2 so that a request whose callback never fires reads as a connection error.
         */
        TMXProfilingConnectionsInterface.TMXHttpResponseCode responseCode =
                new TMXProfilingConnectionsInterface.TMXHttpResponseCode(-2); // no response
        ProfileConfigParser parser;
        boolean interrupted;

        ServerConfigReader(String orgId, String sessionID) {
            this.orgId = orgId;
            this.sessionID = sessionID;
        }

        @Override
        public void onComplete(TMXProfilingConnectionsInterface.TMXHttpResponseCode responseCode, @Nullable InputStream body) {
            this.responseCode = responseCode;
            // The body can only be read during this call, so it is parsed here and not in
            // sendProfile.
            if (body != null) {
                parser = new ProfileConfigParser();
                try {
                    parser.parseDecodedStream(body, orgId, sessionID);
                } catch (InterruptedIOException e) {
                    // onComplete declares no checked exception, so the interrupt is recorded as a
                    // flag and sendProfile rethrows it as InterruptedException.
                    interrupted = true;
                }
            }
        }
    }
}
