/*
 * A string map that turns its entries into a URL-style query string, trimming each value either to
 * a limit set for its key or to a shared default, and can gzip that string. putValue drops empty
 * values, putWithLimit records a key's limit in valueLimits, and toQueryString applies those
 * limits while encoding. toCompressedBytes compresses the query string and falls back to its raw
 * bytes if compression throws.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringUtil2;

import com.dalsalio.internal.rl.profiling.TdLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EncodedParams extends HashMap<String,String> {
    private static final String TAG = TdLogger.buildTag(EncodedParams.class);

    /**
     * Zero means no default limit, and the default applies only to keys that have no entry in
     * valueLimits.
     */
    private int maxValueLength = 0;

    /**
     * Per-key limits: a limit of -1 means the key's value is never trimmed, and any key listed
     * here ignores maxValueLength.
     */
    @Nonnull
    private final HashMap<String, Integer> valueLimits = new HashMap<>();

    private static byte[] gzip (String string) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(string.length());
        try (OutputStream gzipOutStream = new GZIPOutputStream(baos)) {
            gzipOutStream.write(string.getBytes());
        }
        // The bytes are read after the try block, so closing the stream has already written the
        // gzip trailer into baos.
        return baos.toByteArray();
    }

    public void setMaxValueLength(int maxValueLength) {
        this.maxValueLength = maxValueLength;
    }

    public int getMaxValueLength() {
        return maxValueLength;
    }

    @Nonnull
    public EncodedParams putValue(String key, @Nullable String value, boolean toLowerCase) {
        // Null or empty values are never stored, and any existing entry for the key is left
        // unchanged.
        if (toLowerCase && StringHelper.isNotEmpty(value)) {
            value = value.toLowerCase(Locale.US);
        } else if (!StringHelper.isNotEmpty(value)) {
            return this;
        }
        this.put(key, value);
        return this;
    }

    @Nonnull
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        // Keys come out in HashMap order, so the order of parameters in the string is not fixed.
        for (String key: this.keySet()) {
            String value = this.get(key);
            // Not including any keys with a null or empty value
            if (value != null && !value.isEmpty()) {
                if (sb.length() > 0) sb.append("&");
                sb.append(key);
                Integer limit = valueLimits.get(key);
                // Trim the value if the key has a limit
                if (limit != null && limit != -1 && value.length() > limit) {
                    // For example, a limit of 3 turns the value abcdef into abc before it is
                    // encoded.
                    value = value.substring(0, limit);
                }
                // Trim the value if the default value limit has been set and the key does not have a custom limit
                if (limit == null && maxValueLength != 0 && value.length() > maxValueLength) {
                    value = value.substring(0, maxValueLength);
                }
                sb.append(StringUtil2.decodeStringSecure("19606"));
                // Only the value is URL-encoded; the key is appended exactly as stored.
                sb.append(StringHelper.urlEncode(value));
            }
        }
        return sb.toString();
    }

    @Nonnull
    public EncodedParams putWithoutLimit(String key, @Nullable String value) {
        putValue(key, value, false);
        return this;
    }

    @Nonnull
    public EncodedParams putWithLimit(String key, @Nullable String value, Integer limit) {
        // The limit is recorded even when the value is empty and nothing is stored for the key.
        valueLimits.put(key, limit);
        putValue(key, value, false);
        return this;
    }

    @Nonnull
    public EncodedParams mergeFrom(Map<String, String> from) {
        // Copying from another EncodedParams keeps each key's limit and drops empty values; a
        // plain map goes straight through putAll, with no limits recorded and no filtering.
        if (from instanceof EncodedParams) {
            for (Map.Entry<String, String> entries : from.entrySet() ) {
                Integer limit = ((EncodedParams) from).getValueLimit(entries.getKey());
                if (limit != null) {
                    putWithLimit(entries.getKey(), entries.getValue(), limit);
                } else {
                    putWithoutLimit(entries.getKey(), entries.getValue());
                }
            }
        } else {
            this.putAll(from);
        }
        return this;
    }

    public Integer getValueLimit(String key) {
        return valueLimits.get(key);
    }

    public byte[] toCompressedBytes() {
        String s = toQueryString();
        byte[] compressed = null;
        try {
            compressed = gzip(s);
        } catch (IOException e) {
            TdLogger.logErrorWithThrowable(TAG, "Cannot compress!", e);
        }
        // On failure the caller gets the uncompressed bytes of the query string, so the result is
        // never null, but it can be either format.
        return compressed == null ? s.getBytes() : compressed;
    }
}
