/*
 * Contract for encrypting strings and decrypting them back, with a separate encryptRequest path.
 * It holds an optional ExpiringToken config through a getter and setter and has a configure step
 * that receives an AuthenticatedMessage.Builder.
 */
package com.pelvinex.mobileEnablement.dms.security;

import com.pelvinex.mobileEnablement.displayCard.keys.ExpiringToken;
import com.pelvinex.mobileEnablement.dms.model.AuthenticatedMessage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MessageCipher {
    @NotNull String encryptRequest(@NotNull String encoded);
    @NotNull String encrypt(@NotNull String plainText);
    @NotNull String decrypt(@NotNull String encoded);
    @Nullable ExpiringToken getConfig();
    void setConfig(@Nullable ExpiringToken config);
    void configure(@NotNull AuthenticatedMessage.Builder builder);
}
