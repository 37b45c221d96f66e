package com.dalsalio.internal.rl.profiling;

import android.provider.Settings;

import com.dalsalio.internal.risk.profiling.ContextHolder;
import com.dalsalio.internal.risk.profiling.ProfilingHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Device checks of the cell network, the file system and the location settings.
 */
public final class DeviceHelper {

    private DeviceHelper() {
    }

    public static String getCellInfoString(ContextHolder holder) {
        return com.dalsalio.internal.risk.profiling.CellInfoCollector.collectCellString(holder.context);
    }

    /** The identity of the registered cell; null when there is none. */
    @Nullable
    public static String getCellId(ContextHolder holder) {
        Map<String, String> signal = com.dalsalio.internal.risk.profiling.CellInfoCollector.collectSignalInfo(holder.context);
        return signal == null ? null : signal.get("cii");
    }

    /** The paths that exist on the device. */
    public static List<String> findRootPaths(ContextHolder holder, List<String> paths) {
        List<String> found = new ArrayList<>();
        for (String path : paths) {
            if (new File(path).exists()) {
                found.add(path);
            }
        }
        return found;
    }

    public static boolean isMockLocationAllowed(ContextHolder holder) {
        return "1".equals(ProfilingHelper.SettingsHelper.getSecureSetting(holder.context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION));
    }
}
