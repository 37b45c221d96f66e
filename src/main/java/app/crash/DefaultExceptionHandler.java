/*
 * Puts a process-wide uncaught-exception hook in front of the previous default handler.
 * installHandler saves the current default and installs the static hook. On a crash the hook calls
 * NativeCore.onCrash first, then passes the thread and throwable to the saved handler when one
 * exists. The saved handler is shared static state that setOriginalExceptionHandler can replace.
 */
package app.crash;

import app.bootstrap.NativeCore;

public class DefaultExceptionHandler {
    private static final String TAG = DefaultExceptionHandler.class.getSimpleName();
    private static final Thread.UncaughtExceptionHandler ADExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable th) {
            NativeCore.onCrash();
            if (DefaultExceptionHandler.getOriginalExceptionHandler() != null) {
                DefaultExceptionHandler.getOriginalExceptionHandler().uncaughtException(thread, th);
            }
        }
    };
    private static Thread.UncaughtExceptionHandler originalExceptionHandler;

    static Thread.UncaughtExceptionHandler getOriginalExceptionHandler() {
        return originalExceptionHandler;
    }

    public static void installHandler() {
        // The old default must be saved before the hook is installed: in the reverse order the
        // hook would be saved as its own predecessor and forward to itself without end.
        originalExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(ADExceptionHandler);
    }

    public static void setOriginalExceptionHandler(Thread.UncaughtExceptionHandler originalExceptionHandler) {
        DefaultExceptionHandler.originalExceptionHandler = originalExceptionHandler;
    }

    public static Thread.UncaughtExceptionHandler getPreviousExceptionHandler() {
        return originalExceptionHandler;
    }
}
