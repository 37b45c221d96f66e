/*
 * Shows a horizontal, snapping strip of deposit-item thumbnails inside one RecyclerView cell and
 * keeps it in step with a DepositViewModel. The init block attaches the inner adapter, reads the
 * selected index and observes two LiveData streams. Selection changes call navigateTo. List
 * changes either replace the shared mDepositItems list outright or apply a DiffUtil result, then
 * re-apply the selection. The adapter binds each cell from mDepositItems, and mSelected records
 * which cell navigateTo last treated as selected.
 */
package com.alvetec.rdcframework.views

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.activities.DepositFragmentInterface
import com.alvetec.rdcframework.model.DepositItem
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.viewmodel.DepositViewModel

class ViewHolderImageScrubber(context: Context, dfi: DepositFragmentInterface, val mDepositViewModel: DepositViewModel, view: View) : RecyclerView.ViewHolder(view) {

    private val schema : UISchema
    /**
     * Used to turn the 108-unit thumbnail size into pixels; a density of 2.0 requests 216.
     */
    private val screenDensity : Float

    /**
     * Stays null until the first non-null list arrives; while it is null the adapter shows one
     * placeholder cell.
     */
    private var mDepositItems : List<DepositItem>? = null
    private val mRecyclerView: RecyclerView
    private val mAdapter : AdapterHorizontalScrubber

    inner class AdapterHorizontalScrubber(
        private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val mModel: DepositModel = DepositModel.sharedInstance()

        /**
         * Binds one cell. With no list yet it draws the placeholder and returns before any bitmap
         * is requested.
         */
        private fun updateUI(item: ViewHolderImageScrubberItem, position : Int) {
            if (mDepositItems == null) {
                item.imageFront.borderColor = schema.getColorWarning(mContext)
                item.label.setVisibility(View.INVISIBLE)
                item.imageFront.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)

                return
            }

            val depositItem: DepositItem = mDepositItems!![position]
            item.imageFront.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            // The description uses a 1-based number, so position 0 reads as thumbnail 1.
            item.imageFront.setContentDescription(mContext.getString(R.string.rdc_image_thumb_accessible, (position + 1)))

            // Only a positive amount shows the label; INVISIBLE hides it but keeps its space, so
            // thumbnails stay aligned.
            if (depositItem.amount > 0) {
                item.label.setText(schema.currencyFormatter.format(depositItem.amount))
                item.label.setVisibility(View.VISIBLE)
            } else {
                item.label.setVisibility(View.INVISIBLE)
            }

            // The bitmap comes through a callback, and whatever it delivers, null included, is set
            // on this holder's image.
            mModel.getBitmap(depositItem, DepositItem.RDCImageType.FRONTCOLOR, (108 * screenDensity).toInt(), object : DepositItem.ImageBitmapCallback {
                override fun callback(bitmap: Bitmap?) {
                    item.imageFront.setImageBitmap(bitmap)
                }
            })

            // Border and alpha live in a separate method so navigateTo can restyle a cell without
            // reloading its bitmap.
            updateUISelection(item, position)
        }

        /**
         * Border rule: no back image gives warning, and errors give error. Success needs no
         * warnings, a positive amount and a front image. For example, a clean item with amount 0
         * still gets warning.
         */
        private fun updateUISelection(item: ViewHolderImageScrubberItem, position : Int) {
            val depositItem: DepositItem = (mDepositItems ?: return)[position]
            if (depositItem.isBackImagePresent) {
                item.imageFront.borderColor = (if (depositItem.hasErrors()) {
                    schema.getColorError(mContext)
                } else {
                    if (!depositItem.hasWarnings() && depositItem.amount > 0 && depositItem.isFrontImagePresent) {
                        schema.getColorSuccess(mContext)
                    } else {
                        schema.getColorWarning(mContext)
                    }
                })
            } else {
                item.imageFront.borderColor = schema.getColorWarning(mContext)
            }

            // Until the deposit has a value, every cell is fully opaque; after that, each cell
            // except the selected one is drawn at half opacity.
            item.imageFront.setAlpha(if (mDepositViewModel.deposit?.getValue() != null && (mDepositViewModel.selectedItemIndex.value != position)) 0.5f else 1f)
        }

        /**
         * Reports one item while the list is null, so the placeholder cell is bound.
         */
        override fun getItemCount(): Int {
            return if (mDepositItems != null) {
                mDepositItems!!.size
            } else {
                1
            }
        }

        /**
         * Supplies the stable IDs enabled in init; the placeholder gets 0.
         */
        override fun getItemId(position: Int): Long {
            return if (mDepositItems != null && (mDepositItems!![position] != null)) {
                mDepositItems!![position].itemId
            } else {
                0
            }
        }

        /**
         * Only cells currently bound are restyled here; cells off screen pick up the right style
         * when updateUI binds them later.
         */
        fun navigateTo(position : Int) {
            // Update view from old position to new one
            if (position != mSelected) {
                mRecyclerView.smoothScrollToPosition(position)

                // Selected item looses it's selection on screen
                if (mSelected >= 0) {
                    val itemView : RecyclerView.ViewHolder? = mRecyclerView.findViewHolderForAdapterPosition(mSelected)
                    if (itemView != null) {
                        updateUISelection(itemView as ViewHolderImageScrubberItem, mSelected)
                    }
                }
            } else {
                // Re-selecting the same index jumps without animation.
                mRecyclerView.scrollToPosition(position)
            }

            // Refresh selection of the new item
            val newItem : RecyclerView.ViewHolder? = mRecyclerView.findViewHolderForAdapterPosition(position)
            if(newItem != null) {
                updateUISelection(newItem as ViewHolderImageScrubberItem, position)
            }

            mSelected = position
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            updateUI(holder as ViewHolderImageScrubberItem, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val l: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.rdc_list_scrubber_item, parent, false)

            // A tap only tells the view model; the cell is restyled when the selection observer
            // calls navigateTo.
            return ViewHolderImageScrubberItem(l, object : VIPViewHolder.IViewHolderClickHandler{
                override fun onClick(view: View?, position: Int) {
                    mDepositViewModel.setSelectedItemIndexUI(position)
                }
            })
        }

    }

    /**
     * Initialized to 0 here and overwritten in init with the view model's current index.
     */
    private var mSelected: Int = 0

    class ViewHolderImageScrubberItem : RecyclerView.ViewHolder, View.OnClickListener {
        val imageFront: BorderedImageView
        val label: AppCompatTextView

        private val mListener: VIPViewHolder.IViewHolderClickHandler?

        constructor(l: View, listener: VIPViewHolder.IViewHolderClickHandler?) : super(l) {
            this.mListener = listener
            val schema: UISchema = UISchema.sharedInstance()

            imageFront = l.findViewById(R.id.frontImage)
            imageFront.setOnClickListener(this)

            label = l.findViewById(R.id.textSubtitle)
            // Applies the shared schema's caption font.
            VIPViewUtils.setTypeface(label, schema.fontCaption)
        }

        override fun onClick(view: View) {
            if (mListener != null) {
                mListener.onClick(view, this.adapterPosition)
            }
        }
    }

    init {
        schema = UISchema.sharedInstance()
        screenDensity = schema.getScreenDensity(context)

        mRecyclerView = view.findViewById(R.id.horizontalScrubber)
        mRecyclerView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        mRecyclerView.setHasFixedSize(true)
        mAdapter = AdapterHorizontalScrubber(context)
        // Called before setAdapter, since stable IDs cannot be changed once the adapter has
        // observers.
        mAdapter.setHasStableIds(true)

        // Snaps the nearest thumbnail into place after a scroll or fling.
        val snapHelper: LinearSnapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(mRecyclerView)

        mRecyclerView.setAdapter(mAdapter)

        // Requires selectedItemIndex to hold a value already; the !! throws otherwise.
        mSelected = mDepositViewModel.selectedItemIndex.value!!
        mRecyclerView.smoothScrollToPosition(mSelected)

        // Both observers are tied to dfi's lifecycle.
        mDepositViewModel.selectedItemIndex.observe(dfi, Observer { position ->
            mAdapter.navigateTo(position)
        })
        mDepositViewModel.depositItems?.observe(dfi, Observer { depositItems: List<DepositItem>? ->
            if (depositItems == null) {
                return@Observer
            }

            // The first list has nothing to diff against, so every cell is rebound.
            if (mDepositItems == null) {
                mDepositItems = depositItems
                mAdapter.notifyDataSetChanged()
            } else {
                // Calculate the diff and ask the adapter to update the UI.
                val result: DiffUtil.DiffResult = DepositItem.calculateDiffs(mDepositItems!!, depositItems)
                mDepositItems = depositItems
                result.dispatchUpdatesTo(mAdapter)
            }

            // Update scrubber
            mAdapter.navigateTo(mDepositViewModel.selectedItemIndex.value!!)
        })
    }
}
