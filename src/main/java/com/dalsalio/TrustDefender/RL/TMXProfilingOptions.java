package com.dalsalio.TrustDefender.RL;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The options of one profile request.
 */
public class TMXProfilingOptions {

    @Nullable
    private List<String> customAttributes;
    @Nullable
    private String sessionID;

    /** Attributes sent along with the profile; null for none. */
    public TMXProfilingOptions setCustomAttributes(@Nullable List<String> customAttributes) {
        this.customAttributes = customAttributes;
        return this;
    }

    /** The session the profile is sent for; without one, a session id is made. */
    public TMXProfilingOptions setSessionID(@Nullable String sessionID) {
        this.sessionID = sessionID;
        return this;
    }

    @Nullable
    public List<String> getCustomAttributes() {
        return customAttributes;
    }

    @Nullable
    public String getSessionID() {
        return sessionID;
    }
}
