package com.alvetec.rdcframework.api

/**
 * The type of a deposit account; id is the value the deposit server receives.
 */
enum class RDCAccountTypes(val id: Short) {
    CHECKING(0),
    SAVINGS(1);

    companion object {
        /** The type with the given id; SAVINGS for an id that names none. */
        fun fromShort(id: Short): RDCAccountTypes = values().firstOrNull { it.id == id } ?: SAVINGS
    }
}
