/*
 * Shows a deposit's items as a horizontal pager that snaps to one page at a time, and keeps it in
 * step with DepositViewModel both ways. The view model's depositItems feed the inner adapter, and
 * changes to selectedItemIndex move the pager. When a swipe settles, the snapped page is sent back
 * through setSelectedItemIndexUI. mSnapPosition is shared by the adapter and the scroll listener
 * and holds the last position both sides agree on, so a move that one side started is not reported
 * back to the view model.
 */
package com.alvetec.rdcframework.views

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.activities.DepositFragmentInterface
import com.alvetec.rdcframework.model.DepositItem
import com.alvetec.rdcframework.viewmodel.DepositViewModel

class ViewHolderDepositItemPager(context: Context, dfi: DepositFragmentInterface, mDepositViewModel: DepositViewModel, view: View) : RecyclerView.ViewHolder(view) {

    protected val mRecyclerView: RecyclerView
    private val mLayoutManager: LinearLayoutManager
    private val mAdapter: DepositItemPagerAdapter
    private val mSnapHelper: PagerSnapHelper
    private var mDepositItems: List<DepositItem>? = null
    private val mDepositViewModel: DepositViewModel
    private var mSnapPosition: Int
    /**
     * PagerSnapHelper finds the child that is snapped into place, and the layout manager gives its
     * adapter position. When no child is laid out, the result is NO_POSITION.
     */
    private val snapPosition: Int
        get() {
            val snapView = mSnapHelper.findSnapView(mLayoutManager)
                    ?: return RecyclerView.NO_POSITION
            return mLayoutManager.getPosition(snapView)
        }

    /**
     * Returns null when no deposit is loaded, when the index is negative, or when that page is not
     * laid out or bound. Once a deposit is set, selectedItemIndex must hold a value, or the !!
     * throws.
     */
    val viewHolderCurrentItem: ViewHolderDepositItem?
        get() {
            if (mDepositViewModel.deposit?.value == null) {
                return null
            }
            val index = mDepositViewModel.selectedItemIndex.value!!
            return if (index >= 0) mRecyclerView.findViewHolderForAdapterPosition(index) as ViewHolderDepositItem? else null
        }

    fun updateUI() {
        // Only the selected page is rebound, so other pages keep their views and scroll state.
        val index = mDepositViewModel.selectedItemIndex.value!!
        if (index >= 0) {
            mAdapter.notifyItemChanged(index)
        }
    }

    private inner class DepositItemPagerAdapter(context: Context, depositFragment: DepositFragmentInterface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val mContext: Context
        private val mDepositFragment: DepositFragmentInterface
        override fun getItemCount(): Int {
            // Until the first list arrives, one page is reported, so a single page is bound with a
            // null item.
            return if (mDepositItems != null) mDepositItems!!.size else 1
        }

        override fun getItemId(position: Int): Long {
            // Ids come from itemId, which lets stable ids and the diff updates match each page to
            // its item. Before the list arrives the one page gets id 0.
            return if (mDepositItems != null && mDepositItems!![position] != null) mDepositItems!![position].itemId.toLong() else 0
        }

        fun navigateTo(destination: Int) {
            // A new page is smooth-scrolled to. The same position is jumped to, which puts the
            // current page back in place after a data change.
            if (destination != mSnapPosition) {
                mRecyclerView.smoothScrollToPosition(destination)
            } else {
                mRecyclerView.scrollToPosition(destination)
            }
            // This is recorded before the scroll ends, so the idle callback sees no change and
            // does not send the position back to the view model.
            mSnapPosition = destination
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val vhdi = viewHolder as ViewHolderDepositItem
            // The item is null only while the list has not arrived.
            vhdi.updateUIFromModel(if (mDepositItems != null) mDepositItems!![position] else null)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.rdc_list_deposit_item, viewGroup, false)
            return ViewHolderDepositItem(mContext, mDepositFragment, mDepositViewModel, view)
        }

        init {
            mContext = context
            mDepositFragment = depositFragment
        }
    }

    init {
        this.mDepositViewModel = mDepositViewModel
        mSnapPosition = RecyclerView.NO_POSITION
        mRecyclerView = view.findViewById(R.id.pager)
        mLayoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            // don't scroll the pager when the focused child is an EditText
            override fun requestChildRectangleOnScreen(parent: RecyclerView, child: View, rect: Rect, immediate: Boolean): Boolean {
                // The cast requires every page root to be a ViewGroup, or it throws
                // ClassCastException. Returning false means no scroll was done. Both overloads
                // make the same check.
                val viewGroup = child as ViewGroup
                val focusedChild = viewGroup.focusedChild
                if (focusedChild is EditText) {
                    return false
                }
                return super.requestChildRectangleOnScreen(parent, child, rect, immediate)
            }

            override fun requestChildRectangleOnScreen(parent: RecyclerView, child: View, rect: Rect, immediate: Boolean, focusedChildVisible: Boolean): Boolean {
                val viewGroup = child as ViewGroup
                val focusedChild = viewGroup.focusedChild
                if (focusedChild is EditText) {
                    return false
                }
                return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible)
            }
        }
        mRecyclerView.setLayoutManager(mLayoutManager)
        mAdapter = DepositItemPagerAdapter(context, dfi)
        // Stable ids let diff dispatches animate and keep view holders tied to their items.
        mAdapter.setHasStableIds(true)
        mSnapHelper = PagerSnapHelper()
        mSnapHelper.attachToRecyclerView(mRecyclerView)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.setAdapter(mAdapter)

        if (mDepositViewModel.deposit?.value != null) {
            // mSnapPosition is set before the jump, so the idle state that follows is not taken
            // for a user swipe.
            mSnapPosition = mDepositViewModel.selectedItemIndex.value!!
            mRecyclerView.scrollToPosition(mSnapPosition)
        }
        // report the snapped item to the view model once scrolling stops
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val position = snapPosition
                    if (mSnapPosition != position) {
                        mSnapPosition = position
                        // For example, a swipe from page 2 to page 3 sets mSnapPosition to 3
                        // first. navigateTo(3) from the observer then only jumps to page 3 in
                        // place.
                        mDepositViewModel.setSelectedItemIndexUI(position)
                    }
                }
            }
        })
        mDepositViewModel.selectedItemIndex.observe(dfi, object : Observer<Int?> {
            override fun onChanged(newValue: Int?) {
                mAdapter.navigateTo(newValue!!)
            }
        })
        mDepositViewModel.depositItems!!.observe(dfi, object : Observer<List<DepositItem>?> {
            override fun onChanged(newValue: List<DepositItem>?) {
                if (newValue == null) {
                    return
                }
                // The first non-null list is taken as a whole. Later lists are diffed against the
                // old one. The new list is assigned before dispatch, so the rebinds it triggers
                // read the new items.
                if (mDepositItems == null) {
                    mDepositItems = newValue
                    mAdapter.notifyDataSetChanged()
                } else {
                    val result = DepositItem.calculateDiffs(mDepositItems!!, newValue)
                    mDepositItems = newValue
                    result.dispatchUpdatesTo(mAdapter)
                }

                // keep the pager updated
                val position = mDepositViewModel.selectedItemIndex.value!!
                // selectedItemIndex must be a valid index into the new list, because it is used
                // directly to read mDepositItems.
                mAdapter.navigateTo(position)
                val vhdi = viewHolderCurrentItem
                if (vhdi != null) {
                    vhdi.updateSpinner(mDepositItems!![position])
                }
            }
        })
    }
}
