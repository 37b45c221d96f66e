/*
 * Loads or creates a persisted key pair with its creation time for a given string `str`. `zzb` is
 * the entry point: `zzd` first tries a properties file in the no-backup directory and then the
 * "com.google.android.gms.appid" shared preferences, copying whatever it finds into the other
 * store; only if neither holds a key does `zzc` generate one. File reads take a shared lock and
 * writes an exclusive lock on the whole file. The `zza(Throwable, …)` helpers close each stream,
 * channel or file in order, and `zza(Context)` deletes key files by name prefix.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import app.broadcast.SettingsReader;
import app.strings.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Properties;

final class zzy {
    @Nullable
    private final zzz zzd(Context context, String str) throws zzaa {
        // Holds the file failure so that a key found in preferences can still win; it is rethrown
        // only when neither store yields a key.
        zzaa corruptDataException;
        try {
            zzz identityLoadKeyFromFile = zze(context, str);
            if (identityLoadKeyFromFile != null) {
                // A key read from the file is mirrored into preferences; that method skips the
                // write when preferences already hold an equal key.
                zza(context, str, identityLoadKeyFromFile);
                return identityLoadKeyFromFile;
            }
            corruptDataException = null;
        } catch (zzaa e) {
            corruptDataException = e;
        }
        try {
            zzz identityReadKeyFromPrefs = zza(context.getSharedPreferences("com.google.android.gms.appid", 0), str);
            if (identityReadKeyFromPrefs != null) {
                // Passing `false` makes the write overwrite the file instead of deferring to a key
                // already stored there.
                zza(context, str, identityReadKeyFromPrefs, false);
                return identityReadKeyFromPrefs;
            }
        } catch (zzaa e2) {
            // A preferences failure replaces any earlier file failure as the exception that is
            // thrown.
            corruptDataException = e2;
        }
        if (corruptDataException != null) {
            throw corruptDataException;
        }
        return null;
    }

    @WorkerThread
    final zzz zzb(Context context, String str) throws zzaa {
        zzz identityLoadKey = zzd(context, str);
        // A new key pair is generated only when neither store returns one; corrupt data surfaces
        // as `zzaa` instead of being silently replaced.
        return identityLoadKey != null ? identityLoadKey : zzc(context, str);
    }

    @Nullable
    private final zzz zze(Context context, String str) throws zzaa {
        File keyFile = zzf(context, str);
        // A missing file is the only case that returns null, because `zza(File)` either returns a
        // key or throws.
        if (!keyFile.exists()) {
            return null;
        }
        try {
            return zza(keyFile);
        } catch (zzaa | IOException e) {
            String tag = StringDecoder.decode("10971");
            String strValueOf = String.valueOf(e);
            if (Log.isLoggable(tag, 3)) {
                StringBuilder sb = new StringBuilder(strValueOf.length() + 40);
                sb.append("Failed to read key from file, retrying: ");
                sb.append(strValueOf);
                Log.d(tag, sb.toString());
            }
            // Retried once. A second `zzaa` propagates as is, while a second `IOException` is
            // logged and wrapped in `zzaa`.
            try {
                return zza(keyFile);
            } catch (IOException e2) {
                String strValueOf2 = String.valueOf(e2);
                StringBuilder sb2 = new StringBuilder(strValueOf2.length() + 45);
                sb2.append(StringDecoder.decode("10972"));
                sb2.append(strValueOf2);
                Log.w(tag, sb2.toString());
                throw new zzaa(e2);
            }
        }
    }

    @WorkerThread
    final zzz zzc(Context context, String str) {
        zzz identity = new zzz(zza.zzc(), System.currentTimeMillis());
        // `true` means that if another process wrote a key first, that stored key is returned
        // instead of `identity`.
        zzz identityWriteKeyToFile = zza(context, str, identity, true);
        String tag = StringDecoder.decode("10974");
        // A null result means the write failed. The new key is then returned and saved only to
        // preferences.
        if (identityWriteKeyToFile == null || identityWriteKeyToFile.equals(identity)) {
            if (Log.isLoggable(tag, 3)) {
                Log.d(tag, StringDecoder.decode("10975"));
            }
            zza(context, str, identity);
            return identity;
        }
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, "Loaded key after generating new one, using loaded one");
        }
        // The key loaded from the file is returned without being copied to preferences here.
        return identityWriteKeyToFile;
    }

    @Nullable
    private final zzz zza(Context context, String str, zzz identity, boolean z) {
        String tag = StringDecoder.decode("10957");
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, "Writing key to properties file");
        }
        Properties properties = new Properties();
        properties.setProperty(StringDecoder.decode("10958"), identity.zzv());
        properties.setProperty("pri", identity.zzw());
        properties.setProperty(StringDecoder.decode("10959"), String.valueOf(identity.zzbt));
        File keyFile = zzf(context, str);
        try {
            // `createNewFile` creates the file only when it is missing, so an existing file is
            // opened in place.
            keyFile.createNewFile();
            RandomAccessFile randomAccessFile = new RandomAccessFile(keyFile, "rw");
            zzz identityResult = null;
            try {
                FileChannel channel = randomAccessFile.getChannel();
                try {
                    // Exclusive lock, which blocks until readers holding the shared lock in
                    // `zza(File)` release it. The lock is released when the channel is closed.
                    channel.lock();
                    // When asked, a key already stored in the file wins over the new one
                    if (z && channel.size() > 0) {
                        try {
                            channel.position(0L);
                            identityResult = zza(channel);
                        } catch (IOException | zzaa e2) {
                            if (Log.isLoggable(tag, 3)) {
                                String strValueOf2 = String.valueOf(e2);
                                StringBuilder sb2 = new StringBuilder(strValueOf2.length() + 64);
                                sb2.append(StringDecoder.decode("10960"));
                                sb2.append(strValueOf2);
                                Log.d(tag, sb2.toString());
                            }
                        }
                    }
                    if (identityResult == null) {
                        // Rewinds, because the read above may have moved the channel position.
                        channel.position(0L);
                        properties.store(Channels.newOutputStream(channel), null);
                        identityResult = identity;
                    }
                } catch (Throwable th) {
                    // The channel is closed before the file, and each close keeps the first
                    // failure as the one rethrown.
                    zza(th, channel);
                    throw th;
                }
                zza(null, channel);
            } catch (Throwable th3) {
                zza(th3, randomAccessFile);
                throw th3;
            }
            zza(null, randomAccessFile);
            return identityResult;
        } catch (IOException e) {
            String strValueOf = String.valueOf(e);
            StringBuilder sb = new StringBuilder(strValueOf.length() + 21);
            sb.append("Failed to write key: ");
            sb.append(strValueOf);
            Log.w(tag, sb.toString());
            return null;
        }
    }

    private final void zza(Context context, String str, zzz identity) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
        try {
            // An equal stored key skips the write. A stored key that cannot be parsed is
            // overwritten.
            if (identity.equals(zza(sharedPreferences, str))) {
                return;
            }
        } catch (zzaa unused) {
        }
        String tag = StringDecoder.decode("10965");
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, "Writing key to shared preferences");
        }
        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
        editorEdit.putString(zzaw.zzd(str, StringDecoder.decode("10966")), identity.zzv());
        editorEdit.putString(zzaw.zzd(str, "|K|"), identity.zzw());
        editorEdit.putString(zzaw.zzd(str, StringDecoder.decode("10967")), String.valueOf(identity.zzbt));
        // `commit` writes synchronously, so the key is persisted before this method returns.
        editorEdit.commit();
    }

    @Nullable
    private static zzz zza(SharedPreferences sharedPreferences, String str) throws zzaa {
        String strCreatePrefix = zzaw.zzd(str, StringDecoder.decode("10961"));
        String string = SettingsReader.getString(sharedPreferences, strCreatePrefix, null);
        String string2 = SettingsReader.getString(sharedPreferences, zzaw.zzd(str, "|K|"), null);
        // Both key strings are required; if either is missing the result is null rather than an
        // error.
        if (string != null && string2 != null) {
            // A missing or unparseable creation time becomes 0 via `zzb`, unlike the file path,
            // which rejects it.
            return new zzz(zzc(string, string2), zzb(sharedPreferences, str));
        }
        return null;
    }

    /**
     * Returns 0 both when the entry is absent and when it is not a valid `long`.
     */
    private static long zzb(SharedPreferences sharedPreferences, String str) {
        String string = SettingsReader.getString(sharedPreferences, zzaw.zzd(str, "cre"), null);
        if (string != null) {
            try {
                return Long.parseLong(string);
            } catch (NumberFormatException unused) {
            }
        }
        return 0L;
    }

    private static File zzf(Context context, String str) {
        String fileName;
        // A null or empty `str` maps to the shared default name
        // "com.google.InstanceId.properties"; any other value gets its own file.
        if (TextUtils.isEmpty(str)) {
            fileName = "com.google.InstanceId.properties";
        } else {
            try {
                // 11 = URL_SAFE | NO_WRAP | NO_PADDING
                String encoded = Base64.encodeToString(str.getBytes(StringDecoder.decode("10973")), 11);
                StringBuilder sb = new StringBuilder(String.valueOf(encoded).length() + 33);
                sb.append("com.google.InstanceId_");
                sb.append(encoded);
                sb.append(".properties");
                fileName = sb.toString();
            } catch (UnsupportedEncodingException e) {
                // The charset is fixed, so a missing encoding is treated as impossible and raised
                // as an `AssertionError`.
                throw new AssertionError(e);
            }
        }
        return new File(zzb(context), fileName);
    }

    private static File zzb(Context context) {
        File noBackupFilesDir = ContextCompat.getNoBackupFilesDir(context);
        // Falls back to the regular files directory when the no-backup directory is null or not a
        // directory.
        if (noBackupFilesDir == null || !noBackupFilesDir.isDirectory()) {
            Log.w(StringDecoder.decode("10968"), "noBackupFilesDir doesn't exist, using regular files directory instead");
            return context.getFilesDir();
        }
        return noBackupFilesDir;
    }

    private static KeyPair zzc(String str, String str2) throws zzaa {
        byte[] bArrDecode;
        byte[] bArrDecode2;
        try {
            // Flag 8 is `URL_SAFE`. Malformed Base64 throws `IllegalArgumentException`, which is
            // wrapped as `zzaa` below.
            bArrDecode = Base64.decode(str, 8);
            bArrDecode2 = Base64.decode(str2, 8);
        } catch (IllegalArgumentException e2) {
            throw new zzaa(e2);
        }
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(StringDecoder.decode("10969"));
            // The public key is decoded from X.509 bytes and the private key from PKCS#8 bytes,
            // both with the same key factory.
            return new KeyPair(keyFactory.generatePublic(new X509EncodedKeySpec(bArrDecode)), keyFactory.generatePrivate(new PKCS8EncodedKeySpec(bArrDecode2)));
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            String strValueOf = String.valueOf(e);
            StringBuilder sb = new StringBuilder(strValueOf.length() + 19);
            sb.append("Invalid key stored ");
            sb.append(strValueOf);
            Log.w(StringDecoder.decode("10970"), sb.toString());
            throw new zzaa(e);
        }
    }

    private final zzz zza(File file) throws zzaa, IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        zzz identityReadKeyFromChannel;
        try {
            FileChannel channel = fileInputStream.getChannel();
            try {
                // Shared lock over the whole file: concurrent readers proceed, while a writer
                // holding the exclusive lock blocks this call.
                channel.lock(0L, Long.MAX_VALUE, true);
                identityReadKeyFromChannel = zza(channel);
            } catch (Throwable th) {
                zza(th, channel);
                throw th;
            }
            zza(null, channel);
        } catch (Throwable th3) {
            zza(th3, fileInputStream);
            throw th3;
        }
        zza(null, fileInputStream);
        return identityReadKeyFromChannel;
    }

    private static zzz zza(FileChannel fileChannel) throws zzaa, IOException {
        Properties properties = new Properties();
        // Reads from the channel's current position, which is 0 for a fresh stream and for the
        // rewound channel in the writer.
        properties.load(Channels.newInputStream(fileChannel));
        String property = properties.getProperty(StringDecoder.decode("10962"));
        String property2 = properties.getProperty("pri");
        if (property == null || property2 == null) {
            throw new zzaa("Invalid properties file");
        }
        KeyPair keyPairDecodeKeyPair = zzc(property, property2);
        long creationTime;
        try {
            // A missing entry passes null to `parseLong`, which throws `NumberFormatException`, so
            // a file without a creation time is rejected.
            creationTime = Long.parseLong(properties.getProperty(StringDecoder.decode("10963")));
        } catch (NumberFormatException e) {
            throw new zzaa(e);
        }
        return new zzz(keyPairDecodeKeyPair, creationTime);
    }

    static void zza(Context context) {
        File keyDirectory = zzb(context);
        for (File file : keyDirectory.listFiles()) {
            // Removes every file in the key directory whose name starts with the decoded prefix.
            if (file.getName().startsWith(StringDecoder.decode("10964"))) {
                file.delete();
            }
        }
    }

    private static void zza(Throwable th, RandomAccessFile randomAccessFile) throws IOException {
        // With no earlier failure, an exception from `close` propagates to the caller.
        if (th == null) {
            randomAccessFile.close();
            return;
        }
        try {
            randomAccessFile.close();
        } catch (Throwable th2) {
            // When the body already failed, a close failure is handed to `zzg.zza` with the
            // original, and the caller rethrows the original.
            com.google.android.gms.internal.firebase_messaging.zzg.zza(th, th2);
        }
    }

    private static void zza(Throwable th, FileChannel fileChannel) throws IOException {
        if (th == null) {
            // Same close rule as the `RandomAccessFile` overload, applied to the channel.
            fileChannel.close();
            return;
        }
        try {
            fileChannel.close();
        } catch (Throwable th2) {
            com.google.android.gms.internal.firebase_messaging.zzg.zza(th, th2);
        }
    }

    private static void zza(Throwable th, FileInputStream fileInputStream) throws IOException {
        if (th == null) {
            // Same close rule, applied to the input stream after its channel has been closed.
            fileInputStream.close();
            return;
        }
        try {
            fileInputStream.close();
        } catch (Throwable th2) {
            com.google.android.gms.internal.firebase_messaging.zzg.zza(th, th2);
        }
    }
}
