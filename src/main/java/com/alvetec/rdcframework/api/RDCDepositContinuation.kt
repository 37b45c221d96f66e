package com.alvetec.rdcframework.api

/**
 * This structure is used to provide user input during a submit step that is expecting input from the client
 * application.
 */
class RDCDepositContinuation(
    var continuationMethod: RDCDepositContinuationMethod,
    var actionId: String? = null,
    var actionDescription: String? = null,
    var memo: String? = null,
    var shouldConfirm: Boolean = true
)
