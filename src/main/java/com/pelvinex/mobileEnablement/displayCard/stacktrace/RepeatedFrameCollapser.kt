/*
 * Shortens stack traces in which a block of frames repeats back to back, keeping at most maxRepeat
 * consecutive copies of the block, the first one included. collapseRepeats scans the trace once
 * and remembers the last index of each frame. When a frame reappears and the frames since its last
 * index repeat straight after it, that span is handled as one block.
 */
package com.pelvinex.mobileEnablement.displayCard.stacktrace

import com.pelvinex.mobileEnablement.displayCard.dispatch.ThrowableTransformer

// Collapses consecutive repetitions of a frame block to at most maxRepeat copies
class RepeatedFrameCollapser(
    private val maxRepeat: Int,
) : ThrowableTransformer {
    override fun transform(t: Throwable?): Throwable? {
        t?.let {
            val original = it.stackTrace
            val processed = collapseRepeats(original)
            // The trace is reassigned only when frames were removed, but the throwable is returned
            // either way.
            if (processed.size < original.size) {
                it.stackTrace = processed
            }
            return it
        }
        return null
    }

    private fun collapseRepeats(orig: Array<StackTraceElement>): Array<StackTraceElement> {
        val lastReported = LinkedHashMap<StackTraceElement, Int>()
        val output = arrayOfNulls<StackTraceElement>(orig.size)
        var outIdx = 0
        var i = 0
        var count = 1
        while (i < orig.size) {
            val el = orig[i]
            val seenIdx = lastReported[el]
            // Example with maxRepeat 2 and frames A B A B A B C: the second A matches block A B
            // and is copied, raising count to 2. The third A matches again but is skipped, which
            // leaves A B A B C.
            if (seenIdx != null && isRepeatAt(orig, seenIdx, i)) {
                val block = i - seenIdx
                if (count < maxRepeat) {
                    System.arraycopy(orig, i, output, outIdx, block)
                    outIdx += block
                    count++
                }
                lastReported[el] = i
                i += block
            } else {
                output[outIdx++] = el
                lastReported[el] = i
                i++
                // A non-repeating frame ends the current run of repeats
                count = 1
            }
        }
        // output was sized for the case where nothing is removed, so filterNotNull trims the
        // unused tail.
        return output.filterNotNull().toTypedArray()
    }

    private fun isRepeatAt(
        list: Array<StackTraceElement>,
        from: Int,
        start: Int,
    ): Boolean {
        val block = start - from
        // A block that would run past the end of the trace cannot count as a repeat.
        if (start + block > list.size) return false
        for (i in 0 until block) {
            if (list[i + from] != list[i + start]) return false
        }
        return true
    }
}
