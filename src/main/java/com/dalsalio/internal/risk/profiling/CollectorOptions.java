/*
 * Holds a mutable snapshot of a start time, an end time, a name and a retry count, along with four
 * string key constants, two of which are decoded when the class loads. Callers fill the fields
 * through the setters and pass a candidate snapshot to hasChanged to learn whether anything
 * differs.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringUtil2;

import javax.annotation.Nonnull;

public class CollectorOptions {
    public static final String OPTION_KEY_SECONDARY = StringUtil2.decodeStringSecure("19224");
    public static final String OPTION_KEY_PRIMARY = StringUtil2.decodeStringSecure("19223");
    public static final String DISABLE_OPTIONS = "disableOptions";
    public static final String ENABLE_OPTIONS = "enableOptions";

    private long startTime = 0;
    private long endTime = 0;
    private String name = "";
    private int retries = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    /**
     * Returns true as soon as any of the four values differs. newName must not be null because
     * equals is called on it, while a null stored name simply counts as a difference.
     */
    public boolean hasChanged(long newStartTime, long newEndTime, @Nonnull String newName, int newRetries) {
        return newStartTime != this.startTime || newEndTime != this.endTime ||
                !newName.equals(this.name) || newRetries != this.retries;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
