/*
 * Wraps a scan method taken from a map and calls it through WrapperBase.invokeMethod, then reads
 * the first entry of an output list as a status string. The wrapper counts as valid only when the
 * base checks pass and the scanHandler entry is a method.
 */
package com.dalsalio.internal.risk.profiling;

import android.content.Context;

import app.strings.StringDecoder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ScanHandlerWrapper extends WrapperBase {

    private Object scanHandler;

    public ScanHandlerWrapper(Object classObject, String logTag) {
        super(classObject, logTag);

        if (classObject instanceof Map) {
            final Map<String, Object> wrapper = (Map<String, Object>) classObject;
            // Stays null when the object is not a Map or has no such key, and isValid then returns
            // false.
            scanHandler = wrapper.get("scanHandler");
        }
    }

    public boolean scan(Context context, boolean containPackageNames, long interval, int timeout) {
        // Passed as the last argument of the call and read afterwards, because the status comes
        // back through this list rather than as a return value.
        final List<Object> arr  = new ArrayList<>(1);
        invokeMethod((Method) scanHandler, context, containPackageNames, interval, timeout, arr);
        // the scan succeeded if the first result matches the expected status, ignoring case
        return !arr.isEmpty() && ((String) arr.get(0)).equalsIgnoreCase(StringDecoder.decodeStringSecure("20959"));
    }

    @Override
    public boolean isValid() {
        return super.isValid() && isMethod(scanHandler);
    }
}
