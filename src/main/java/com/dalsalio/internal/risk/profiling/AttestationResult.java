package com.dalsalio.internal.risk.profiling;

/**
 * A strong id attestation as the strong-auth module returns it.
 */
public class AttestationResult {
    public String signature;
    public String data;
    public String type;
    public String details;
    public String key;
    public String metadata;
    public String error;
}
