package com.alvetec.rdcframework.model

import androidx.room.Embedded
import androidx.room.Ignore
import androidx.room.Relation

/**
 * Defines a Room relationship by connecting a DepositBase entity and a
 * list of DepositItem entities via their member column.
 *
 */
class Deposit {
    @Embedded
    var deposit: DepositBase? = null

    /**
     * Joins every DepositItem row whose member matches this deposit's member.
     */
    @Relation(parentColumn = "member", entityColumn = "member")
    var items: List<DepositItem>? = null

    // Backed by a flag shared by all deposits
    var isInitialized: Boolean
        get() = Companion.isInitialized
        set(value) {
            Companion.isInitialized = value
        }

    /**
     * Convenience method for validating an RDC deposit contains
     * the mininum amount of valid data for submission.
     *
     * @return Can the RDC deposit be submitted
     */
    fun canSubmit(): Boolean {
        val list = items;

        if ( (list?.size ?: 0) == 0) return false
        val model = DepositModel.sharedInstance()

        if (model.registrationStatus != DepositModel.RDCRegistrationStatus.REGISTERED) return false

        val index = model.selectedAccountIndex.value
        if (index == null || index < 0) return false

        // firstOrNull finds the first item that blocks submission. A null result means no item
        // does.
        return list?.firstOrNull { item: DepositItem ->
            item.amount == 0.0 || !item.isFrontImagePresent || !item.isBackImagePresent || item.hasErrors()
        } == null
    }

    /**
     * Convenience to return the sum of the amounts on all the deposit items.
     *
     * @return Total amount for the deposit items
     */
    val depositAmount: Double get() {
        var amount = 0.0

        val list = items;
        if (list != null) {
            for(item in list) {
                amount += item.amount
            }
        }

        return amount
    }

    /**
     * Returns the number of items in this deposit.
     *
     * @return Number of deposit items
     */
    val depositCount: Int get() {
        return items?.size ?: 0
    }

    /**
     * Returns the ID of the deposit.
     *
     * @return Deposit ID
     */
    val depositId: Long get() {
        // Returns 0 when no DepositBase is attached.
        return deposit?.depositId ?: 0
    }

    /**
     * Returns the deposit item with the specified ID.
     *
     * @param item_id The ID for the requested deposit item.
     * @return DepositItem with the specified ID
     */
    fun getItemWithItemId(item_id: Long): DepositItem? {
        // Returns the first match, or null when there are no items or none match.
        val list = items
        if (list != null) {
            for (item in list) {
                if (item.itemId == item_id) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * Set the deposit id of the RDC deposit.
     *
     * @param id The new deposit id of the RDC deposit.
     */
    fun setDepositId(id: Long)  {
        // Does nothing when no DepositBase is attached.
        deposit?.depositId = id
    }

    companion object {
        @Ignore
        private var isInitialized = false

    }

}
