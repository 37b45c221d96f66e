package com.pelvinex.mobileEnablement.displayCard.cache;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface Cache2<K, T> {
    /**
     * Returns a value for the given key; compute maps a key to a value.
     */
    T getOrCompute(K key, @NotNull Function1<? super K, ? extends T> compute);
}
