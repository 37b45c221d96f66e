package com.dalsalio.internal.risk.profiling;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dalsalio.internal.rl.profiling.TdLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.annotation.Nullable;

/**
 * Device and app values that the collectors report.
 */
public final class DeviceInfo {

    private static final String TAG = TdLogger.buildTag(DeviceInfo.class);
    private static final String FONT_DIRECTORY = "/system/fonts";

    /** Cell network types, by priority: the lower number is the better network. */
    public enum CellType {
        LTE(1),
        WCDMA(2),
        GSM(3),
        CDMA(4),
        UNKOWN(5);

        private final int priority;

        CellType(int priority) {
            this.priority = priority;
        }

        public int getPriority() {
            return priority;
        }
    }

    private DeviceInfo() {
    }

    /** The name the user gave the device; null when none is set. */
    @Nullable
    public static String getDeviceName(ContextHolder holder) {
        return Settings.Global.getString(holder.context.getContentResolver(), Settings.Global.DEVICE_NAME);
    }

    public static int getEncryptionStatus(ContextHolder holder) {
        return ProfilingHelper.StorageEncryptionCapabilities.getStorageEncryptionStatus(holder.context);
    }

    @Nullable
    public static String getDevEnabledStatus(ContextHolder holder) {
        return ProfilingHelper.SettingsHelper.getGlobalSetting(holder.context.getContentResolver(),
                ProfilingHelper.SettingsHelper.DEVELOPMENT_SETTINGS_ENABLED_KEY);
    }

    /**
     * Writes the number of system fonts into the buffer and returns the hash of their file names;
     * null when the font directory cannot be listed.
     */
    @Nullable
    public static String getFontHash(StringBuilder buffer) {
        String[] fonts = new File(FONT_DIRECTORY).list();
        if (fonts == null) {
            return null;
        }
        Arrays.sort(fonts);
        buffer.append(fonts.length);
        return StringHelper.hash(String.join(",", fonts).getBytes(StandardCharsets.UTF_8));
    }

    /** When the app was first installed, in milliseconds; 0 when unknown. */
    public static long getInstallTime(ContextHolder holder) {
        PackageInfo info = packageInfo(holder);
        return info == null ? 0 : info.firstInstallTime;
    }

    /** When the app was last updated, in milliseconds; 0 when unknown. */
    public static long getModifyTime(ContextHolder holder) {
        PackageInfo info = packageInfo(holder);
        return info == null ? 0 : info.lastUpdateTime;
    }

    @Nullable
    private static PackageInfo packageInfo(ContextHolder holder) {
        try {
            return holder.context.getPackageManager().getPackageInfo(holder.context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            TdLogger.logInfo(TAG, e.toString());
            return null;
        }
    }
}
