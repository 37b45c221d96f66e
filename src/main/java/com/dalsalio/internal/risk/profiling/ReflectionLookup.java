/*
 * Wraps Java reflection so that callers get null instead of an exception. It covers class lookup
 * by key, public method and field lookup, field reads, method calls, constructor calls and proxy
 * creation. A null passes down the chain: a null class gives a null method, and invoking a null
 * method gives null, so a call sequence fails quietly at its first missing piece. Misses are
 * logged at info level under TAG, except in findMethodQuiet and findField, and the proxy factory
 * is the only method that lets exceptions through.
 */
package com.dalsalio.internal.risk.profiling;

import com.dalsalio.internal.rl.profiling.TdLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.annotation.Nullable;

/**
 * Reflection helpers that answer null instead of throwing. Classes are named by keys; the class
 * names behind the keys are hidden strings whose table is not part of the project, so a key finds
 * no class.
 */
public class ReflectionLookup {

    /**
     * Built once from this class and shared by every log call here.
     */
    private static final String TAG = TdLogger.buildTag(ReflectionLookup.class);

    /** Platform classes. */
    public enum ClassName {
        ALG_PARAMETER_SPEC, APPLICATION_INFO, BUILD, CDMA_CELL_LOCATION, CELL_IDENTITY_CDMA, CELL_IDENTITY_GSM,
        CELL_IDENTITY_LTE, CELL_IDENTITY_WCDMA, CELL_INFO, CELL_INFO_CDMA, CELL_INFO_GSM, CELL_INFO_LTE,
        CELL_INFO_WCDMA, CELL_LOCATION, CELL_SIGNAL_STRENGTH, CERTIFICATE, CIPHER, CONNECTIVITY_MANAGER, CRITERIA,
        DEVICE_POLICY_MANAGER, EC_GEN_KEY_SPEC, GSM_CELL_LOCATION, KEY, KEY_CHAIN, KEY_ENTRY, KEY_FACTORY,
        KEY_GEN_PARAM_SPEC, KEY_GEN_PARAM_SPEC_BUILDER, KEY_INFO, KEY_PAIR, KEY_PAIR_GENERATOR, KEY_PAIR_GEN_SPEC,
        KEY_PAIR_GEN_SPEC_BUILDER, KEY_PROPERTIES, KEY_SPEC, KEY_STORE, LOAD_STORE_PARAM, LOCATION,
        LOCATION_LISTENER, LOCATION_PROVIDER, NEIGHBOR_CELL_INFO, NETWORK_INFO, PACKAGE_INFO, PACKAGE_ITEM_INFO,
        PACKAGE_MANAGER, PKCS8_ENC_KEY_SPEC, POWER_MANAGER, PRIVATE_KEY, PRIVATE_KEY_ENTRY, PROTECTION_PARAM,
        PUBLIC_KEY, RSA_GEN_KEY_SPEC, SECRET_KEY_SPEC, SETTING_GLOBAL, SETTING_SECURE, SHARED_PREFERENCES,
        SHARED_PREFERENCES_EDITOR, SIGNATURE, STATE, SUBSCRIPTION_INFO, SUBSCRIPTION_MANAGER, SYSTEM_CLOCK,
        TELEPHONY_MANAGER, VERSION, VERSION_CODES, WIFI_INFO, WIFI_MANAGER, X509_ENC_KEY_SPEC, X_500_PRINCIPAL
    }

    /** Play Services classes. */
    public enum ClassKey {
        GOOGLE_PLAY_UTILS, GOOGLE_AVAILABILITY, GOOGLE_API_BUILDER, GOOGLE_CONNECTION_CALL_BACK,
        GOOGLE_FAILED_CALL_BACK, GOOGLE_LOCATION_SERVICES, GOOGLE_API, GOOGLE_API_CLIENT, GOOGLE_LOCATION_REQUEST,
        GOOGLE_LOCATION_LISTENER, GOOGLE_PENDING_RESULT, GOOGLE_STATUS, GOOGLE_RESULT_CALL_BACK, GOOGLE_SAFETY_NET,
        GOOGLE_SAFETY_NET_API, GOOGLE_SAFETY_NET_ATTEST_RESULT, GOOGLE_ADVERTISING_ID, GOOGLE_ADVERTISING_INFO
    }

    /** Other library and platform classes. */
    public enum KnownClass {
        FIREBASE_INSTANCE_ID, STAT_FS
    }

    /** System service classes. */
    public enum ServiceName {
        WINDOW_MANAGER
    }

    /**
     * Protected rather than private, so subclasses can be declared; every member is static.
     */
    protected ReflectionLookup() {
    }

    @Nullable
    public static Class<?> findClass(ClassName key) {
        return classFor(key);
    }

    @Nullable
    public static Class<?> findClass(KnownClass key) {
        return classFor(key);
    }

    @Nullable
    public static Class<?> loadClass(ClassKey key) {
        return classFor(key);
    }

    @Nullable
    public static Class<?> loadClass(KnownClass key) {
        return classFor(key);
    }

    @Nullable
    public static Class<?> loadClass(ServiceName key) {
        return classFor(key);
    }

    /**
     * All five key overloads end here; the key's name goes into the log line, so a null result can
     * be traced back to the key that produced it.
     */
    private static Class<?> classFor(Enum<?> key) {
        TdLogger.logInfo(TAG, "Class not found: " + key);
        return null;
    }

    /** The public method, or null when the class is null or has no such method; a miss is logged. */
    @Nullable
    public static Method findMethod(@Nullable Class<?> clazz, String name, Class<?>... parameterTypes) {
        // The quiet lookup runs first; a miss is logged only for a real class, so a null class
        // from a failed findClass is not logged a second time.
        Method method = findMethodQuiet(clazz, name, parameterTypes);
        if (method == null && clazz != null) {
            TdLogger.logInfo(TAG, "Method not found: " + clazz.getName() + "." + name);
        }
        return method;
    }

    @Nullable
    public static Method findMethodQuiet(@Nullable Class<?> clazz, String name, Class<?>... parameterTypes) {
        // Class.getMethod throws NullPointerException on a null name, and that exception is not
        // caught below, so the check must come first.
        if (clazz == null || name == null) {
            return null;
        }
        try {
            // Only public methods are found, inherited ones included, and the parameter types must
            // match exactly; for example, String.class with "charAt" needs int.class, and
            // Integer.class finds nothing.
            return clazz.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException | SecurityException e) {
            return null;
        }
    }

    @Nullable
    public static Field findField(@Nullable Class<?> clazz, String name) {
        // Same guard as findMethodQuiet: getField would throw NullPointerException on a null name.
        if (clazz == null || name == null) {
            return null;
        }
        try {
            return clazz.getField(name);
        } catch (NoSuchFieldException | SecurityException e) {
            return null;
        }
    }

    /** The value of the static field, or the default when the field is missing or unreadable. */
    @Nullable
    public static Object readStaticField(@Nullable Class<?> clazz, String name, @Nullable Object defaultValue) {
        Field field = findField(clazz, name);
        // The default applies only when no public field is found; once a field is found, a failed
        // read comes back as null from getFieldValue. The null object means an instance field read
        // this way also yields null.
        return field == null ? defaultValue : getFieldValue(null, field);
    }

    @Nullable
    public static Object readFieldValue(@Nullable Object object, @Nullable Field field) {
        // Delegates unchanged, so both names behave alike.
        return getFieldValue(object, field);
    }

    @Nullable
    public static Object getFieldValue(@Nullable Object object, @Nullable Field field) {
        // A null field gives null without a log line, unlike a failed read.
        if (field == null) {
            return null;
        }
        try {
            // Primitive values come back boxed, e.g. an int field as Integer; a null object on an
            // instance field throws NullPointerException, which is caught below.
            return field.get(object);
        } catch (IllegalAccessException | IllegalArgumentException | NullPointerException e) {
            TdLogger.logInfo(TAG, e.toString());
            return null;
        }
    }

    /** The method's result, or null when the method is null or the call fails. */
    @Nullable
    public static Object invokeMethod(@Nullable Object object, @Nullable Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            // A null object works for static methods; the varargs array is passed on as the
            // argument list.
            return method.invoke(object, args);
        } catch (IllegalAccessException | IllegalArgumentException | NullPointerException e) {
            TdLogger.logInfo(TAG, e.toString());
        } catch (InvocationTargetException e) {
            // The exception wraps whatever the called method threw, so its cause is logged to show
            // the real error.
            TdLogger.logInfo(TAG, String.valueOf(e.getCause()));
        }
        // Reached after either catch, so null stands for a failed call as well as for a void
        // method or one that returned null.
        return null;
    }

    @Nullable
    public static Object invoke(@Nullable Object object, @Nullable Method method, Object... args) {
        return invokeMethod(object, method, args);
    }

    @Nullable
    public static Object newInstance(@Nullable Class<?> clazz, @Nullable Class<?>[] parameterTypes, @Nullable Object[] args) {
        if (clazz == null) {
            return null;
        }
        try {
            // A null parameterTypes array is treated as empty, selecting the public no-argument
            // constructor, and a null args array is treated the same way.
            Constructor<?> constructor = clazz.getConstructor(parameterTypes);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException | IllegalArgumentException | SecurityException e) {
            TdLogger.logInfo(TAG, e.toString());
            return null;
        }
    }

    /**
     * Nothing is caught here: a non-interface entry, or a null array or handler, makes the call
     * throw to the caller.
     */
    public static Object newProxy(ClassLoader loader, Class<?>[] interfaces, InvocationHandler handler) {
        return Proxy.newProxyInstance(loader, interfaces, handler);
    }
}
