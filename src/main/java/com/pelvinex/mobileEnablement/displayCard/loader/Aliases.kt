package com.pelvinex.mobileEnablement.displayCard.loader

/** The same shared lookup under the names that some decoders use. */
typealias DynamicLoader = ResourceLoader

typealias reflect = ResourceLoader

typealias ReflectLoader = ResourceLoader
