package com.pelvinex.mobileEnablement.displayCard.cipher

/** The decoders' cursors under this package's names. */
typealias CharCursor = com.pelvinex.mobileEnablement.displayCard.crypto.CharCursor

typealias PairCursor = com.pelvinex.mobileEnablement.displayCard.crypto.PairCursor
