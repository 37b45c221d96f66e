/*
 * Persists instance-ID state in the SharedPreferences file com.google.android.gms.appid. It holds
 * tokens under keys built from entity, scope and subtype, a topic operation queue string, and a
 * per-key cache of zzz objects loaded through zzy. All public methods are synchronized on the
 * instance, so cache access and preference edits are serialized. Construction also detects
 * restored app data: if a marker file in the no-backup directory is missing while the preferences
 * already hold entries, it clears everything.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.GuardedBy;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import app.strings.StringDecoder;
import app.broadcast.SettingsReader;

import java.io.File;
import java.io.IOException;
import java.util.Map;

final class zzaw {

    private final SharedPreferences zzde;
    private final Context zzz;
    private final zzy zzdf;
    /**
     * In-memory cache of objects returned by zzg, keyed by the string passed in and cleared by
     * zzal.
     */
    @GuardedBy("this")
    private final Map<String, zzz> zzdg;

    public zzaw(Context context) {
        this(context, new zzy());
    }

    /**
     * The public constructor supplies a new zzy. Fields are assigned before the restore check
     * because that check calls isEmpty and zzal, which use them.
     */
    private zzaw(Context context, zzy instanceIdKeyStore) {
        this.zzdg = new ArrayMap();
        this.zzz = context;
        this.zzde = context.getSharedPreferences("com.google.android.gms.appid", 0);
        this.zzdf = instanceIdKeyStore;
        // The no-backup directory is excluded from Android backup, so after a restore the marker
        // is absent even though the preferences came back.
        File baseFile = ContextCompat.getNoBackupFilesDir(context);
        File checkFile = new File(baseFile, StringDecoder.decodeStringSecure("11789"));
        if (!checkFile.exists()) {
            try {
                // A fresh marker file next to existing preferences means the app data was restored from backup.
                if (checkFile.createNewFile() && !isEmpty()) {
                    Log.i(StringDecoder.decodeStringSecure("11788"), "App restored, clearing state");
                    zzal();
                    FirebaseInstanceId.getInstance().zzn();
                    return;
                }
            } catch (IOException e) {
                // A failed marker creation is only logged at debug level. Construction still
                // succeeds, and the check runs again on the next construction because the file is
                // still missing.
                if (Log.isLoggable(StringDecoder.decodeStringSecure("11788"), 3)) {
                    String message = String.valueOf(e.getMessage());
                    Log.d(StringDecoder.decodeStringSecure("11788"), message.length() != 0 ? "Error creating file in no backup dir: ".concat(message) : new String("Error creating file in no backup dir: "));
                }
            }
        }
    }

    private final synchronized boolean isEmpty() {
        return this.zzde.getAll().isEmpty();
    }

    /**
     * Token key format: entity, a decoded separator, scope, a pipe, then subtype. For example,
     * entity A, scope S and subtype T give A, the separator, then S|T. The builder capacity is
     * only a size hint.
     */
    private static String zza(String authorizedEntity, String scope, String subtype) {
        return new StringBuilder((((String.valueOf(authorizedEntity).length() + 4) + String.valueOf(scope).length()) + String.valueOf(subtype).length())).append(authorizedEntity).append(StringDecoder.decodeStringSecure("11790")).append(scope).append("|").append(subtype).toString();
    }

    /**
     * Shorter two-part key with its own decoded separator, package-private for other callers in
     * this package.
     */
    static String zzd(String authorizedEntity, String scope) {
        return new StringBuilder(((String.valueOf(authorizedEntity).length() + 3) + String.valueOf(scope).length())).append(authorizedEntity).append(StringDecoder.decodeStringSecure("11791")).append(scope).toString();
    }

    /**
     * Passes the token, app version and current time through zzax.zza before storing. A null
     * result skips the write, and commit writes synchronously.
     */
    public final synchronized void zza(String authorizedEntity, String scope, String subtype, String token, String appVersion) {
        token = zzax.zza(token, appVersion, System.currentTimeMillis());
        if (token != null) {
            SharedPreferences.Editor edit = this.zzde.edit();
            edit.putString(zza(authorizedEntity, scope, subtype), token);
            edit.commit();
        }
    }

    /**
     * Returns the saved topic operation queue, or the decoded default when none is stored. zzf
     * writes the same key.
     */
    public final synchronized String zzak() {
        return SettingsReader.getString(this.zzde, "topic_operaion_queue", StringDecoder.decodeStringSecure("11792"));
    }

    /**
     * Clears the cache, calls zzy.zza with the context, then wipes every preference entry in one
     * synchronous commit.
     */
    public final synchronized void zzal() {
        this.zzdg.clear();
        zzy.zza(this.zzz);
        this.zzde.edit().clear().commit();
    }

    /**
     * Reads the entry for the three-part key and hands the string, or null when it is absent, to
     * zzax.zzi.
     */
    public final synchronized zzax zzb(String authorizedEntity, String scope, String subtype) {
        return zzax.zzi(SettingsReader.getString(this.zzde, zza(authorizedEntity, scope, subtype), null));
    }

    public final synchronized void zzc(String authorizedEntity, String scope, String subtype) {
        String key = zza(authorizedEntity, scope, subtype);
        SharedPreferences.Editor edit = this.zzde.edit();
        edit.remove(key);
        edit.commit();
    }

    /**
     * Uses apply, so the write reaches disk asynchronously, unlike the commit calls elsewhere in
     * this class.
     */
    public final synchronized void zzf(String queue) {
        this.zzde.edit().putString("topic_operaion_queue", queue).apply();
    }

    /**
     * Returns the cached object for the key if one exists, otherwise loads it through zzdf.zzb. If
     * that throws zzaa, it calls zzn on FirebaseInstanceId and takes a replacement from zzdf.zzc.
     * The result is cached either way, so later calls skip the store.
     */
    public final synchronized zzz zzg(String key) {
        zzz identity = this.zzdg.get(key);
        if (identity != null) {
            return identity;
        }
        try {
            identity = this.zzdf.zzb(this.zzz, key);
        } catch (zzaa e) {
            Log.w(StringDecoder.decodeStringSecure("11793"), "Stored data is corrupt, generating new identity");
            FirebaseInstanceId.getInstance().zzn();
            identity = this.zzdf.zzc(this.zzz, key);
        }
        this.zzdg.put(key, identity);
        return identity;
    }

    /**
     * Removes every entry whose key starts with the given prefix plus a decoded suffix. The
     * removals are collected on one editor and applied in a single commit.
     */
    public final synchronized void zzh(String prefix) {
        prefix = String.valueOf(prefix).concat(StringDecoder.decodeStringSecure("11794"));
        SharedPreferences.Editor edit = this.zzde.edit();
        for (String key : this.zzde.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                edit.remove(key);
            }
        }
        edit.commit();
    }
}
