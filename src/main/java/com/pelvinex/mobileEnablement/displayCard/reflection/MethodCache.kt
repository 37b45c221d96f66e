package com.pelvinex.mobileEnablement.displayCard.reflection

import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader

/** The decoders' shared lookup (see [ResourceLoader]). */
typealias MethodCache = ResourceLoader
