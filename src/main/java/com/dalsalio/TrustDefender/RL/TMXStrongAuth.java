package com.dalsalio.TrustDefender.RL;

/**
 * The types of the strong authentication that a loaded module provides.
 */
public class TMXStrongAuth {

    /** The outcome of a registration, lookup or step-up, as the module returns it. */
    public static class AuthParamResult {
    }

    /** The authentication methods a step-up may ask for. */
    public enum AuthMethod {
    }

    /** Receives the module's progress of an authentication. */
    public interface StrongAuthCallback {
    }
}
