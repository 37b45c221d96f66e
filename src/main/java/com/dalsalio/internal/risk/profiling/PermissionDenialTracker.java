/*
 * Keeps a process-wide set of refused permission names, fed directly or by parsing
 * SecurityException text, and renders it as a string for reporting. Each name has a known prefix
 * stripped and is wrapped in double quotes before it is stored, so repeats collapse into one set
 * entry. All reads and writes of the set go through one lock object.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringDecoder;

import com.dalsalio.internal.rl.profiling.TdLogger;

import java.util.HashSet;
import java.util.Set;

public class PermissionDenialTracker {

    private static final String PERMISSION_PREFIX = "android.permission.";
    private static final String extraText = StringDecoder.decodeStringSecure("16883");

    /**
     * Static and shared by every caller. Each method that touches it holds lock.
     */
    private static Set<String> deniedPermissions = new HashSet<>();
    private static final Object lock = new Object();

    private PermissionDenialTracker()
    {

    }

    public static void addPermission(String permission) {

        // indexOf equal to 0 means the text starts with the prefix. For example
        // "android.permission.CAMERA" becomes CAMERA and is stored as "CAMERA" with quotes. A null
        // argument throws here.
        if (permission.indexOf(PERMISSION_PREFIX) == 0) {
            permission = permission.substring(PERMISSION_PREFIX.length());
        } else if (permission.indexOf(StringDecoder.decodeStringSecure("16884")) == 0) {
            // Drops a fixed 29 characters when the text starts with the second, decoded prefix.
            permission = permission.substring(29);
        }
        synchronized (lock) {
            deniedPermissions.add("\"" + permission + "\"");
        }
    }

    public static void recordSecurityException(Exception e)
    {
        if (e instanceof SecurityException) {
            // Replaces decoded text in the exception string with a space and records the result
            // only if Strings.isValidPermission accepts it. Exceptions of any other type are
            // ignored.
            String secStr = Strings.replace(e.toString(), StringDecoder.decodeStringSecure("16885"), " ", true);
            if (Strings.isValidPermission(secStr)) {
                PermissionDenialTracker.addPermission(secStr);
            }
        }

    }

    public static String describeDeniedPermissions()
    {
        synchronized (lock) {
            // An empty set yields a decoded placeholder. Otherwise it yields the HashSet's
            // bracketed list, such as ["CAMERA", "READ_CONTACTS"], in no fixed order.
            return deniedPermissions.isEmpty() ? StringDecoder.decodeStringSecure("16886") : deniedPermissions.toString();
        }
    }

    public static void logPermissionRefusal(Exception e, String logTag)
    {
        TdLogger.logWarningFormatted(logTag, "User refuse granting permission {}", e.toString());
        recordSecurityException(e);
    }

    public static void clearDeniedPermissions()
    {
        synchronized (lock) {
            deniedPermissions.clear();
        }
    }

    public static void addPermissions(Set<String> permissionSet)
    {
        // Each entry goes through addPermission and takes the lock once per item. A null set
        // throws.
        for (String perm : permissionSet) {
            addPermission(perm);
        }
    }

    public static void logAndAddPermission(String permission, String logTag)
    {
        TdLogger.logWarningFormatted(logTag, StringDecoder.decodeStringSecure("16887"), permission);
        addPermission(permission);
    }
}
