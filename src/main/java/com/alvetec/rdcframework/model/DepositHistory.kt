/*
 * Room entity for past deposits, keyed by member and depositId; its rows are deleted when the
 * member's DepositBase row is deleted.
 */
package com.alvetec.rdcframework.model

import androidx.room.Entity
import androidx.room.ForeignKey
import app.strings.StringUtil2

/**
 * Defines a Room data item for a deposit history entity.
 *
 */
@Entity(
        tableName = "DepositHistory",
        primaryKeys = ["member", "depositId"],
        foreignKeys = [ForeignKey(entity = DepositBase::class, parentColumns = ["member"], childColumns = ["member"], onDelete = ForeignKey.CASCADE)]
)
class DepositHistory(val member: String) {


    var depositId : Long = 0
    var adminReleaseTimestamp: String? = null
    var notes: String? = null
    var items = 0
    var amount = 0.0
    var memo: String? = null
    var depositStatus: String
    var accountNumber: String
    var releaseTimestamp: String

    /**
     * The three non-null text columns all start with the same value from StringUtil2.lookup, so
     * none of them is left uninitialized.
     */
    init {
        val s = StringUtil2.lookup("16693")
        depositStatus = s
        accountNumber = s
        releaseTimestamp = s
    }
}
