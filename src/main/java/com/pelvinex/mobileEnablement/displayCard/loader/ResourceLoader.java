package com.pelvinex.mobileEnablement.displayCard.loader;

import com.pelvinex.mobileEnablement.module.inAppCore.InAppState;
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration;
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The shared lookup behind the in-class string decoders: the caches they keep of resolved methods, and the
 * classes they resolve by a (key, offset, length) triple. The table those triples index is not part of the
 * project, so a lookup finds nothing there and fails naming its triple.
 */
public final class ResourceLoader {
    public static final Map<Integer, Object> methodCache = new HashMap<>();
    public static final Map<Integer, Object> cache = new HashMap<>();
    public static final Map<Integer, Object> registry = new HashMap<>();
    public static final Map<Integer, Object> methods = new HashMap<>();
    public static final Map<Integer, Object> functionMap = new HashMap<>();

    private ResourceLoader() {
    }

    public static Object loadClass(char key, int offset, int length) throws ClassNotFoundException {
        return lookup(key, offset, length);
    }

    public static Object load(char key, int offset, int length) throws ClassNotFoundException {
        return lookup(key, offset, length);
    }

    public static Object resolveObject(char key, int offset, int length) throws ClassNotFoundException {
        return lookup(key, offset, length);
    }

    public static Object getClassLoader(char key, int offset, int length) throws ClassNotFoundException {
        return lookup(key, offset, length);
    }

    public static Object loadMethod(char key, int offset, int length) throws ClassNotFoundException {
        return lookup(key, offset, length);
    }

    public static Object resolve(char key, int offset, int length) throws ClassNotFoundException {
        return lookup(key, offset, length);
    }

    public static Object resolveClass(char key, int offset, int length) throws ClassNotFoundException {
        return lookup(key, offset, length);
    }

    public static Object getContinuationText(char key, int offset, int length) throws ClassNotFoundException {
        return lookup(key, offset, length);
    }

    public static Object resolveField(char key, int offset, int length) throws ClassNotFoundException {
        return lookup(key, offset, length);
    }

    /**
     * The in-app core's configuration load for the environment: it registers the device once {@code start} hands
     * it the card storage, and reports the outcome to {@code onState}.
     */
    public static ConfigFileRequest loadConfigFile(EnvironmentConfiguration environment,
            HttpConfiguration httpConfiguration, Function1<? super InAppState, Unit> onState) {
        return new ConfigFileRequest(environment, httpConfiguration, onState);
    }

    private static Object lookup(char key, int offset, int length) throws ClassNotFoundException {
        throw new ClassNotFoundException((int) key + "/" + offset + "/" + length);
    }
}
