package com.pelvinex.mobileFoundation.storage;

import org.jetbrains.annotations.NotNull;

/**
 * The intent is to implement this interface and register encrypt/decrypt methods to your own cipher
 */
public interface EncryptionAdapter {

    @NotNull
    String encrypt(@NotNull String value);

    @NotNull
    String decrypt(@NotNull String encrypted);

}
