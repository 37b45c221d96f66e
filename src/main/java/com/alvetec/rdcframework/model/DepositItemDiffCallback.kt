/*
 * Tells DiffUtil how two snapshots of deposit items differ, so the RecyclerView rebinds only
 * changed rows. Rows are the same item when their itemId matches, and unchanged only when amount,
 * image hashes, sizes and both result strings are also equal.
 */
package com.alvetec.rdcframework.model

import androidx.recyclerview.widget.DiffUtil

/**
 * Used to manage the changes to the underlying list of deposit items in order to
 * properly manage the RecyclerView for the deposit items.
 *
 */
class DepositItemDiffCallback(private val oldList: List<DepositItem>, private val newList: List<DepositItem>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].itemId == newList[newItemPosition].itemId
    }

    /**
     * A new capture changes frontHash or backHash, and a reset zeroes the sizes and amount, so
     * either one makes the row rebind.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newItem = newList[newItemPosition]
        val oldItem = oldList[oldItemPosition]
        return newItem.itemId == oldItem.itemId &&
                newItem.amount == oldItem.amount && newItem.frontHash == oldItem.frontHash && newItem.backHash == oldItem.backHash
                && newItem.heightFront == oldItem.heightFront && newItem.widthFront == oldItem.widthFront && newItem.heightBack == oldItem.heightBack
                && newItem.widthBack == oldItem.widthBack && newItem.resultsFront == oldItem.resultsFront && newItem.resultsBack == oldItem.resultsBack
    }
}
