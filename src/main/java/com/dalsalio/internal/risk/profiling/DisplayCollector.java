/*
 * Finds the window manager class and its getDefaultDisplay method by reflection once, when the
 * class loads, and the constructor only asks the context for the window service when that method
 * was found. It keeps the default display and, when both dimensions are non-zero, its real size.
 * The getters return the real size first, then the display's getSize result, and 0 when no display
 * was obtained.
 */
package com.dalsalio.internal.risk.profiling;

import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import app.strings.StringUtil2;

import com.dalsalio.internal.rl.profiling.TdLogger;

import java.lang.reflect.Method;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Display collector
 */
public class DisplayCollector extends ReflectionLookup {

    // For logging.
    private static final String tag = TdLogger.buildTag(DisplayCollector.class);

    @Nullable
    private static final Class<?> windowManagerClass = loadClass(ReflectionLookup.ServiceName.WINDOW_MANAGER);

    @Nullable
    private static final Method getDefaultDisplayMethod = findMethod(windowManagerClass, "getDefaultDisplay");

    private Display display;

    @Nullable
    private Point realSize;

    /**
     * Construct the collector with critical collection information.
     *
     * @param profileConfig configuration information
     */
    public DisplayCollector(@Nonnull ProfileConfig profileConfig) {

        // Without the method the display stays null, so both getters return 0.
        if (getDefaultDisplayMethod == null) {
            return;
        }

        try {
            Object manager = profileConfig.context.getSystemService(StringUtil2.decodeStringSecure("18572"));

            if (manager instanceof WindowManager) {
                display = ((WindowManager) manager).getDefaultDisplay();
                realSize = queryRealSize();
            }

        } catch (SecurityException e) {
            // A refused permission is recorded rather than thrown, leaving the collector with no
            // display.
            TdLogger.NoOp.debugFormatted(tag, "User refuse granting permission {}", e.toString());
            PermissionDenialTracker.recordSecurityException(e);

        } catch (Exception e) {
            TdLogger.logInfo(tag, e.toString());
        }
    }

    private Point queryRealSize() {
        Point size = new Point();
        display.getRealSize(size);

        // A zero width or height counts as no real size, so this returns null and the getters fall
        // back to getSize.
        if (size.x != 0 && size.y != 0) {
            return size;
        }

        return null;
    }

    /**
     * @return the width of the display. Could be 0 if not initialized properly.
     */
    public int getWidth() {

        if (display == null) {
            return 0;
        }

        if (realSize != null) {
            return realSize.x;
        }

        Point size = new Point();
        display.getSize(size);

        return size.x;
    }

    /**
     * @return the height of the display. Could be 0 if not initialized properly
     */
    public int getHeight() {
        if (display == null) {
            return 0;
        }

        if (realSize != null) {
            return realSize.y;
        }

        Point size = new Point();
        display.getSize(size);

        return size.y;
    }
}
