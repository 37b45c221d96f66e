/*
 * Reads package and Play services details for the instance ID code and caches them per instance:
 * the app's version code and name, the Play services version code, and which delivery mechanism
 * for instance ID requests is available. Every instance method that touches the cached fields is
 * synchronized on the object, and each getter fills its cache lazily on first use, so no call
 * order is required. Two static helpers derive a sender ID from the app options and a short
 * fingerprint from a key pair's public key.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.firebase.FirebaseApp;

import app.strings.StringUtil2;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.annotation.concurrent.GuardedBy;

public final class AppInfo {
    /**
     * Version code as a decimal string. It stays null until cacheVersionInfo finds the package,
     * and it also stays null if that lookup fails, so the lookup repeats on later calls.
     */
    @GuardedBy("this")
    private String appVersion;
    @GuardedBy("this")
    private String appVersionName;
    private final Context context;
    @GuardedBy("this")
    private int gmsVersionCode;
    @GuardedBy("this")
    private int iidImplementation = 0;

    public AppInfo(Context context2) {
        this.context = context2;
    }

    /**
     * Prefers the explicit GCM sender ID and otherwise derives one from the application ID. An ID
     * not starting with "1:" is returned unchanged. Any other is split on a separator and its
     * second field is returned, or null when there is no second field or it is empty.
     */
    public static String getSenderId(FirebaseApp firebaseApp) {
        String gcmSenderId = firebaseApp.getOptions().getGcmSenderId();
        if (gcmSenderId != null) {
            return gcmSenderId;
        }
        String applicationId = firebaseApp.getOptions().getApplicationId();
        if (!applicationId.startsWith("1:")) {
            return applicationId;
        }
        String[] split = applicationId.split(StringUtil2.decodeStringSecure("11194"));
        if (split.length < 2) {
            return null;
        }
        applicationId = split[1];
        return applicationId.isEmpty() ? null : applicationId;
    }

    /**
     * Hashes the encoded public key with SHA-1, adjusts the first byte and Base64-encodes a
     * prefix. It returns null only if SHA-1 is unavailable.
     */
    public static String getFingerprint(KeyPair keyPair) {
        byte[] encoded = keyPair.getPublic().getEncoded();
        try {
            encoded = MessageDigest.getInstance("SHA1").digest(encoded);
            // Keeps the low four bits of the first digest byte and forces the high four to 0111.
            // For example, 0xAB becomes 0x7B, so the first byte always lies in 0x70..0x7F.
            encoded[0] = (byte) (((encoded[0] & 15) + 112) & 255);
            // Encodes only the first 8 of the 20 digest bytes. Flags 11 are URL_SAFE, NO_WRAP and
            // NO_PADDING, which gives an 11-character string.
            return Base64.encodeToString(encoded, 0, 8, 11);
        } catch (NoSuchAlgorithmException unused) {
            Log.w(StringUtil2.decodeStringSecure("11195"), "Unexpected error, device missing required algorithms");
            return null;
        }
    }

    /**
     * Reads the app's own package. Both version fields are set together, so filling either one
     * fills the other.
     */
    private final synchronized void cacheVersionInfo() {
        PackageInfo packageInfo2 = getPackageInfo2(this.context.getPackageName());
        if (packageInfo2 != null) {
            this.appVersion = Integer.toString(packageInfo2.versionCode);
            this.appVersionName = packageInfo2.versionName;
        }
    }

    /**
     * Returns null and logs a warning, rather than throwing, when the package is not installed.
     */
    private final PackageInfo getPackageInfo2(String str) {
        try {
            return this.context.getPackageManager().getPackageInfo(str, 0);
        } catch (PackageManager.NameNotFoundException e) {
            String valueOf = String.valueOf(e);
            StringBuilder stringBuilder = new StringBuilder(23 + valueOf.length());
            stringBuilder.append(StringUtil2.decodeStringSecure("11196"));
            stringBuilder.append(valueOf);
            Log.w("FirebaseInstanceId", stringBuilder.toString());
            return null;
        }
    }

    /**
     * Decides once which delivery path RequestSender should use and caches the answer. Later calls
     * return the cached value without touching the package manager.
     */
    public final synchronized int getIidImplementationType() {
        if (this.iidImplementation != 0) {
            return this.iidImplementation;
        }
        PackageManager packageManager = this.context.getPackageManager();
        // -1 is PERMISSION_DENIED. This result is returned without caching, so the check runs
        // again on the next call.
        if (packageManager.checkPermission(StringUtil2.decodeStringSecure("11197"), "com.google.android.gms") == -1) {
            Log.e(StringUtil2.decodeStringSecure("11198"), "Google Play services missing or without correct permission.");
            return 0;
        }
        // The service route is tried only before Android O. From O on, the broadcast receiver
        // check alone decides.
        if (!PlatformVersion.isAtLeastO()) {
            Intent intent = new Intent(StringUtil2.decodeStringSecure("11199"));
            intent.setPackage("com.google.android.gms");
            List<ResolveInfo> queryIntentServices = packageManager.queryIntentServices(intent, 0);
            if (queryIntentServices != null && queryIntentServices.size() > 0) {
                this.iidImplementation = 1;
                return 1;
            }
        }
        Intent intent2 = new Intent(StringUtil2.decodeStringSecure("11200"));
        intent2.setPackage("com.google.android.gms");
        List<ResolveInfo> queryBroadcastReceivers = packageManager.queryBroadcastReceivers(intent2, 0);
        // When no receiver is found, the type still falls back by platform: 2 on O and later, 1
        // before.
        if (queryBroadcastReceivers == null || queryBroadcastReceivers.size() <= 0) {
            Log.w(StringUtil2.decodeStringSecure("11201"), "Failed to resolve IID implementation package, falling back");
            if (PlatformVersion.isAtLeastO()) {
                this.iidImplementation = 2;
            } else {
                this.iidImplementation = 1;
            }
            return this.iidImplementation;
        }
        this.iidImplementation = 2;
        return 2;
    }

    public final synchronized String getAppVersion() {
        if (this.appVersion == null) {
            cacheVersionInfo();
        }
        return this.appVersion;
    }

    public final synchronized String getAppVersionName() {
        if (this.appVersionName == null) {
            cacheVersionInfo();
        }
        return this.appVersionName;
    }

    /**
     * Reads the version code of a fixed package once it is found. Until then, each call repeats
     * the lookup and returns 0.
     */
    public final synchronized int getGmsVersionCode() {
        if (this.gmsVersionCode == 0) {
            PackageInfo packageInfo2 = getPackageInfo2(StringUtil2.decodeStringSecure("11202"));
            if (packageInfo2 != null) {
                this.gmsVersionCode = packageInfo2.versionCode;
            }
        }
        return this.gmsVersionCode;
    }
}
