package com.alvetec.rdcframework.api

/**
 * How a submit delegate lets the deposit go on: HOLD and ACCEPT continue the submit, CANCEL ends it.
 */
enum class RDCDepositContinuationMethod {
    HOLD,
    ACCEPT,
    CANCEL
}
