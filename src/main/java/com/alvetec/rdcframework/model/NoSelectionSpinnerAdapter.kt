package com.alvetec.rdcframework.model

import android.content.Context
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.SpinnerAdapter

/**
 * Wrapping SpinnerAdapter: Adapter that shows a "Select your ..." message when
 * no item is selected. Otherwise it shows the regular spinner items.
 */
class NoSelectionSpinnerAdapter(
    /** Decorated adapter  */
    private val adapter: SpinnerAdapter,
    /** External layout to show when no item is selected  */
    private val nothingSelectedLayout: Int, nothingSelectedDropdownLayout: Int,
    /** Context used to inflate the layouts  */
    private val context: Context?
) : SpinnerAdapter, ListAdapter {
    private val layoutInflater: LayoutInflater
    private val nothingSelectedDropdownLayout: Int

    /**
     * Creates a new instance without a dropdown layout for the empty entry.
     *
     * @param adapter the original adapter
     * @param nothingSelectedLayout the view to show when no item is selected
     */
    constructor(adapter: SpinnerAdapter, nothingSelectedLayout: Int, context: Context?) :
            this(adapter, nothingSelectedLayout, -1, context)

    init {
        // -1 means no dropdown layout; getDropDownView then shows an empty View for row 0.
        this.nothingSelectedDropdownLayout = nothingSelectedDropdownLayout
        layoutInflater = LayoutInflater.from(context)
    }

    /**
     * False makes the list ask isEnabled per row, so row 0 can be disabled.
     */
    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun getCount(): Int {
        // One placeholder row is always added: 3 wrapped items give a count of 4.
        return adapter.count + EXTRA
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Position 0 is the placeholder. With no dropdown layout (-1) an empty View fills that
        // row. Other rows go to the wrapped adapter one place lower, and get no convertView
        // because the single view type lets a recycled placeholder row arrive here.
        return if (position == 0 && nothingSelectedDropdownLayout == -1) View(context) else if (position == 0) getNothingSelectedDropdownView(
            parent
        ) else adapter.getDropDownView(position - EXTRA, null, parent)
    }

    override fun getItem(position: Int): Any? {
        // Only positions from EXTRA up have an item. Position 0 gives null.
        return if (position == 0) null else adapter.getItem(position - EXTRA)
    }

    override fun getItemId(position: Int): Long {
        // The placeholder row gets id 0 - EXTRA = -1. Row 3 uses the wrapped adapter's id for its
        // item 2.
        return if (position >= EXTRA) adapter.getItemId(position -
                EXTRA
        ) else position.toLong() - EXTRA
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    protected fun getNothingSelectedDropdownView(parent: ViewGroup?): View {
        return layoutInflater.inflate(nothingSelectedDropdownLayout, parent, false)
    }

    protected fun getNothingSelectedView(parent: ViewGroup?): View {
        return layoutInflater.inflate(nothingSelectedLayout, parent, false)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return if (position == 0) {
            getNothingSelectedView(parent)
        } else adapter.getView(position - EXTRA, null, parent)
    }

    override fun getViewTypeCount(): Int {
        return 1 // Could be more, but Spinner needs only 1
    }

    override fun hasStableIds(): Boolean {
        return adapter.hasStableIds()
    }

    override fun isEmpty(): Boolean {
        // Follows the wrapped adapter, so a placeholder alone still counts as empty.
        return adapter.isEmpty
    }

    override fun isEnabled(position: Int): Boolean {
        // The placeholder cannot be picked from the dropdown. It shows only while nothing is
        // selected.
        return position != 0
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {
        adapter.registerDataSetObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        adapter.unregisterDataSetObserver(observer)
    }

    companion object {
        /** Extra entry added to original adapter  */
        const val EXTRA = 1
    }
}
