package com.dalsalio.TrustDefender.RL;

/**
 * The outcome of a profile request, with a description for display.
 */
public enum TMXStatusCode {
    TMX_OK("Profile sent"),
    TMX_NotConfigured("Profiling was not initialised"),
    TMX_Connection_Error("The profiling server could not be reached"),
    TMX_NetworkTimeout_Error("The connection to the profiling server timed out"),
    TMX_Certificate_Error("The profiling server's certificate was not accepted"),
    TMX_ServerConfig_Error("The profiling server sent no configuration"),
    TMX_ProfileTimeout_Error("The profile did not complete in time"),
    TMX_Interrupted_Error("The profile was interrupted"),
    TMX_Internal_Error("The profile failed");

    private final String desc;

    TMXStatusCode(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The status for a response code of the profiling connections: negative codes are connection
     * failures, other codes HTTP statuses.
     */
    public static TMXStatusCode forResponseCode(TMXProfilingConnectionsInterface.TMXHttpResponseCode code) {
        int value = code.getHttpResponseCode();
        if (code.succeeded()) {
            return TMX_OK;
        }
        if (value == -4) {
            return TMX_NetworkTimeout_Error;
        }
        if (value <= -5) {
            return TMX_Certificate_Error;
        }
        return TMX_Connection_Error;
    }
}
