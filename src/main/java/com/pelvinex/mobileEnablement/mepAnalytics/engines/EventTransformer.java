package com.pelvinex.mobileEnablement.mepAnalytics.engines;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for transforming event payloads
 */
public interface EventTransformer {
    /**
     * Transform the event payload
     * @param payload Original event payload map
     * @return Transformed event payload map
     */
    @NotNull
    Map<String, Object> transform(@NotNull Map<String, ?> payload);
}
