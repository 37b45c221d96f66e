/*
 * Binds one RecyclerView row that lets the user pick a deposit account and shows the deposit limit
 * and registration status, reading from the shared DepositModel and UISchema singletons. The
 * spinner's adapter is wrapped in NoSelectionSpinnerAdapter, and this code treats spinner position
 * 0 as a placeholder row and position n as model index n - 1. The init block finds the views,
 * builds the adapter, and maps spinner picks back to the model. It also observes the view model's
 * selectedItemIndex, to lock the picker, and the model's deposit accounts, to rebuild the adapter
 * and restore the selection. updateUIFromModel is called separately to refresh the picker
 * selection, the limit text and the visibility of each status view.
 */
package com.alvetec.rdcframework.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.activities.DepositFragmentInterface
import com.alvetec.rdcframework.activities.RegistrationActivity
import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.model.AccountPickerAdapter
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.model.DepositModel.RDCRegistrationStatus.DISABLED
import com.alvetec.rdcframework.model.DepositModel.RDCRegistrationStatus.PENDING
import com.alvetec.rdcframework.model.DepositModel.RDCRegistrationStatus.REGISTERED
import com.alvetec.rdcframework.model.DepositModel.RDCRegistrationStatus.UNKNOWN
import com.alvetec.rdcframework.model.DepositModel.RDCRegistrationStatus.UNREGISTERED
import com.alvetec.rdcframework.model.NoSelectionSpinnerAdapter
import com.alvetec.rdcframework.network.NetworkQueue
import com.alvetec.rdcframework.utility.EventManager
import com.alvetec.rdcframework.viewmodel.DepositViewModel

/**
 * Every field is set in init, and picker must be assigned before setAdapter runs there.
 */
class ViewHolderDepositAccount(
    context: Activity,
    dfi: DepositFragmentInterface,
    depositViewModel: DepositViewModel,
    view: View
) : RecyclerView.ViewHolder(view) {
    private val mViewModel: DepositViewModel
    private val labelLimit: AppCompatTextView
    private val labelRegistrationStatus: AppCompatTextView
    private val iconRegistrationWarning: ImageView
    private val iconRegistrationInfo: ImageView
    private val groupRegistrationStatus: LinearLayoutCompat
    /**
     * Used to read string resources and to start RegistrationActivity.
     */
    private val mContext: Activity
    val picker: AppCompatSpinner
    /**
     * Builds the adapter from model.pickerAdapter when one is configured, and from
     * AccountPickerAdapter otherwise; both are wrapped for the placeholder row. It runs once from
     * init and again whenever the deposit account list changes.
     */
    fun setAdapter(context: Context) {
        val model = DepositModel.sharedInstance()
        val pickerAdapter = model.pickerAdapter
        if (pickerAdapter != null) {
            try {
                // Only the first constructor that matches is used, because of the break; if none
                // matches, the picker keeps its previous adapter.
                for (c in pickerAdapter.constructors) {
                    val params = c.parameterTypes
                    if (params.size != 2) continue
                    // Parameter types must equal Context and ArrayList exactly, so a constructor
                    // declared with a subtype or a List parameter is skipped.
                    if (params[0] == Context::class.java && params[1] == ArrayList::class.java) {
                        // This is the constructor we want!
                        val adapter = c.newInstance(
                                context,
                                model.depositAccounts.value) as ArrayAdapter<*>
                        val noSelAdapter = NoSelectionSpinnerAdapter(
                                adapter,
                                R.layout.rdc_picker_accounts_nosel,
                                context)
                        picker.adapter = noSelAdapter
                        break
                    }
                }
            } catch (e: Exception) {
                // Any reflection or cast failure is only printed, and the picker is left with
                // whatever adapter it had.
                e.printStackTrace()
            }
        } else {
            // Requires depositAccounts to hold a list; a null value throws here.
            val adapter = AccountPickerAdapter(
                    context,
                    model.depositAccounts.value!!)
            // Only this path sets the dropdown layout; a configured adapter keeps its own.
            adapter.setDropDownViewResource(R.layout.rdc_picker_accounts_dropdown)
            val noSelAdapter = NoSelectionSpinnerAdapter(
                    adapter,
                    R.layout.rdc_picker_accounts_nosel,
                    context)
            picker.adapter = noSelAdapter
        }
    }

    /**
     * Requires selectedAccountIndex to hold a value. The selection and limit text are set first,
     * and then the registration status decides which views are shown.
     */
    fun updateUIFromModel() {
        val model = DepositModel.sharedInstance()
        val schema = UISchema.sharedInstance()
        val index = model.selectedAccountIndex.value!!
        // Any negative index selects the placeholder; index 0 selects position 1.
        if (index >= 0) {
            picker.setSelection(index + 1)
        } else {
            picker.setSelection(0)
        }
        picker.visibility = View.VISIBLE
        // Produces the limit label followed by the currency-formatted model.depositLimit.
        labelLimit.text = String.format(
                "%s %s",
                mContext.resources.getString(R.string.rdc_deposit_limit),
                schema.currencyFormatter.format(model.depositLimit))
        when (model.registrationStatus) {
            REGISTERED -> {
                labelRegistrationStatus.text = mContext.resources.getString(R.string.rdc_deposit_registration)
                groupRegistrationStatus.visibility = View.GONE
                // The limit is hidden only when exceeding it is allowed and it is not set to
                // always show.
                if (model.showDepositLimitAlways ||
                        !model.allowDepositsExceedingLimit) {
                    labelLimit.visibility = View.VISIBLE
                } else {
                    labelLimit.visibility = View.GONE
                }
            }
            UNREGISTERED -> {
                groupRegistrationStatus.visibility = View.VISIBLE
                iconRegistrationWarning.visibility = View.VISIBLE
                labelRegistrationStatus.text = mContext.resources.getString(R.string.rdc_deposit_unregistered)
            }
            PENDING -> {
                groupRegistrationStatus.visibility = View.VISIBLE
                iconRegistrationWarning.visibility = View.VISIBLE
                labelRegistrationStatus.text = mContext.resources.getString(R.string.rdc_deposit_reg_pending)
            }
            DISABLED -> {
                groupRegistrationStatus.visibility = View.VISIBLE
                iconRegistrationWarning.visibility = View.VISIBLE
                labelRegistrationStatus.text = mContext.resources.getString(R.string.rdc_deposit_reg_disabled)
            }
            // Three cases: while network operations run, show loading and hide the picker. When
            // the account list has loaded and is empty, show a warning and hide the picker.
            // Otherwise show the picker with no status row.
            UNKNOWN -> {
                if (NetworkQueue.sharedInstance().runningOperations > 0) {
                    groupRegistrationStatus.visibility = View.VISIBLE
                    iconRegistrationWarning.visibility = View.GONE
                    labelRegistrationStatus.text = mContext.resources.getString(R.string.rdc_loading)
                    picker.visibility = View.GONE
                } else if (model.depositAccountsSet && model.depositAccounts.value!!.isEmpty()) {
                    groupRegistrationStatus.visibility = View.VISIBLE
                    iconRegistrationWarning.visibility = View.VISIBLE
                    labelRegistrationStatus.text = mContext.resources.getString(R.string.rdc_deposit_reg_unknown)
                    picker.visibility = View.GONE
                } else {
                    picker.visibility = View.VISIBLE
                    groupRegistrationStatus.visibility = View.GONE
                }
            }
            else -> {
            }
        }
        // Runs after the when, so every status other than REGISTERED ends with the limit hidden,
        // whatever a branch set.
        if (model.registrationStatus !== REGISTERED) {
            labelLimit.visibility = View.GONE
        }
    }

    init {
        mViewModel = depositViewModel
        mContext = context
        picker = view.findViewById(R.id.pickerAccount)
        labelLimit = view.findViewById(R.id.labelDepositLimit)
        labelRegistrationStatus = view.findViewById(R.id.labelRegistrationStatus)
        iconRegistrationWarning = view.findViewById(R.id.iconRegistrationWarning)
        iconRegistrationInfo = view.findViewById(R.id.iconRegistrationInfo)
        groupRegistrationStatus = view.findViewById(R.id.groupRegistrationStatus)
        val model = DepositModel.sharedInstance()
        val schema = UISchema.sharedInstance()
        VIPViewUtils.setTypeface(labelLimit, schema.fontCaption)
        VIPViewUtils.setTypeface(labelRegistrationStatus, schema.fontBody)
        // Relies on picker having been found above.
        setAdapter(context)
        picker.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the "no selection" placeholder row
                if (position == 0) return
                EventManager.sendUserEventNotification(EventManager.RDCUserEvents.selectAccount)
                if (model.debugMode) {
                    Log.d("RDCFramework", String.format("ViewHolderDepositAccount: pickerAccount.onItemSelected=%d", position))
                }
                // Undoes the placeholder shift, so position 1 becomes index 0.
                model.setSelectedAccountIndex(position - 1)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Both the status label and the info icon open RegistrationActivity.
        val registrationClick = View.OnClickListener {
            val intent = Intent(mContext, RegistrationActivity::class.java)
            mContext.startActivity(intent)
        }
        labelRegistrationStatus.setOnClickListener(registrationClick)
        iconRegistrationInfo.setOnClickListener(registrationClick)
        labelLimit.setTextColor(schema.getColorTextSecondary(context))
        labelRegistrationStatus.setTextColor(schema.getColorTextSecondary(context))
        iconRegistrationWarning.setColorFilter(schema.getColorWarning(context))
        iconRegistrationInfo.setColorFilter(schema.getColorValue(context))
        // Tied to the dfi lifecycle. A nonzero index disables the picker and shows its text in the
        // primary color, and zero re-enables it with the value color.
        depositViewModel.selectedItemIndex.observe(dfi, object : Observer<Int> {
            override fun onChanged(integer: Int) {
                if (integer != 0) {
                    picker.isEnabled = false
                    // The spinner's first child is its displayed row; it may be absent or not a
                    // TextView, and then recoloring is skipped.
                    if (picker.getChildAt(0) is TextView) {
                        (picker.getChildAt(0) as TextView).setTextColor(schema.getColorTextPrimary(picker.context))
                    }
                } else {
                    picker.isEnabled = true
                    if (picker.getChildAt(0) is TextView) {
                        (picker.getChildAt(0) as TextView).setTextColor(schema.getColorValue(picker.context))
                    }
                }
            }
        })
        // Each new account list rebuilds the adapter and restores the selection.
        model.depositAccounts.observe(dfi, object : Observer<ArrayList<RDCDepositAccount>> {
            override fun onChanged(depositAccounts: ArrayList<RDCDepositAccount>) {
                if (model.debugMode) {
                    Log.d("RDCFramework", String.format("ViewHolderDepositAccount: mModel.getDepositAccounts().observe onChanged -> %d", depositAccounts.size))
                }
                setAdapter(context)
                try {
                    // If the stored index is outside the new list, for example index 4 with three
                    // accounts, position 0 is selected; a null value throws and is caught below.
                    val index = model.selectedAccountIndex.value!!
                    if (index >= 0 && index < depositAccounts.size) {
                        // The placeholder row shifts every account by 1, so index 2
                        // becomes position 3.
                        picker.setSelection(index + 1)
                    } else {
                        picker.setSelection(0)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
}
