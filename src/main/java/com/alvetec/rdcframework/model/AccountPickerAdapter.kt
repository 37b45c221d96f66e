package com.alvetec.rdcframework.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.views.UISchema
import com.alvetec.rdcframework.views.VIPViewUtils

/**
 * Resource id 0 is passed because both row layouts are inflated by the overrides below.
 */
class AccountPickerAdapter(context: Context, listAccounts: ArrayList<RDCDepositAccount>) : ArrayAdapter<RDCDepositAccount>(context, 0, listAccounts) {

    /**
     * Shared schema that supplies the font and text colour applied on every bind.
     */
    val schema: UISchema = UISchema.sharedInstance()

    /**
     * Builds a row for the open dropdown list. The typeface is reapplied on every call because
     * recycled views may come from elsewhere.
     */
    private fun accountDropdown(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rdc_picker_accounts_dropdown, parent, false)
        }

        // Lookup view for data population
        val labelDepositAccount = convertView!!.findViewById<TextView>(R.id.labelDepositAccount)

        VIPViewUtils.setTypeface(labelDepositAccount, schema.fontBody)

        // Populate the data into the template view using the data item
        val user = getItem(position);
        // A null item leaves whatever text a recycled view already held.
        if(user != null){
            labelDepositAccount.text = user.accountTitle;
        }

        // Return the completed view to render on screen
        return convertView
    }

    /**
     * Builds the closed picker view. Unlike dropdown rows, it also takes the schema text colour.
     */
    private fun accountView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rdc_picker_accounts_view, parent, false)
        }

        // Lookup view for data population
        val labelDepositAccount = convertView!!.findViewById<TextView>(R.id.labelDepositAccount)

        VIPViewUtils.setTypeface(labelDepositAccount, schema.fontBody)

        labelDepositAccount.setTextColor(schema.getColorValue(labelDepositAccount.context));

        // Populate the data into the template view using the data item
        val user = getItem(position);
        if(user != null){
            labelDepositAccount.text = user.accountTitle;
        }

        // Return the completed view to render on screen
        return convertView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return accountDropdown(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var result = accountView(position, convertView, parent);
        // Zeroes only the horizontal padding so the selected account lines up with its parent,
        // keeping the layout's vertical padding.
        result.setPadding(0,result.paddingTop,0,result.paddingBottom);
        return result
    }
}
