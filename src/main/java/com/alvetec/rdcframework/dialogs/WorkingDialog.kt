/*
 * Keeps at most one working dialog in a single shared field: showDialog builds and shows it only
 * when none is held, dismiss closes it and clears the field, and isDialogVisible reports whether
 * the held dialog is on screen. Callers must call dismiss before a new message can be shown.
 */
package com.alvetec.rdcframework.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.views.UISchema
import com.alvetec.rdcframework.views.VIPViewUtils

/**
 * An object to encapsulate the working process dialog boxes as they are displayed to the user from
 * various activities.
 */
object WorkingDialog {

    //----------------------------------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------------------------------
    private var dialog: AlertDialog? = null


    //----------------------------------------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------------------------------------

    fun showDialog(context: Context, message: String) {
        // While a dialog is held, further calls do nothing, so a new message is ignored and the
        // first one stays.
        if (dialog == null) {
            val inflater = LayoutInflater.from(context)
            @SuppressLint("InflateParams") val view = inflater.inflate(R.layout.rdc_working_dialog, null)
            val textLabel = view.findViewById<View>(R.id.textLabel) as TextView
            VIPViewUtils.setTypeface(textLabel, UISchema.sharedInstance().fontBody)
            textLabel.text = message
            val builder = AlertDialog.Builder(context, R.style.rdcWrapContentDialog)
            // The user can cancel it, which hides it but leaves the field set until dismiss runs.
            builder.setCancelable(true)
            builder.setView(view)
            dialog = builder.create()
            if (dialog != null) {
                dialog!!.show()
            }
        }
    }


    fun dismiss() {
        if (dialog != null) {
            dialog!!.dismiss()
        }
        // Clearing the field lets the next showDialog build a fresh dialog.
        dialog = null
    }


    /**
     * False both when no dialog is held and when the held one was cancelled.
     */
    val isDialogVisible: Boolean
        get() = dialog?.isShowing ?: false
}
