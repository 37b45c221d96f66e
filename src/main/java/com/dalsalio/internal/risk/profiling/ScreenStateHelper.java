/*
 * Asks the power service whether the device is interactive. The class keeps no state and cannot be
 * instantiated.
 */
package com.dalsalio.internal.risk.profiling;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import app.strings.StringUtil2;

import com.dalsalio.internal.rl.profiling.TdLogger;

import javax.annotation.Nonnull;

public class ScreenStateHelper {

    private static final String TAG = TdLogger.buildTag(ScreenStateHelper.class);

    private ScreenStateHelper() {
    }

    // Reports the screen as on whenever its state cannot be read.
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isScreenOn(@Nonnull Context context) {
        if (!ProfilingHelper.PowerCapabilities.isInteractiveSupported()) {
            return true;
        }
        if (ProfilingHelper.BuildInfo.VersionInfo.SDK_INT >= ProfilingHelper.BuildInfo.VersionCodes.VERSION_CODE_20) {
            try {
                Object powerService =
                        context.getSystemService(StringUtil2.decodeStringSecure("19521"));
                // A null or unexpected service object skips the query and falls through to the
                // true returned at the end.
                if (powerService instanceof PowerManager) {
                    return ((PowerManager) powerService).isInteractive();
                }
            } catch (SecurityException ex) {
                TdLogger.NoOp.debugFormatted(TAG, "User refuse granting permission {}", ex.toString());
                PermissionDenialTracker.recordSecurityException(ex);
            } catch (Exception ex) {
                TdLogger.logInfo(TAG, ex.toString());
            }
        }
        return true;
    }
}
