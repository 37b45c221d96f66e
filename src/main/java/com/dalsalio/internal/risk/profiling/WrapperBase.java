package com.dalsalio.internal.risk.profiling;

import app.strings.StringUtil2;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The base of the wrappers of a dynamically loaded module. The module hands in a map of its
 * instance and its handler methods; the wrapper calls the handlers on the instance.
 */
public abstract class WrapperBase {

    protected Object wrappedObject;
    protected Object initHandler;
    protected Object versionHandler;
    protected Object configHandler;
    protected Object releaseHandler;
    protected String moduleTag;

    @SuppressWarnings("unchecked")
    public WrapperBase(Object classObject, String logTag) {
        moduleTag = logTag;
        if (classObject instanceof Map) {
            Map<String, Object> handlers = (Map<String, Object>) classObject;
            wrappedObject = handlers.get(StringUtil2.decodeStringSecure("18623"));
            initHandler = handlers.get("initHandler");
            versionHandler = handlers.get("versionHandler");
            configHandler = handlers.get("configHandler");
            releaseHandler = handlers.get("releaseHandler");
        }
    }

    /** Calls the handler on the module's instance; nothing happens without either. */
    public void invokeMethod(Method method, Object... args) {
        if (method != null && wrappedObject != null) {
            ReflectionLookup.invoke(wrappedObject, method, args);
        }
    }

    public boolean isMethod(Object handler) {
        return handler instanceof Method;
    }

    public boolean isValid() {
        return wrappedObject != null && isMethod(initHandler) && isMethod(versionHandler)
                && isMethod(configHandler) && isMethod(releaseHandler) && moduleTag != null;
    }
}
