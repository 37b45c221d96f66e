/*
 * Wraps a module supplied as a map of reflective handles: a target instance plus six Method
 * handlers, looked up under fixed keys in the constructor. Every call goes through invokeMethod on
 * that instance. Results come back through out-parameters: the methods that return data create an
 * empty list, set or map, pass it to the handler and read what the handler put there. isValid
 * should be checked before the other calls, since they cast each handler to Method. checkStatus
 * records the status string that isNativeBlocked later compares.
 */
package com.dalsalio.internal.rl.profiling;

import android.content.Context;

import app.strings.StringUtil2;

import com.dalsalio.internal.risk.profiling.ReflectionLookup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleWrapper {

    private static final String NATIVE_BLOCKED_STATUS = "NATIVE_BLOCKED";

    public static final String DEVICE_SECURITY_MODULE_TYPE = "MODULE_TYPE_DEVICE_SECURITY";
    public static final String BIOMETRICS_MODULE_TYPE = "MODULE_TYPE_BIOMETRICS";
    public static final String ENCODED_MODULE_TYPE = StringUtil2.decodeStringSecure("18621");
    private static final String INTERNAL_MODULE_TYPE = StringUtil2.decodeStringSecure("18622");

    public Object checkStatusHandler;
    private Object startCollectionHandler;
    public Object blockedSetHandler;
    public Object moduleMetadataHandler;
    public Object deviceCheckHandler;
    public Object instance;
    private boolean initialized;
    private String status;
    private String name;
    public Object typeHandler;

    /**
     * A non-Map argument leaves the instance and every handler null, which makes isValid return
     * false.
     */
    public ModuleWrapper(Object map, String name) {
        if (map instanceof Map) {
            Map<String, Object> moduleFunctions = (Map<String, Object>) map;
            this.instance = moduleFunctions.get(StringUtil2.decodeStringSecure("18623"));
            this.typeHandler = moduleFunctions.get("getTypeHandler");
            this.checkStatusHandler = moduleFunctions.get(StringUtil2.decodeStringSecure("18624"));
            this.startCollectionHandler = moduleFunctions.get("startDataCollectionHandler");
            this.deviceCheckHandler = moduleFunctions.get(StringUtil2.decodeStringSecure("18625"));
            this.moduleMetadataHandler = moduleFunctions.get("moduleMetadataHandler");
            this.blockedSetHandler = moduleFunctions.get(StringUtil2.decodeStringSecure("18626"));
        }
        this.initialized = false;
        this.name = name;
    }

    public void markInitialized() {
        initialized = true;
    }

    public boolean isMethod(Object object) {
        return object instanceof Method;
    }

    public boolean isNativeBlocked() {
        // status stays null until checkStatus stores one, so calling this first throws
        // NullPointerException.
        return status.equals(NATIVE_BLOCKED_STATUS);
    }

    public Map<String, String> getResultMap(Map<String, Object> objectMap) {
        Map<String, String> map = new HashMap<>();
        invokeMethod((Method) this.startCollectionHandler, objectMap, map);
        return map.isEmpty() ? null : map;
    }

    public boolean isValid() {
        return instance != null && isMethod(this.typeHandler) && isMethod(this.checkStatusHandler)
                && isMethod(this.startCollectionHandler) && isMethod(this.deviceCheckHandler)
                && isMethod(this.moduleMetadataHandler) && isMethod(this.blockedSetHandler);
    }

    public void runDeviceCheck() {
        invokeMethod((Method) this.deviceCheckHandler);
    }

    public Long getLongResult(int flag) {
        List<Long> result = new ArrayList<>(1);
        invokeMethod((Method) this.moduleMetadataHandler, flag, result);
        // Reads the first value the handler added; an empty list yields 0, and the primitive is
        // boxed back to Long on return.
        long last = (!result.isEmpty()) ? result.get(0) : 0;
        return last;
    }

    public void invokeMethod(Method method, Object... args) {
        // A missing handler or instance turns the call into a silent no-op, which leaves the
        // out-parameter empty so each caller falls back to its default.
        if (method != null && this.instance != null) {
            ReflectionLookup.invoke(this.instance, method, args);
        }
    }

    public Set<String> getBlockedSet() {
        Set<String> set = new HashSet<>();
        invokeMethod((Method) this.blockedSetHandler, set);
        return set;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getName() {
        return name;
    }

    public String getTypeHandlerResult() {
        List<String> result = new ArrayList<>(1);
        invokeMethod((Method) this.typeHandler, result);
        // When the handler adds nothing, a fixed decoded string is returned in place of a type.
        return !result.isEmpty() ? result.get(0) : StringUtil2.decodeStringSecure("18627");
    }

    public boolean checkStatus(Context context, Map<String, Object> objectMap) {
        List<String> result = new ArrayList<>(1);
        invokeMethod((Method) this.checkStatusHandler, context, objectMap, result);
        // When no status is reported, status keeps its previous value and the check fails.
        if (result.isEmpty()) {
            return false;
        }
        status = result.get(0);
        // Two status strings count as success: "TRUE" and one decoded string. Any other value
        // returns false but stays stored for isNativeBlocked.
        return (status.equals("TRUE") || status.equals(StringUtil2.decodeStringSecure("18628")));
    }

}
