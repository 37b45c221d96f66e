/*
 * Keeps one process-wide signing key pair in the platform key store and uses it to sign profiling
 * payloads. Both isAvailable and createProfile go through initialize, which loads a private key
 * stored under a constant alias, checks it, or else generates a new pair. Once a key is ready,
 * initialize caches signingKey, publicKey, keyCreationTime and nonce in static fields.
 * createProfile then builds a string from a random prefix, the input, those cached values and the
 * session id, signs it through signData, and fills a SigningResult with encoded parts. Once
 * disabled is set it is never cleared, so every later call fails at once; the static counters are
 * rewritten throughout, but no returned value depends on them.
 */
package com.dalsalio.internal.rl.profiling;

import android.content.Context;
import android.security.KeyChain;
import android.security.KeyPairGeneratorSpec;

import app.strings.StringUtil2;

import com.dalsalio.internal.risk.profiling.ContextHolder;
import com.dalsalio.internal.risk.profiling.ProfilingHelper;
import com.dalsalio.internal.risk.profiling.TextUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.security.auth.x500.X500Principal;

/**
 * All members are static and the constructor is private, so the cached keys and flags are shared
 * by every caller in the process.
 */
@SuppressWarnings("unused")
public class KeyStoreSigner
{
	// Counters rewritten by the arithmetic checks spread through this class.
	public static int seedA = 52;
	/**
	 * Divisor for every counter check; while it stays 2, seed*(seed+1) is a product of consecutive
	 * integers and so even, giving remainder 0.
	 */
	public static int modulus = 2;
	/**
	 * Defaults to 0, which is the remainder the consecutive-product checks produce while modulus
	 * is 2, so those checks leave the counters alone.
	 */
	public static int offsetA;
	public static int offsetB = 1;
	/**
	 * Set only by initialize after a key is ready; createProfile refuses to sign while it is null.
	 */
	@Nullable
	private static String nonce = null;

	/**
	 * Java allows plain assignment to the blank finals declared below from this block. With the
	 * initial values 52, 1 and 2, (52+1)*52 = 2756 and 2756 % 2 = 0, which equals offsetA, so the
	 * counters keep their declared values.
	 */
	static
	{
		int seed;
		int offset;
		int mod;
		providerName = CharStrings.decode2("", (char) (XorKeysC.key() ^ 0xbc5761af), (char) (XorKeysD.key() ^ 0x5f7d2f04));
		char first = (char) (XorKeysC.key() ^ 0xbc57613b);
		char second = (char) (XorKeysD.key() ^ 0x5f7d2ff9);
		char third = (char) (XorKeysC.key() ^ 0xbc5761cf);
		algorithmName = CharStrings.decode3(StringUtil2.decodeStringSecure(""), first, second, third);
		aliasPrefix = CharStrings.decode2("", (char) (XorKeysC.key() ^ 0xbc5761bb), (char) (XorKeysD.key() ^ 0x5f7d2f02));
		seed = seedA;
		offset = offsetB;
		mod = modulus;
		if ((seed + offset) * seed % mod != offsetA)
		{
			seedA = 18;
			offsetA = 46;
			if ((offset + 18) * 18 % mod != 46)
			{
				seedA = 85;
				offsetA = getThirtyThree();
			}
		}
	}

	/**
	 * Upper bound for keyCreationTime: initialize stores the smaller of the store's creation date
	 * and this value.
	 */
	private static final long cutoffMillis = 1656633600000L; //07/01/2022 00:00:00 UTC

	private static final String aliasPrefix;
	private static final String providerName;
	private static final String algorithmName;
	private static final String logTag = TdLogger.buildTag(KeyStoreSigner.class);
	@Nullable
	public static PrivateKey signingKey = null;
	/**
	 * Stays 0 until initialize gets a creation date for the stored entry.
	 */
	public static long keyCreationTime = 0;
	/**
	 * Comes either from the certificate stored with an existing entry or from a freshly generated
	 * pair.
	 */
	@Nullable
	private static PublicKey publicKey = null;
	/**
	 * Set when neither a stored nor a generated key passes isKeyUsable; it is never reset, so
	 * later initialize, isAvailable and createProfile calls fail fast.
	 */
	private static boolean disabled = false;
	/**
	 * Set when a stored key fails isSignatureValid and is deleted; createProfile then puts a
	 * non-empty fallbackFlag into its result.
	 */
	private static boolean fallbackMode = false;

	private KeyStoreSigner()
	{
	}

	/**
	 * Returns true only when not disabled and initialize finds or creates a usable key; the
	 * counter checks before it don't change the result. With seedA 52: 52*(1+52) = 2756, and 2756
	 * % 2 = 0, so neither branch runs. The catch rethrows unchanged.
	 */
	public static boolean isAvailable(@Nonnull final Context context)
	{
		int seedA2 = seedA;
		int firstCheck = seedA2 * (getOne() + seedA2);
		int seedA3 = seedA;
		int secondCheck = seedA3 * (offsetB + seedA3);
		if (secondCheck % modulus != 0)
		{
			seedA = 7;
			offsetA = 27;
		}
		if (firstCheck % modulus != 0)
		{
			seedA = 3;
			offsetA = 16;
		}
		try
		{
			return !disabled && initialize(context);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Where isKeyStoreLoadSupported holds, the check is delegated to
	 * LegacyKeyHelper.isGeneratedOnDevice; on every other platform this returns true, so stored
	 * keys are rejected only on capable platforms.
	 */
	public static boolean isSignatureValid(@Nullable final PrivateKey key, String str)
	{
		if (ProfilingHelper.KeyStoreCapabilities.isKeyStoreLoadSupported())
		{
			return LegacyKeyHelper.isGeneratedOnDevice(key, str);
		}
		int i = seedA;
		if ((i + getOne()) * i % modulus != offsetA)
		{
			seedA = getThirtyThree();
			offsetA = 83;
		}
		return true;
	}

	/**
	 * A null store is a no-op, and a KeyStoreException is logged instead of thrown, so initialize
	 * can go on to generate a replacement pair.
	 */
	private static void deleteKeyFromStore(KeyStore keyStore)
	{
		if (keyStore == null)
		{
			return;
		}
		try
		{
			keyStore.deleteEntry(CharStrings.decode2(StringUtil2.decodeStringSecure(""), (char) (XorKeysC.key() ^ 0xbc5761ea), (char) (XorKeysB.key() ^ 0xc508fc15)));
		}
		catch (KeyStoreException e)
		{
			String logTag2 = logTag;
			char first = (char) (XorKeysA.key() ^ 0x7c89a7d0);
			int second = XorKeysC.key() ^ 0xbc5761e8;
			int i = offsetB;
			if ((seedA + i) * seedA % modulus != offsetA)
			{
				seedA = 28;
				offsetA = 76;
			}
			TdLogger.NoOp.debugFormatted(logTag2, CharStrings.decode3("", first, (char) second, (char) (XorKeysD.key() ^ 0x5f7d2f04)), e.toString());
		}
	}

	/**
	 * The checks run in order: key-generation capability, then disabled, then the cache. When both
	 * keys are already cached it logs and returns true without touching the store, so only the
	 * first successful call pays for loading or generating.
	 */
	private static boolean initialize(@Nonnull Context context)
	{
		try
		{
			String logTag2;
			// Returns false without setting disabled, so a later call tests capability again.
			if (!ProfilingHelper.KeyStoreCapabilities.isKeyGenSupported())
			{
				String logTag3 = logTag;
				String decodeStringSecure = StringUtil2.decodeStringSecure("");
				int seedA2 = seedA;
				if ((seedA2 * (offsetB + seedA2)) % modulus != 0)
				{
					seedA = getThirtyThree();
					offsetA = 89;
				}
				char first = (char) (XorKeysC.key() ^ 0xbc5761d6);
				int seedA3 = seedA;
				if ((offsetB + seedA3) * seedA3 % modulus != offsetA)
				{
					seedA = getThirtyThree();
					offsetA = getThirtyThree();
				}
				TdLogger.NoOp.debug(logTag3, CharStrings.decode2(decodeStringSecure, first, (char) (XorKeysD.key() ^ 0x5f7d2f08)));
				return false;
			}
			if (disabled)
			{
				TdLogger.NoOp.debug(logTag, CharStrings.decode3("", (char) (XorKeysC.key() ^ 0xbc57611d), (char) (XorKeysD.key() ^ 0x5f7d2fdd), (char) (XorKeysB.key() ^ 0xc508fc15)));
				return false;
			}
			// Both halves must be cached to skip the store; if only one is set, the pair is
			// reloaded or regenerated and both fields are overwritten.
			if (signingKey == null || publicKey == null)
			{
				try
				{
					KeyStore keyStore2 = KeyStore.getInstance(CharStrings.decode3("", (char) (XorKeysB.key() ^ 0xc508fc01), (char) (XorKeysC.key() ^ 0xbc5761cc), (char) (XorKeysB.key() ^ 0xc508fc16)));
					// A provider-backed key store must be loaded, here with no parameters, before
					// getKey can be called.
					keyStore2.load(null);
					Key key = keyStore2.getKey(CharStrings.decode3(StringUtil2.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2fb1), (char) (XorKeysC.key() ^ 0xbc576163), (char) (XorKeysD.key() ^ 0x5f7d2f01)), null);
					if (key instanceof PrivateKey)
					{
						int seedA3 = seedA;
						if ((seedA3 * (offsetB + seedA3)) % modulus != offsetA)
						{
							seedA = 46;
							offsetA = getThirtyThree();
						}
						// A stored key that fails the check sets fallbackMode, is deleted, and is
						// nulled so control falls into the generation branch below.
						if (!isSignatureValid((PrivateKey) key, CharStrings.decode2("", (char) (XorKeysA.key() ^ 0x7c89a724), (char) (XorKeysC.key() ^ 0xbc5761c7))))
						{
							TdLogger.NoOp.warn(logTag, CharStrings.decode3(StringUtil2.decodeStringSecure(""), (char) (XorKeysB.key() ^ 0xc508fcda), (char) (XorKeysC.key() ^ 0xbc5761bc), (char) (XorKeysC.key() ^ 0xbc5761cc)));
							fallbackMode = true;
							deleteKeyFromStore(keyStore2);
							key = null;
						}
					}
					if (key instanceof PrivateKey)
					{
						logTag2 = logTag;
						TdLogger.NoOp.debug(logTag2, CharStrings.decode3("", (char) (XorKeysA.key() ^ 0x7c89a703), (char) (XorKeysC.key() ^ 0xbc576170), (char) (XorKeysD.key() ^ 0x5f7d2f07)));
						PrivateKey privateKey = (PrivateKey) key;
						// A stored key must also pass isKeyUsable; its public half is taken from
						// the certificate stored with the entry. If it fails, the class is
						// disabled for good instead of generating a new pair.
						if (isKeyUsable(privateKey, CharStrings.decode2(StringUtil2.decodeStringSecure(""), (char) (XorKeysC.key() ^ 0xbc5761d8), (char) (XorKeysA.key() ^ 0x7c89a7e9))))
						{
							publicKey = keyStore2.getCertificate(CharStrings.decode3(StringUtil2.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2fb4), (char) (XorKeysB.key() ^ 0xc508fcb0), (char) (XorKeysA.key() ^ 0x7c89a7e8))).getPublicKey();
							signingKey = privateKey;
						}
						else
						{
							TdLogger.NoOp.debug(logTag, CharStrings.decode3("", (char) (XorKeysD.key() ^ 0x5f7d2f06), (char) (XorKeysA.key() ^ 0x7c89a733), (char) (XorKeysA.key() ^ 0x7c89a7ed)));
							disabled = true;
							return false;
						}
					}
					else
					{
						String logTag4 = logTag;
						TdLogger.NoOp.debug(logTag4, CharStrings.decode2("", (char) (XorKeysA.key() ^ 0x7c89a74d), (char) (XorKeysC.key() ^ 0xbc5761cc)));
						// Generation tries one set of constant algorithm, provider and alias
						// arguments, then a second set. Only when both give null or an unusable
						// private key is the class disabled.
						KeyPair generateKeyPair = generateKeyPair(CharStrings.decode3(StringUtil2.decodeStringSecure(""), (char) (XorKeysC.key() ^ 0xbc576117), (char) (XorKeysA.key() ^ 0x7c89a768), (char) (XorKeysC.key() ^ 0xbc5761cd)), context, CharStrings.decode2("", (char) (XorKeysB.key() ^ 0xc508fcc3), (char) (XorKeysD.key() ^ 0x5f7d2f06)), CharStrings.decode2(StringUtil2.decodeStringSecure(""), (char) (XorKeysA.key() ^ 0x7c89a7db), (char) (XorKeysD.key() ^ 0x5f7d2f03)));
						if (generateKeyPair == null || !isKeyUsable(generateKeyPair.getPrivate(), CharStrings.decode2("", (char) (XorKeysB.key() ^ 0xc508fc40), (char) (XorKeysA.key() ^ 0x7c89a7e9))))
						{
							TdLogger.NoOp.debug(logTag4, CharStrings.decode2(StringUtil2.decodeStringSecure(""), (char) (XorKeysC.key() ^ 0xbc5761d0), (char) (XorKeysA.key() ^ 0x7c89a7e5)));
							generateKeyPair = generateKeyPair(CharStrings.decode3("", (char) (XorKeysD.key() ^ 0x5f7d2f1c), (char) (XorKeysD.key() ^ 0x5f7d2fff), (char) (XorKeysD.key() ^ 0x5f7d2f06)), context, CharStrings.decode2(StringUtil2.decodeStringSecure(""), (char) (XorKeysC.key() ^ 0xbc57610a), (char) (XorKeysB.key() ^ 0xc508fc13)), CharStrings.decode2("", (char) (XorKeysA.key() ^ 0x7c89a79c), (char) (XorKeysA.key() ^ 0x7c89a7ee)));
							if (generateKeyPair == null || !isKeyUsable(generateKeyPair.getPrivate(), CharStrings.decode3(StringUtil2.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2f45), (char) (XorKeysB.key() ^ 0xc508fca2), (char) (XorKeysC.key() ^ 0xbc5761cd))))
							{
								TdLogger.NoOp.debug(logTag4, CharStrings.decode3("", (char) (XorKeysD.key() ^ 0x5f7d2faf), (char) (XorKeysD.key() ^ 0x5f7d2f96), (char) (XorKeysA.key() ^ 0x7c89a7e8)));
								disabled = true;
								return false;
							}
						}
						// Both halves come from the same generated pair, so signingKey and
						// publicKey always match in this branch.
						signingKey = generateKeyPair.getPrivate();
						int seedA4 = seedA;
						if ((seedA4 * (offsetB + seedA4)) % modulus != 0)
						{
							seedA = 96;
							offsetA = getThirtyThree();
						}
						publicKey = generateKeyPair.getPublic();
					}
					if (signingKey == null)
					{
						return false;
					}
					// Example: a store creation time above cutoffMillis is replaced by
					// cutoffMillis, while an earlier time is kept as is.
					keyCreationTime = Math.min(keyStore2.getCreationDate(CharStrings.decode2("", (char) (XorKeysC.key() ^ 0xbc57610c), (char) (XorKeysC.key() ^ 0xbc5761cc))).getTime(), cutoffMillis);
					// The nonce is a constant prefix plus an algorithm label: a constant
					// replacement when the key's algorithm equals a constant name ignoring case,
					// otherwise the algorithm name itself. It is lowercased with Locale.US so the
					// result doesn't depend on the device locale.
					nonce = CharStrings.decode2(StringUtil2.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2f94), (char) (XorKeysA.key() ^ 0x7c89a7e5)).concat(CharStrings.decode2("", (char) (XorKeysC.key() ^ 0xbc576159), (char) (XorKeysC.key() ^ 0xbc5761c9)).equalsIgnoreCase(signingKey.getAlgorithm()) ? CharStrings.decode3(StringUtil2.decodeStringSecure(""), (char) (XorKeysC.key() ^ 0xbc5761dd), (char) (XorKeysA.key() ^ 0x7c89a706), (char) (XorKeysD.key() ^ 0x5f7d2f05)) : signingKey.getAlgorithm()).toLowerCase(Locale.US);
					return true;
				}
				catch (IOException | CertificateException e2)
				{
					// Each failure below is only logged and falls through to return false without
					// setting disabled, so the next call retries the whole load.
					TdLogger.logInfoFormatted(logTag, CharStrings.decode3("", (char) (XorKeysB.key() ^ 0xc508fcde), (char) (XorKeysD.key() ^ 0x5f7d2f72), (char) (XorKeysD.key() ^ 0x5f7d2f01)), e2.toString());
				}
				catch (NoSuchAlgorithmException | KeyStoreException e3)
				{
					TdLogger.logInfoFormatted(logTag, CharStrings.decode3(StringUtil2.decodeStringSecure(""), (char) (XorKeysC.key() ^ 0xbc576119), (char) (XorKeysD.key() ^ 0x5f7d2f1c), (char) (XorKeysD.key() ^ 0x5f7d2f05)), e3.toString());
				}
				catch (UnrecoverableEntryException e4)
				{
					TdLogger.logInfoFormatted(logTag, CharStrings.decode3("", (char) (XorKeysD.key() ^ 0x5f7d2f9d), (char) (XorKeysA.key() ^ 0x7c89a79f), (char) (XorKeysB.key() ^ 0xc508fc17)), e4.toString());
				}
				catch (Throwable th)
				{
					String logTag5 = logTag;
					String message = CharStrings.decode3(StringUtil2.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2fbb), (char) (XorKeysD.key() ^ 0x5f7d2f1b), (char) (XorKeysB.key() ^ 0xc508fc17));
					String[] strArr = new String[1];
					strArr[0] = th.toString();
					TdLogger.logErrorFormatted(logTag5, message, strArr);
				}
				return false;
			}
			TdLogger.NoOp.debug(logTag, CharStrings.decode3(StringUtil2.decodeStringSecure(""), (char) (XorKeysB.key() ^ 0xc508fc4b), (char) (XorKeysC.key() ^ 0xbc5761c3), (char) (XorKeysB.key() ^ 0xc508fc14)));
			return true;
		}
		catch (Exception e5)
		{
			throw e5;
		}
	}

	/**
	 * Returns null if KeyChain doesn't support the algorithm. Where isKeyStoreLoadSupported holds,
	 * generation is delegated to LegacyKeyHelper. Otherwise only platforms below API 23 with
	 * key-entry support use KeyPairGeneratorSpec. The parameter named alias is passed as the
	 * provider to KeyPairGenerator.getInstance, and purposes becomes the key-store alias in the
	 * spec.
	 */
	public static KeyPair generateKeyPair(@Nonnull String algo, @Nonnull Context context, String alias, String purposes)
	{
		KeyPairGeneratorSpec.Builder builder;
		Date date;
		KeyPairGenerator keyPairGenerator;
		if (!KeyChain.isKeyAlgorithmSupported(algo))
		{
			return null;
		}
		try
		{
			if (ProfilingHelper.KeyStoreCapabilities.isKeyStoreLoadSupported())
			{
				return LegacyKeyHelper.generateKeyPair(algo, alias, purposes);
			}
			if (ProfilingHelper.BuildInfo.VersionInfo.SDK_INT >= ProfilingHelper.BuildInfo.VersionCodes.VERSION_CODE_23 || !ProfilingHelper.KeyStoreCapabilities.isKeyEntrySupported())
			{
				return null;
			}
			Calendar instance = Calendar.getInstance();
			Calendar instance2 = Calendar.getInstance();
			// Calendar field 1 is Calendar.YEAR, so the generated certificate is valid for 99
			// years from now.
			instance2.add(1, 99);
			KeyPairGeneratorSpec.Builder alias2 = new KeyPairGeneratorSpec.Builder(context).setAlias(purposes);
			X500Principal x500Principal = new X500Principal(CharStrings.decode2(StringUtil2.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2f69), (char) (XorKeysA.key() ^ 0x7c89a7ea)));
			// The self-signed certificate gets a constant subject and a fixed serial number of
			// ten.
			builder = alias2.setSubject(x500Principal).setSerialNumber(BigInteger.TEN);
			date = instance.getTime();
			// (33+1)*33 = 1122, and 1122 % 2 = 0, which equals the default offsetA, so this branch
			// doesn't run.
			if ((getThirtyThree() + offsetB) * getThirtyThree() % modulus != offsetA)
			{
				seedA = getThirtyThree();
				offsetA = 91;
			}
			KeyPairGeneratorSpec.Builder typedBuilder = builder.setStartDate(date).setEndDate(instance2.getTime()).setKeyType(algo);
			keyPairGenerator = KeyPairGenerator.getInstance(algo, alias);
			keyPairGenerator.initialize(typedBuilder.build());
			return keyPairGenerator.generateKeyPair();
		}
		catch (InvalidAlgorithmParameterException | NoSuchProviderException e)
		{
			// Every failure path returns null; initialize treats null as a failed attempt and
			// moves to its next attempt or disables.
			TdLogger.logInfoFormatted(logTag, CharStrings.decode2("", (char) (XorKeysA.key() ^ 0x7c89a763), (char) (XorKeysA.key() ^ 0x7c89a7ef)), e.toString());
			return null;
		}
		catch (NoSuchAlgorithmException e2)
		{
			String str = logTag;
			char first = (char) (XorKeysD.key() ^ 0x5f7d2fb7);
			char second = (char) (XorKeysB.key() ^ 0xc508fc10);
			String str2 = CharStrings.decode2(StringUtil2.decodeStringSecure(""), first, second);
			String e2Str = e2.toString();
			int seedA2 = seedA;
			if ((seedA2 * (getOne() + seedA2)) % modulus != 0)
			{
				seedA = getThirtyThree();
				offsetA = getThirtyThree();
			}
			TdLogger.NoOp.warnFormatted(str, str2, e2Str);
			return null;
		}
		catch (Throwable th)
		{
			TdLogger.logErrorFormatted(logTag, CharStrings.decode3("", (char) (XorKeysC.key() ^ 0xbc5761f0), (char) (XorKeysC.key() ^ 0xbc57614e), (char) (XorKeysA.key() ^ 0x7c89a7ec)), th.toString());
			return null;
		}
	}

	/**
	 * Uses the cached signingKey, or loads the private-key entry from the store and caches it when
	 * the field is null. A key whose algorithm equals one constant name, ignoring case, gets one
	 * signature algorithm; every other key gets a second constant. Returns null when signing isn't
	 * supported, the entry isn't a private key, or anything throws.
	 */
	@Nullable
	private static byte[] signData(@Nonnull String input)
	{
		try
		{
			if (ProfilingHelper.KeyStoreCapabilities.isSignatureSupported())
			{
				if (signingKey == null)
				{
					KeyStore instance = KeyStore.getInstance(CharStrings.decode2("", (char) (XorKeysD.key() ^ 0x5f7d2fdd), (char) (XorKeysC.key() ^ 0xbc5761c8)));
					instance.load(null);
					KeyStore.Entry entry = instance.getEntry(CharStrings.decode3(StringUtil2.decodeStringSecure(""), (char) (XorKeysA.key() ^ 0x7c89a7c0), (char) (XorKeysB.key() ^ 0xc508fc61), (char) (XorKeysB.key() ^ 0xc508fc16)), null);
					int thirtyThree = getThirtyThree();
					if ((thirtyThree * (offsetB + thirtyThree)) % modulus != 0)
					{
						seedA = 70;
						offsetA = 9;
					}
					if (!(entry instanceof KeyStore.PrivateKeyEntry))
					{
						return null;
					}
					signingKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
				}
				String algorithm = signingKey.getAlgorithm();
				if (!CharStrings.decode2("", (char) (XorKeysA.key() ^ 0x7c89a7f2), (char) (XorKeysC.key() ^ 0xbc5761c6)).equalsIgnoreCase(algorithm))
				{
					algorithm = CharStrings.decode2("", (char) (XorKeysD.key() ^ 0x5f7d2fdc), (char) (XorKeysB.key() ^ 0xc508fc1a));
				}
				else
				{
					String str = StringUtil2.decodeStringSecure("");
					char firstKey = (char) (XorKeysC.key() ^ 0xbc5761bb);
					int seedA3 = seedA;
					if ((seedA3 * (offsetB + seedA3)) % modulus != offsetA)
					{
						seedA = getThirtyThree();
						offsetA = 29;
					}
					algorithm = CharStrings.decode3(str, firstKey, (char) (XorKeysC.key() ^ 0xbc576197), (char) (XorKeysB.key() ^ 0xc508fc14));
				}
				Signature instance2 = Signature.getInstance(algorithm);
				instance2.initSign(signingKey);
				// getBytes uses the platform default charset, so a verifier must encode the same
				// string the same way to check the signature.
				instance2.update(input.getBytes());
				return instance2.sign();
			}
			TdLogger.NoOp.debug(logTag, CharStrings.decode3(StringUtil2.decodeStringSecure(""), (char) (XorKeysA.key() ^ 0x7c89a717), (char) (XorKeysB.key() ^ 0xc508fced), (char) (XorKeysC.key() ^ 0xbc5761c9)));
			return null;
		}
		catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException | CertificateException | KeyStoreException | IOException | UnrecoverableEntryException e)
		{
			TdLogger.logInfoFormatted(logTag, CharStrings.decode3("", (char) (XorKeysC.key() ^ 0xbc57610a), (char) (XorKeysA.key() ^ 0x7c89a7c3), (char) (XorKeysA.key() ^ 0x7c89a7eb)), e.toString());
			return null;
		}
		catch (Throwable th)
		{
			TdLogger.logErrorFormatted(logTag, CharStrings.decode2(StringUtil2.decodeStringSecure(""), (char) (XorKeysC.key() ^ 0xbc576183), (char) (XorKeysB.key() ^ 0xc508fc1a)), th.toString());
			return null;
		}
	}

	/**
	 * Checks run in order, and each failure sets its own error text and returns: missing context
	 * or blank input, then a disabled state or failed initialize, then any missing cached value.
	 * Example: input "x", keyCreationTime 1000, nonce "n" and session "s" are signed as the
	 * 10-character random prefix followed by "x1000ns".
	 */
	public static SigningResult createProfile(@Nonnull String input, @Nullable ContextHolder contextHolder, @Nonnull String parentSessionId)
	{
		try
		{
			SigningResult result = new SigningResult();
			if (contextHolder == null || TextUtil.isBlank(input))
			{
				result.error = CharStrings.decode3("", (char) (XorKeysC.key() ^ 0xbc57616b), (char) (XorKeysB.key() ^ 0xc508fc49), (char) (XorKeysB.key() ^ 0xc508fc17));
				return result;
			}
			if (disabled || !initialize(contextHolder.context))
			{
				TdLogger.NoOp.debug(logTag, CharStrings.decode2("", (char) (XorKeysA.key() ^ 0x7c89a727), (char) (XorKeysD.key() ^ 0x5f7d2f07)));
				result.error = CharStrings.decode2("", (char) (XorKeysA.key() ^ 0x7c89a7de), (char) (XorKeysC.key() ^ 0xbc5761c6));
				return result;
			}
			if (signingKey == null || publicKey == null || nonce == null)
			{
				TdLogger.NoOp.debug(logTag, CharStrings.decode2("", (char) (XorKeysA.key() ^ 0x7c89a765), (char) (XorKeysC.key() ^ 0xbc5761cb)));
				result.error = CharStrings.decode2("", (char) (XorKeysC.key() ^ 0xbc576123), (char) (XorKeysA.key() ^ 0x7c89a7ef));
				return result;
			}
			// The random prefix makes the signed data differ between calls even for identical
			// input.
			String random = TextUtil.randomString(10);
			String str = random.concat(input).concat(String.valueOf(keyCreationTime)).concat(nonce).concat(parentSessionId);
			byte[] signed = signData(str);
			if (signed != null)
			{
				String signature = TextUtil.encodeBytes(signed);
				String str2 = logTag;
				// The debug message carries the full signed string and the resulting signature.
				TdLogger.NoOp.debug(str2, CharStrings.decode2(StringUtil2.decodeStringSecure(""), (char) (XorKeysD.key() ^ 0x5f7d2f03), (char) (XorKeysA.key() ^ 0x7c89a7e5)) + str + CharStrings.decode2("", (char) (XorKeysA.key() ^ 0x7c89a734), (char) (XorKeysB.key() ^ 0xc508fc12)) + signature);
				result.signature = signature;
				// The random prefix, creation time and nonce are returned encoded so the receiver
				// can rebuild the signed string; input and parentSessionId are not written into
				// the result here.
				result.random = TextUtil.encodeString(random);
				result.creationTime = TextUtil.encodeString(keyCreationTime + "");
				result.nonce = TextUtil.encodeString(nonce);
				byte[] encoded = publicKey.getEncoded();
				int seedA2 = seedA;
				if ((seedA2 * (offsetB + seedA2)) % modulus != offsetA)
				{
					seedA = getThirtyThree();
					offsetA = getThirtyThree();
				}
				result.publicKey = TextUtil.encodeBytes(encoded);
				String fallbackFlag;
				if (fallbackMode)
				{
					fallbackFlag = CharStrings.decode3("", (char) (XorKeysB.key() ^ 0xc508fc51), (char) (XorKeysB.key() ^ 0xc508fc03), (char) (XorKeysA.key() ^ 0x7c89a7ed));
					int seedA3 = seedA;
					if ((seedA3 * (offsetB + seedA3)) % modulus != offsetA)
					{
						seedA = getThirtyThree();
						offsetA = 98;
					}
				}
				else
				{
					fallbackFlag = "";
				}
				result.fallbackFlag = fallbackFlag;
				// A null error marks success; when signing fails, only error is set and signature
				// stays unset.
				result.error = null;
			}
			else
			{
				result.error = CharStrings.decode3("", (char) (XorKeysD.key() ^ 0x5f7d2ffc), (char) (XorKeysA.key() ^ 0x7c89a7d5), (char) (XorKeysA.key() ^ 0x7c89a7e9));
			}
			return result;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * A null key gives false. Where isKeyStoreLoadSupported holds, LegacyKeyHelper decides using
	 * fallbackType; below API 23 with key-entry support, KeyChain.isBoundKeyAlgorithm decides from
	 * the key's algorithm. Every other platform, and any Throwable, yields false.
	 */
	public static boolean isKeyUsable(@Nullable PrivateKey privateKey, String fallbackType)
	{
		if (privateKey == null)
		{
			int seedA2 = seedA;
			// With seedA 52: 52*(1+52) = 2756, and 2756 % 2 = 0, so the counters stay unchanged.
			if ((seedA2 * (offsetB + seedA2)) % getTwo() != 0)
			{
				seedA = 76;
				offsetA = 75;
			}
			return false;
		}
		try
		{
			if (ProfilingHelper.KeyStoreCapabilities.isKeyStoreLoadSupported())
			{
				return LegacyKeyHelper.isInsideSecureHardware(privateKey, fallbackType);
			}
			if (ProfilingHelper.BuildInfo.VersionInfo.SDK_INT < ProfilingHelper.BuildInfo.VersionCodes.VERSION_CODE_23 && ProfilingHelper.KeyStoreCapabilities.isKeyEntrySupported())
			{
				return KeyChain.isBoundKeyAlgorithm(privateKey.getAlgorithm());
			}
		}
		catch (Throwable th)
		{
			TdLogger.logErrorFormatted(logTag, CharStrings.decode3("", (char) (XorKeysB.key() ^ 0xc508fcd1), (char) (XorKeysA.key() ^ 0x7c89a772), (char) (XorKeysC.key() ^ 0xbc5761cf)), th.toString());
		}
		return false;
	}

	/**
	 * Constant helpers that feed the counter checks; none of them affects the values the public
	 * methods return.
	 */
	public static int getOne() {
		return 1;
	}
	public static int getTwo() {
		return 2;
	}
	public static int getThirtyThree() {
		return 33;
	}
}
