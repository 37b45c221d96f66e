/*
 * Declares the key-agreement and message-crypto operations for the dms layer, extending
 * KeyPairSource so that one implementation also produces key pairs. The nested ProviderHolder
 * singleton, reached through the PROVIDER constant, returns a default DmsCryptoHelper from
 * getImplementation. Each of the five crypto operations reports failure by throwing
 * DmsSecurityException.
 */
package com.pelvinex.mobileEnablement.dms.security;

import com.pelvinex.mobileEnablement.dms.model.DmsAuthData;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.jetbrains.annotations.NotNull;

public interface CryptoService extends KeyPairSource {
    static final ProviderHolder PROVIDER = ProviderHolder.INSTANCE;
    final class ProviderHolder {
        static final ProviderHolder INSTANCE = new ProviderHolder();
        /**
         * Created once when ProviderHolder initializes and returned by every getImplementation
         * call, since nothing in the class reassigns it.
         */
        private static @NotNull CryptoService implementation = new DmsCryptoHelper();
        private ProviderHolder() {}
        public final @NotNull CryptoService getImplementation() {
            return implementation;
        }
    }

    @NotNull byte[] deriveSharedSecret(@NotNull PrivateKey privateKey, @NotNull PublicKey publicKey) throws DmsSecurityException;
    @NotNull KeyBlob decryptWithKey(@NotNull byte[] encryptedData, @NotNull String base64Key) throws DmsSecurityException;
    @NotNull KeyPair restoreKeyPair(@NotNull byte[] privateKey, @NotNull byte[] publicKey) throws DmsSecurityException;
    @NotNull String encryptPayload(@NotNull KeyPair keyPair, @NotNull String base64Key, @NotNull String jsonPayload) throws DmsSecurityException;
    boolean verifyAuthData(@NotNull DmsAuthData authData, @NotNull String base64Key, @NotNull byte[] encodedData, @NotNull KeyPair keyPair) throws DmsSecurityException;
}
