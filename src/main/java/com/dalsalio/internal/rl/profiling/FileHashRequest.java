package com.dalsalio.internal.rl.profiling;

/**
 * The hash algorithms a file can be hashed with; path is the native library's algorithm number.
 */
public enum FileHashRequest {
    MD5(0, "MD5"),
    SHA256(1, "SHA-256");

    public final int path;
    public final String algorithm;

    FileHashRequest(int path, String algorithm) {
        this.path = path;
        this.algorithm = algorithm;
    }
}
