/*
 * Binds the row holding the add-item and submit buttons. init styles both buttons through UISchema
 * and hides add-item in single-item mode. It sends add-item clicks to the view model and submit
 * clicks to the fragment, and observes the view model's deposit so that each change calls
 * updateUIFromModel.
 */
package com.alvetec.rdcframework.views

import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.activities.DepositFragmentInterface
import com.alvetec.rdcframework.model.Deposit
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.viewmodel.DepositViewModel

class ViewHolderDepositActions(
    fragment: DepositFragmentInterface,
    model: DepositViewModel,
    view: View
) : RecyclerView.ViewHolder(view) {
    var schema: UISchema
    val buttonAddItem: MaterialButton
    val buttonSubmit: MaterialButton

    /**
     * With no deposit, both buttons are disabled and dimmed to half opacity.
     */
    fun updateUIFromModel(deposit: Deposit?) {
        val alphaCap: Float
        if (deposit == null) {
            buttonAddItem.isEnabled = false
            buttonSubmit.isEnabled = false
            alphaCap = 0.5f
            buttonAddItem.alpha = alphaCap
            buttonSubmit.alpha = alphaCap
            return
        }
        // Both buttons follow canSubmit, so adding an item is also blocked whenever submitting is.
        val canSubmit = deposit.canSubmit()
        buttonAddItem.isEnabled = canSubmit
        buttonSubmit.isEnabled = canSubmit
        buttonAddItem.alpha = if (canSubmit) 1f else 0.5f
        buttonSubmit.alpha = if (canSubmit) 1f else 0.5f
        if (schema.showButtonImages) {
        }
    }

    init {
        val depositModel = DepositModel.sharedInstance()
        schema = UISchema.sharedInstance()
        buttonAddItem = view.findViewById(R.id.buttonAddItem)
        buttonSubmit = view.findViewById(R.id.buttonSubmit)
        schema.setMaterialButtonStyle(view.context, buttonAddItem, true)
        buttonAddItem.setOnClickListener {
            model.addItem()
        }
        // The hidden add button is still enabled or disabled by updateUIFromModel.
        if (depositModel.singleItemMode) {
            buttonAddItem.visibility = View.GONE
        }
        schema.setMaterialButtonStyle(view.context, buttonSubmit, false)
        buttonSubmit.setOnClickListener {
            fragment.submitDeposit()
        }
        val font = schema.fontButton
        // With no configured font, the buttons keep their default typeface.
        if (font != null) {
            buttonAddItem.typeface = font
            buttonSubmit.typeface = font
        }
        val deposit = model.deposit
        // If the view model has no deposit LiveData, no observer is registered and the buttons
        // keep their layout state.
        deposit?.observe(fragment, object : Observer<Deposit?> {
            override fun onChanged(deposit: Deposit?) {
                updateUIFromModel(deposit)
            }
        })
    }
}
