package com.pelvinex.mobileEnablement.displayCard.cache;

import com.pelvinex.mobileEnablement.displayCard.keys.ExpiringToken;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CardActionHandler {

    void setListener(@Nullable ExpiringToken listener);

    @Nullable
    Object onStart(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object onSubmit(@NotNull String first, @NotNull String second, @NotNull String third, @NotNull String fourth, @Nullable String fifth, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object onUpdate(@NotNull String first, @Nullable String second, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object onToggle(boolean flag, @NotNull Continuation<? super Unit> continuation);
}
