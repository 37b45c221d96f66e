package com.pelvinex.mobileEnablement.displayCard.reflect

import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader

/** The decoders' shared lookup (see [ResourceLoader]) under the names that this package's callers use. */
typealias ReflectionCache = ResourceLoader

typealias MethodCache = ResourceLoader

typealias ClassTable = ResourceLoader

typealias ReflectionRegistry = ResourceLoader
