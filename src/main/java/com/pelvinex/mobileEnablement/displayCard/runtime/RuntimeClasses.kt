package com.pelvinex.mobileEnablement.displayCard.runtime

import com.pelvinex.mobileEnablement.displayCard.loader.ResourceLoader

/** The decoders' shared lookup (see [ResourceLoader]). */
typealias RuntimeClasses = ResourceLoader
