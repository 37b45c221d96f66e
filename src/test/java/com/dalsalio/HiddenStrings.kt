package com.dalsalio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import java.util.MissingResourceException

/**
 * Checks that [failure] is a lookup in the hidden string table [table]: the lookup itself, or the
 * class initialiser of [owner] that ran it (which later uses of the class report as NoClassDefFoundError).
 */
fun assertHiddenStringFailure(failure: Throwable?, table: Class<*>, owner: Class<*>? = null) {
    when (failure) {
        is MissingResourceException -> assertEquals(table.name, failure.className)
        is ExceptionInInitializerError -> assertHiddenStringFailure(failure.cause, table)
        is NoClassDefFoundError -> assertTrue(failure.toString(), owner != null && failure.message!!.contains(owner.name))
        else -> throw AssertionError("not a hidden string failure", failure)
    }
}
