package com.pelvinex.mobileEnablement.displayCard.loader

/**
 * The shared lookup behind the in-class string decoders: the caches they keep of resolved methods, and the
 * classes they resolve by a (key, offset, length) triple. The table those triples index is not part of the
 * project, so a lookup finds nothing there and fails naming its triple.
 */
object ResourceLoader {
    @JvmField
    val methodCache: MutableMap<Int, Any> = HashMap()

    @JvmField
    val cache: MutableMap<Int, Any> = HashMap()

    @JvmField
    val registry: MutableMap<Int, Any> = HashMap()

    @JvmField
    val methods: MutableMap<Int, Any> = HashMap()

    @JvmField
    val functionMap: MutableMap<Int, Any> = HashMap()

    @JvmStatic
    fun loadClass(key: Char, offset: Int, length: Int): Any = lookup(key, offset, length)

    @JvmStatic
    fun load(key: Char, offset: Int, length: Int): Any = lookup(key, offset, length)

    @JvmStatic
    fun resolveObject(key: Char, offset: Int, length: Int): Any = lookup(key, offset, length)

    @JvmStatic
    fun getClassLoader(key: Char, offset: Int, length: Int): Any = lookup(key, offset, length)

    @JvmStatic
    fun loadMethod(key: Char, offset: Int, length: Int): Any = lookup(key, offset, length)

    @JvmStatic
    fun resolve(key: Char, offset: Int, length: Int): Any = lookup(key, offset, length)

    @JvmStatic
    fun resolveClass(key: Char, offset: Int, length: Int): Any = lookup(key, offset, length)

    @JvmStatic
    fun getContinuationText(key: Char, offset: Int, length: Int): Any = lookup(key, offset, length)

    private fun lookup(key: Char, offset: Int, length: Int): Any =
        throw ClassNotFoundException("${key.code}/$offset/$length")
}

/** The same shared lookup under the names that some decoders use. */
typealias DynamicLoader = ResourceLoader

typealias reflect = ResourceLoader

typealias ReflectLoader = ResourceLoader
