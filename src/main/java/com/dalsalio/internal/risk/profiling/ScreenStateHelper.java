package com.dalsalio.internal.risk.profiling;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import app.strings.StringUtil2;

import javax.annotation.Nonnull;

/**
 * Static helper only; the private constructor blocks instances.
 */
public class ScreenStateHelper {

    private static final String TAG = ProfilingLog.buildTag(ScreenStateHelper.class);

    private ScreenStateHelper() {
    }

    // Reports the screen as on whenever its state cannot be read.
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isScreenOn(@Nonnull Context context) {
        if (!Platform.Features.isAvailable()) {
            return true;
        }
        // isInteractive needs API 20, so older releases go straight to the default.
        if (Platform.OsBuild.Version.SDK_INT >= Platform.OsBuild.VersionCodes.KITKAT_WATCH) {
            try {
                Object powerService =
                        context.getSystemService(StringUtil2.decodeStringSecure("19521"));
                // A null service or one of another type also falls through to the default.
                if (powerService instanceof PowerManager) {
                    return ((PowerManager) powerService).isInteractive();
                }
            } catch (SecurityException ex) {
                ProfilingLog.Detail.logFormatted(TAG, "User refuse granting permission {}", ex.toString());
                // A permission denial is recorded as well as logged, then handled like any other
                // failure.
                PermissionDenialTracker.recordSecurityException(ex);
            } catch (Exception ex) {
                ProfilingLog.logInfo(TAG, ex.toString());
            }
        }
        return true;
    }
}
