/*
 * Contract for rendering a template object in three forms (card, preview and details) and for
 * holding an optional ExpiringToken config. It also covers JSON parsing, value formatting, token
 * access and URL building.
 */
package com.pelvinex.mobileEnablement.displayCard.keys;

import com.pelvinex.mobileFoundation.dataProvider.Content;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CardContentProvider {
    @NotNull Content renderCard(@NotNull Object template);
    @Nullable ExpiringToken getCardConfig();
    @NotNull Content renderPreview(@NotNull Object template);
    long getLastUpdated();
    @NotNull Content renderDetails(@NotNull Object template);
    void setCardConfig(@Nullable ExpiringToken config);
    @NotNull String formatValue(@NotNull Object template);
    <T> T fromJson(@NotNull String json, @NotNull Type type);
    @Nullable String getToken();
    /**
     * deviceId and contextualData may be null, while the base URL, path and client ID are
     * required.
     */
    @NotNull String buildUrl(@NotNull String baseUrl, @NotNull String path, @NotNull String clientId,
            @Nullable String deviceId, @Nullable String contextualData);
}
