/*
 * Observes the item section header label. It writes the label, or a fixed single-item string in
 * single-item mode, and enables the header's delete button only for a registered user whose
 * current item has something to delete. Otherwise the button is disabled and dimmed to half alpha.
 */
package com.alvetec.rdcframework.activities

import androidx.lifecycle.Observer

import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.views.VIPViewHolder

public class DepositFragmentDepositListAdapterOnCreateViewHolder1(
    private val depositItemHeader: VIPViewHolder.ViewHolderSectionHeaderItem,
    private val fragment: DepositFragment
) :
    Observer<String> {
    override fun onChanged(newLabel: String) {
        depositItemHeader.textLabel.text =
            if (fragment.mModel.singleItemMode) fragment.getString(R.string.rdc_items_header_single) else newLabel
        val currentItem = fragment.mViewModel.currentItem
        if (null == currentItem) {
            depositItemHeader.buttonDeleteItem.isEnabled = false
            depositItemHeader.buttonDeleteItem.alpha = 0.5f
        } else if (fragment.mModel.registrationStatus == DepositModel.RDCRegistrationStatus.REGISTERED) {
            // Enabled if the item has a positive amount, a front or back image, or a selected
            // index above 0, with a null index counted as 0. Example: an item at index 0 with
            // amount 0.0 and no images stays disabled.
            depositItemHeader.buttonDeleteItem.isEnabled =
                currentItem.amount > 0.0 || currentItem.isFrontImagePresent || currentItem.isBackImagePresent || (fragment.mViewModel.selectedItemIndex.value
                    ?: 0) > 0
            depositItemHeader.buttonDeleteItem.alpha = if (depositItemHeader.buttonDeleteItem.isEnabled) 1.0f else 0.5f
        } else {
            depositItemHeader.buttonDeleteItem.isEnabled = false
            depositItemHeader.buttonDeleteItem.alpha = 0.5f
        }
    }
}
