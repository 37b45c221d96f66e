package com.dalsalio.internal.rl.profiling;

/**
 * The network addresses that the native library reports.
 */
public final class NetworkAddresses {

    private NetworkAddresses() {
    }

    /** One address, as the native library fills it in. */
    public static class Address {
    }
}
