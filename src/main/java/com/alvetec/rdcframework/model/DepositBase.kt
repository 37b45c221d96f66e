/*
 * Room entity for the Deposit table: one row per member, keyed by the member string, with
 * depositId stored as an ordinary column.
 */
package com.alvetec.rdcframework.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Deposit")
class DepositBase(@field:PrimaryKey(autoGenerate = false
) val member: String,
                  var depositId: Long,
                  var actionId: String?,
                  var actionDescription: String?,
                  var memo: String?, // User configurable memo field for RDC Deposit
                  val notes: String?)
