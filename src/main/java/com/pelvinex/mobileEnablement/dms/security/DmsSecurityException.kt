/*
 * Unchecked exception for this package that only code inside the module can construct.
 */
package com.pelvinex.mobileEnablement.dms.security

class DmsSecurityException : RuntimeException {

    internal constructor(message: String, cause: Throwable) : super(message, cause)

    internal constructor(message: String) : super(message)
}
