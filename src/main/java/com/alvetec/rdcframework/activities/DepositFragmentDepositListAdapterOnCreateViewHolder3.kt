/*
 * Observer that writes each new label string, unchanged, into the scrubber section header's text
 * label.
 */
package com.alvetec.rdcframework.activities

import androidx.lifecycle.Observer

import com.alvetec.rdcframework.views.VIPViewHolder

public class DepositFragmentDepositListAdapterOnCreateViewHolder3(private val depositScrubberHeader: VIPViewHolder.ViewHolderSectionHeader) :
    Observer<String> {
    override fun onChanged(newLabel: String) {
        depositScrubberHeader.textLabel.text = newLabel
    }
}
