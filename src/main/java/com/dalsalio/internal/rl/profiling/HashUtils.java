package com.dalsalio.internal.rl.profiling;

import com.dalsalio.internal.risk.profiling.ContextHolder;
import com.dalsalio.internal.risk.profiling.StringHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nullable;

/**
 * Hashes of text and of the app's package file.
 */
public final class HashUtils {

    private static final String TAG = TdLogger.buildTag(HashUtils.class);

    private HashUtils() {
    }

    /** The text's hash code; 0 for null. */
    public static int hash(@Nullable String value) {
        return value == null ? 0 : value.hashCode();
    }

    /**
     * The hash of the app's installed package file, in hex; the native library hashes when it is
     * loaded. Null when the file cannot be read.
     */
    @Nullable
    public static String computeHash(ContextHolder holder, FileHashRequest request) throws InterruptedException {
        String path = holder.context.getApplicationInfo().sourceDir;
        String hash = NativeGatherer.getInstance().hashFile(path, request);
        if (hash != null || path == null) {
            return hash;
        }
        try (DigestInputStream in = new DigestInputStream(new FileInputStream(path),
                MessageDigest.getInstance(request.algorithm))) {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            }
            return StringHelper.toHex(in.getMessageDigest().digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            TdLogger.logInfo(TAG, e.toString());
            return null;
        }
    }
}
