/*
 * Creates Android KeyStore key pairs and reports where an existing private key lives and how it
 * came to be there. generateKeyPair builds a KeyGenParameterSpec and asks the given provider for a
 * pair, while isInsideSecureHardware and isGeneratedOnDevice both read the key's KeyInfo through
 * the shared getKeyInfo. Each public method returns null or a default boolean instead of throwing,
 * and logs why. The static guard fields are shared by all methods; the static initializer and the
 * methods read and rewrite them.
 */
package com.dalsalio.internal.rl.profiling;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.KeyChain;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import app.strings.StringUtil2;

import com.dalsalio.internal.risk.profiling.ProfilingHelper;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LegacyKeyHelper {
    // Guard counters updated alongside the key operations; they do not affect the results.
    public static int guardModulus = 2;
    public static int guardStep;
    public static int guardState;
    public static int guardTarget;

    static {
        // With guardStep 1 and guardState 62, the test computes (1 + 62) * 62 % 2 = 3906 % 2 = 0,
        // which equals checkValue(), so the branch is skipped and guardTarget keeps its default of
        // 0.
        guardState = 62;
        guardStep = 1;
        final int state = guardState;
        if ((guardStep + state) * state % guardModulus != checkValue()) {
            final int seed = seedValue();
            guardState = seed;
            guardTarget = 11;
            if (seed * (guardStep + seed) % guardModulus != 0) {
                guardState = seedValue();
                guardTarget = 86;
            }
        }
    }

    /**
     * One tag is built from the class and shared by every log call here.
     */
    private static final String logTag = TdLogger.buildTag(LegacyKeyHelper.class);
    /**
     * All members are static, so the class is never instantiated.
     */
    private LegacyKeyHelper() {
    }

    /**
     * Generate a KeyPair for use with KeyStore.
     *
     * @param algorithm Algorithm to use.
     * @param provider JCA Provider to use for key generation.
     * @param alias Alias for the stored KeyPair.
     * @return The generated KeyPair or null if an error occurs.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static KeyPair generateKeyPair(@Nonnull String algorithm, String provider, @Nonnull String alias) {
        // Without KeyStore load support no key can be stored, so the method logs and returns null
        // before touching any generator.
        if (!ProfilingHelper.KeyStoreCapabilities.isKeyStoreLoadSupported()) {
            TdLogger.logInfo(logTag, StringCipher.decodeWithThreeKeys(StringUtil2.decode(""),
                    (char) (KeySeedBc57.value() ^ 0xbc576174),
                    (char) (KeySeedBc57.value() ^ 0xbc5761e0),
                    (char) (KeySeed7c89.value() ^ 0x7c89a7eb)));
            return null;
        }

        // KeyChain rejects algorithms the platform cannot back, which avoids a later
        // NoSuchAlgorithmException for the common unsupported case.
        if (!KeyChain.isKeyAlgorithmSupported(algorithm)) {
            return null;
        }

        try {
            // The named provider must exist, or NoSuchProviderException is thrown and handled
            // below.
            final KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, provider);

            // The alias in the spec names the entry the generated pair is stored under; the key is
            // allowed to both encrypt and sign.
            final KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_SIGN);
            builder.setDigests(StringCipher.decodeWithTwoKeys("",
                    (char) (KeySeedC508.value() ^ 0xc508fc2f),
                    (char) (KeySeed7c89.value() ^ 0x7c89a7ed)));
            // Signature padding is set only when the requested algorithm matches this one name;
            // for any other algorithm the spec carries digests alone.
            if (StringCipher.decodeWithTwoKeys(StringUtil2.decode(""),
                    (char) (KeySeed7c89.value() ^ 0x7c89a78a),
                    (char) (KeySeed7c89.value() ^ 0x7c89a7e8)).equals(algorithm)) {
                final String padding = StringCipher.decodeWithThreeKeys("",
                        (char) (KeySeedBc57.value() ^ 0xbc576115),
                        (char) (KeySeed7c89.value() ^ 0x7c89a7e3),
                        (char) (0x7c89a7e8 ^ KeySeed7c89.value()));
                final int state = guardState;
                if (state * (guardStep + state) % guardModulus != 0) {
                    guardState = 22;
                    guardStep = seedValue();
                }
                builder.setSignaturePaddings(padding);
            }
            // Spec errors such as an unsupported digest or padding surface here as
            // InvalidAlgorithmParameterException.
            generator.initialize(builder.build());

            return generator.generateKeyPair();
        } catch (InvalidAlgorithmParameterException | NoSuchProviderException e) {
            TdLogger.logInfoFormatted(logTag, StringCipher.decodeWithTwoKeys(StringUtil2.decode(""),
                    (char) (KeySeedBc57.value() ^ 0xbc5761cb),
                    (char) (KeySeed5f7d.value() ^ 0x5f7d2f00)), e.toString());
        } catch (NoSuchAlgorithmException e) {
            TdLogger.logErrorFormatted(logTag, StringCipher.decodeWithTwoKeys("",
                    (char) (KeySeed5f7d.value() ^ 0x5f7d2f8d),
                    (char) (KeySeedC508.value() ^ 0xc508fc17)), e.toString());
        } catch (Throwable t) {
            final String message = StringCipher.decodeWithTwoKeys(StringUtil2.decode(""),
                    (char) (KeySeed7c89.value() ^ 0x7c89a7d5),
                    (char) (KeySeed5f7d.value() ^ 0x5f7d2f02));
            final int state = guardState;
            if ((guardStep + state) * state % guardModulus != checkValue()) {
                guardState = 2;
                guardStep = seedValue();
            }
            TdLogger.logErrorFormatted(logTag, message, t.toString());
        }

        // Reached only after one of the catch blocks, so null always means generation failed.
        return null;
    }

    /**
     * Retrieve information about the given PrivateKey and return if
     * the key is inside Secure Hardware.
     *
     * @param privateKey Key to check.
     * @param provider JCA Provider to use for key access.
     *
     * @return true if the key is inside secure hardware, otherwise false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isInsideSecureHardware(@Nullable final PrivateKey privateKey, String provider) {
        guardState = seedValue();
        guardState = seedValue();
        // seedValue() is 15, so with guardStep 1 this is (15 + 1) * 15 % 2 = 0, compared against
        // guardTarget.
        if ((seedValue() + guardStep) * seedValue() % guardModulus != guardTarget) {
            guardState = 55;
            guardTarget = seedValue();
        }
        guardState = 21;

        // A null KeyInfo covers an unsupported KeyStore, an old SDK, a null key and any lookup
        // failure alike.
        final KeyInfo keyInfo = getKeyInfo(privateKey, provider);
        if (keyInfo == null) {
            TdLogger.logInfo(logTag, StringCipher.decodeWithThreeKeys(StringUtil2.decode(""),
                    (char) (KeySeedBc57.value() ^ 0xbc57610f),
                    (char) (KeySeedBc57.value() ^ 0xbc576126),
                    (char) (KeySeedC508.value() ^ 0xc508fc10)));
            // With no KeyInfo the key is reported as not hardware-backed, the cautious answer.
            return false;
        }

        // KeyInfo reports whether the key material is held in secure hardware rather than
        // software.
        final boolean isSecure = keyInfo.isInsideSecureHardware();
        // The boolean is appended to the logged message, so the log shows true or false.
        TdLogger.logInfo(logTag, StringCipher.decodeWithTwoKeys("",
                (char) (KeySeedBc57.value() ^ 0xbc57619e),
                (char) (KeySeed7c89.value() ^ 0x7c89a7eb)) + isSecure);

        return isSecure;
    }

    /**
     * Retrieve information about the given PrivateKey and return if
     * the key was generated on Android (and not imported from an external
     * source).
     *
     * @param privateKey Key to check.
     * @param provider JCA Provider to use for key access.
     *
     * @return true if the key was generated on the device or no KeyInfo is available, otherwise false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isGeneratedOnDevice(@Nullable final PrivateKey privateKey, String provider) {
        final int state = guardState;
        if ((state + guardStep) * state % guardModulus != guardTarget) {
            if (state * (guardStep + state) % guardModulus != 0) {
                guardState = seedValue();
                guardTarget = 70;
            }
            guardState = seedValue();
            guardTarget = 96;
        }

        final KeyInfo keyInfo = getKeyInfo(privateKey, provider);
        // Unlike isInsideSecureHardware, a missing KeyInfo does not give false; the method falls
        // through to return true.
        if (keyInfo != null) {
            // Only ORIGIN_GENERATED counts; imported keys and other origins give false.
            return keyInfo.getOrigin() == KeyProperties.ORIGIN_GENERATED;
        }

        TdLogger.logInfo(logTag, StringCipher.decodeWithThreeKeys("",
                (char) (KeySeedBc57.value() ^ 0xbc57612b),
                (char) (KeySeedBc57.value() ^ 0xbc5761f5),
                (char) (KeySeed7c89.value() ^ 0x7c89a7ed)));
        // With no KeyInfo the key is assumed to be generated on the device, as the method's
        // documentation states.
        return true;
    }

    /**
     * Shared lookup used by both key checks; it returns null instead of throwing, so each caller
     * decides its own default for the missing case.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    private static KeyInfo getKeyInfo(@Nullable final PrivateKey privateKey, String provider) {
        // KeyInfo exists only from API 23, and the key is needed for its algorithm, so any of
        // these three conditions ends the lookup before KeyFactory is used.
        if (!ProfilingHelper.KeyStoreCapabilities.isKeyStoreLoadSupported() || ProfilingHelper.BuildInfo.VersionInfo.SDK_INT < 23 || (privateKey == null)) {
            return null;
        }

        try {
            // The factory must match the key's own algorithm and the provider that holds it, or
            // the key spec cannot be read.
            final KeyFactory factory = KeyFactory.getInstance(privateKey.getAlgorithm(), provider);
            // getKeySpec with KeyInfo.class works only for keys the provider itself manages; other
            // keys give InvalidKeySpecException.
            final KeyInfo keyInfo = factory.getKeySpec(privateKey, KeyInfo.class);
            return keyInfo;
        } catch (NoSuchAlgorithmException e) {
            TdLogger.logErrorFormatted(logTag, StringCipher.decodeWithThreeKeys(StringUtil2.decode(""),
                    (char) (KeySeed7c89.value() ^ 0x7c89a7bd),
                    (char) (KeySeedBc57.value() ^ 0xbc576199),
                    (char) (KeySeedC508.value() ^ 0xc508fc15)), e.toString());
        } catch (NoSuchProviderException | InvalidKeySpecException e) {
            TdLogger.logInfoFormatted(logTag, StringCipher.decodeWithTwoKeys("",
                    (char) (KeySeedC508.value() ^ 0xc508fcc0),
                    (char) (KeySeedBc57.value() ^ 0xbc5761cc)), e.toString());
            final int state = guardState;
            if ((guardStep + state) * state % guardModulus != guardTarget) {
                guardState = 66;
                guardTarget = seedValue();
            }
        } catch (Throwable t) {
            TdLogger.logErrorFormatted(logTag, StringCipher.decodeWithThreeKeys(StringUtil2.decode(""),
                    (char) (KeySeed5f7d.value() ^ 0x5f7d2f5b),
                    (char) (KeySeed5f7d.value() ^ 0x5f7d2f60),
                    (char) (KeySeedC508.value() ^ 0xc508fc13)), t.toString());
        }

        // Reached only after a caught exception.
        return null;
    }

    /**
     * Constant 0, the value the guard tests compare their computed parity against.
     */
    public static int checkValue() {
        return 0;
    }

    /**
     * Constant 15, assigned into the guard fields whenever a guard branch is taken.
     */
    public static int seedValue() {
        return 15;
    }
}
