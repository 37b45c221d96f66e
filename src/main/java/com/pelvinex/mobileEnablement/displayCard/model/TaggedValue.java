package com.pelvinex.mobileEnablement.displayCard.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The enrolled device's identifiers that a {@link CardStateSource} carries: its subject, its key id and its client id. */
public final class TaggedValue {
    private final String userId;
    private final String refreshToken;
    private final String clientId;

    public TaggedValue(@NotNull String userId, @NotNull String refreshToken, @Nullable String clientId) {
        this.userId = userId;
        this.refreshToken = refreshToken;
        this.clientId = clientId;
    }

    public @NotNull String getUserId() {
        return userId;
    }

    public @NotNull String getRefreshToken() {
        return refreshToken;
    }
}
