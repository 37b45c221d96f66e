/*
 * Holds the working values of one decodeString run as plain public fields, so a single instance
 * can be passed to the reflective helper calls and its character, index and coordinate fields can
 * be read back afterwards.
 */
package com.pelvinex.mobileEnablement.displayCard.crypto

class CharState {
    @JvmField
    var index: Int = 0

    @JvmField
    var firstChar: Char = '\u0000'

    @JvmField
    var secondChar: Char = '\u0000'

    /**
     * The row and column fields are combined as row * key + column to index the decoder's lookup
     * table.
     */
    @JvmField
    var firstRow: Int = 0

    @JvmField
    var firstColumn: Int = 0

    @JvmField
    var secondRow: Int = 0

    @JvmField
    var secondColumn: Int = 0

    @JvmField
    var first: Char = '\u0000'

    @JvmField
    var second: Char = '\u0000'
    @JvmField
    var count: Int = 0
    @JvmField
    var current: Char = '\u0000'
    @JvmField
    var position: Int = 0
    @JvmField
    var previous: Char = '\u0000'
    @JvmField
    var total: Int = 0
    @JvmField
    var rounds: Int = 0
    @JvmField
    var flags: Int = 0
    @JvmField
    var bits: Int = 0
    @JvmField
    var mode: Int = 0
    @JvmField
    var trail: Char = '\u0000'
    @JvmField
    var lead: Char = '\u0000'
}
