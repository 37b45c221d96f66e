package com.dalsalio.TrustDefender.RL;

import android.content.Context;

import com.dalsalio.internal.rl.profiling.TdLogger;

/**
 * The profiling configuration: the organisation, the profiling server, the connections and the
 * options that are turned off.
 */
public class TMXConfig {

    private String orgId;
    private Context context;
    private String fpServer;
    private TMXProfilingConnectionsInterface profilingConnections;
    private long disabledOptions;

    public TMXConfig setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    public TMXConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    public TMXConfig setFPServer(String fpServer) {
        this.fpServer = fpServer;
        return this;
    }

    public TMXConfig setProfilingConnections(TMXProfilingConnectionsInterface profilingConnections) {
        this.profilingConnections = profilingConnections;
        return this;
    }

    /** Turns off the collectors of the option bits given. */
    public TMXConfig disableOption(long options) {
        this.disabledOptions |= options;
        return this;
    }

    public TMXConfig disableNonfatalLogs() {
        TdLogger.setLoggingDisabled(true);
        return this;
    }

    public String getOrgId() {
        return orgId;
    }

    public Context getContext() {
        return context;
    }

    public String getFPServer() {
        return fpServer;
    }

    public TMXProfilingConnectionsInterface getProfilingConnections() {
        return profilingConnections;
    }

    public boolean isOptionDisabled(long option) {
        return (disabledOptions & option) != 0;
    }

    /**
     * Strict mode would report the malware definitions as missing; this configuration has no setting that
     * turns it on.
     */
    public boolean isStrictMode() {
        return false;
    }
}
