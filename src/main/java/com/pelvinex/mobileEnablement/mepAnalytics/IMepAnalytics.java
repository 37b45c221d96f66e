/*
 * Analytics contract that attaches user properties by key and pushes individual events.
 */
package com.pelvinex.mobileEnablement.mepAnalytics;

import org.jetbrains.annotations.NotNull;

public interface IMepAnalytics {

    void setUserProperty(@NotNull String key, @NotNull Object value);

    void pushEvent(@NotNull AnalyticsEvent event);
}
