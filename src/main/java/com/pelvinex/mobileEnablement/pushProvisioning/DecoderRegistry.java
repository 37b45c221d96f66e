package com.pelvinex.mobileEnablement.pushProvisioning;

import java.util.HashMap;
import java.util.Map;

/**
 * The shared lookup behind this SDK's in-class string decoders: the caches they keep of resolved methods, and the
 * classes they resolve by a (offset, key, length) triple. The table those triples index is not part of the
 * project, so a lookup finds nothing there and fails naming its triple.
 */
public final class DecoderRegistry {
    public static final Map<Integer, Object> methodCache = new HashMap<>();

    private DecoderRegistry() {
    }

    public static Object resolveClass(int offset, char key, int length) throws ClassNotFoundException {
        return lookup(offset, key, length);
    }

    private static Object lookup(int offset, char key, int length) throws ClassNotFoundException {
        throw new ClassNotFoundException(offset + "/" + (int) key + "/" + length);
    }
}
