/*
 * Persists analytics event payloads and tracks their delivery through Kotlin suspend calls, each
 * taking a continuation. Inserting an event yields a Long id, and updateDeliveryState and
 * deleteEvents act on lists of such ids. Stored events can be read back grouped by client, and
 * either expired entries or all entries can be cleared.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.storages;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import com.pelvinex.mobileEnablement.displayCard.analytics.AnalyticsRequestGroupByClient;
import com.pelvinex.mobileEnablement.mepAnalytics.database.EventDeliveryState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EventStorage {
    @Nullable
    Object saveEvent(@NotNull Map<String, ?> payload, long timestamp, @NotNull Continuation<? super Unit> $completion);

    @Nullable
    Object insertEvent(@NotNull Map<String, ?> payload, @NotNull Continuation<? super Long> $completion);

    @Nullable
    Object updateDeliveryState(@NotNull List<Long> ids, @NotNull EventDeliveryState deliveryState, @NotNull Continuation<? super Unit> $completion);

    @Nullable
    Object deleteEvents(@NotNull List<Long> ids, @NotNull Continuation<? super Unit> $completion);

    @Nullable
    Object getEventsGroupedByClient(@NotNull Continuation<? super AnalyticsRequestGroupByClient> $completion);

    @Nullable
    Object clearExpired(@NotNull Continuation<? super Unit> $completion);

    @Nullable
    Object clearAll(@NotNull Continuation<? super Unit> $completion);

    @Nullable
    Object flush(@NotNull Continuation<? super Unit> $completion);

    /**
     * This check returns synchronously, unlike the suspend operations above.
     */
    boolean isOpen();

    @NotNull
    String getStorageName();
}
