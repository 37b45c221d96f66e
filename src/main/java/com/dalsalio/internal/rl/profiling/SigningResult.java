package com.dalsalio.internal.rl.profiling;

import java.util.HashMap;
import java.util.Map;

/**
 * A signed profile of the key store: the signature with what was signed, or the error that stopped
 * the signing.
 */
public class SigningResult {

    public String error;
    public String signature;
    public String random;
    public String creationTime;
    public String nonce;
    public String publicKey;
    public String fallbackFlag;

    /** The fields by their names; an error result holds only the error. */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        if (error != null) {
            map.put("error", error);
            return map;
        }
        map.put("signature", signature);
        map.put("random", random);
        map.put("creation_time", creationTime);
        map.put("nonce", nonce);
        map.put("public_key", publicKey);
        map.put("fallback_flag", fallbackFlag);
        return map;
    }
}
