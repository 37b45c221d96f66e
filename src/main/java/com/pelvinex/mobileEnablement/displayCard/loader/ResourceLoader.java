package com.pelvinex.mobileEnablement.displayCard.loader;

import java.util.HashMap;
import java.util.Map;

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

    private static Object lookup(char key, int offset, int length) throws ClassNotFoundException {
        throw new ClassNotFoundException((int) key + "/" + offset + "/" + length);
    }
}
