/*
 * Shows a list of deposit history records with a footer row. Pull-to-refresh reloads the list, and
 * tapping a row fetches a PDF report and opens it in an external viewer. onCreate wires the
 * toolbar, list, adapter, swipe handler and refresh layout to a DepositHistoryViewModel. Each list
 * it emits goes to the adapter's swapHistory, which diffs records by depositId. Deletion runs
 * through promptDeleteHistory for both swipes and long-press menus: it removes the row locally,
 * shows an undo snackbar and schedules the server delete. The adapter's isDeleting flag, set while
 * the snackbar is shown, blocks further swipes until it is dismissed.
 */
package com.alvetec.rdcframework.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.alvetec.rdcframework.AppExecutors
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.dialogs.WorkingDialog
import com.alvetec.rdcframework.model.DepositHistory
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.network.NetworkQueue
import com.alvetec.rdcframework.utility.EventManager
import com.alvetec.rdcframework.viewmodel.DepositHistoryViewModel
import com.alvetec.rdcframework.views.UISchema
import com.alvetec.rdcframework.views.VIPViewHolder
import com.alvetec.rdcframework.views.VIPViewUtils

import app.bootstrap.ActivityLifecycleHooks
import app.strings.StringDecoder

import java.io.File

import org.json.JSONObject

/**
 * Hosts the history screen; the inner classes read its mContext, mSchema, mRecyclerView,
 * mSwipeRefreshLayout and mHistoryViewModel, so they are usable only after onCreate has assigned
 * them.
 */
class DepositHistoryActivity : AppCompatActivity() {
    /**
     * Assigned first in onCreate, before super.onCreate; the inner view holder and adapter use it
     * for resources, popup menus and dialogs.
     */
    protected lateinit var mContext: DepositHistoryActivity
    protected lateinit var mSchema: UISchema
    protected lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapterDeposits: DepositHistoryListAdapter
    private lateinit var mHistoryViewModel: DepositHistoryViewModel
    /**
     * Nullable so setRowCount can skip empty-state updates when the layout has no such label.
     */
    private var mListEmptyView: AppCompatTextView? = null
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    public override fun onCreate(savedInstanceState: Bundle?) {
        // The lifecycle hook runs before super.onCreate, as onPause and onResume also call their
        // hooks before the superclass.
        ActivityLifecycleHooks.onActivityCreate(this, savedInstanceState)
        mContext = this
        super.onCreate(savedInstanceState)
        // Gives DepositModel a context before its shared instance is read later in
        // promptDeleteHistory and the row-count updates.
        DepositModel.setApplicationContext(this)
        mSchema = UISchema.sharedInstance()
        // A theme id of 0 or less means no override; setTheme must come before setContentView so
        // the inflated layout picks up the theme.
        if (mSchema.themeResourceId > 0) {
            setTheme(mSchema.themeResourceId)
        }
        setContentView(R.layout.rdc_activity_history)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true)
            ab.setDisplayHomeAsUpEnabled(true)
        }
        VIPViewUtils.setToolbarSchema(this, toolbar)
        // The title is set here; whether it shows depends on the action bar's display options set
        // just above.
        mContext.title = mContext.resources.getString(R.string.rdc_deposit_history)
        mListEmptyView = findViewById<View>(R.id.labelEmpty) as AppCompatTextView
        if (mListEmptyView != null) {
            mListEmptyView!!.setTextColor(mSchema.getColorTextSecondary(mContext))
            VIPViewUtils.setTypeface(mListEmptyView!!, mSchema.fontBody)
        }
        // The list is vertical, with optional dividers taken from the schema's showDividers flag.
        mRecyclerView = findViewById<View>(R.id.listDeposits) as RecyclerView
        mRecyclerView.setLayoutManager(LinearLayoutManager(mContext))
        if (mSchema.showDividers) {
            mRecyclerView.addItemDecoration(
                DividerItemDecoration(
                    mContext,
                    DividerItemDecoration.VERTICAL
                )
            )
        }
        // The adapter starts with no data, so its init shows the loading text and reports zero
        // rows until the view model emits a list.
        mAdapterDeposits = DepositHistoryListAdapter(this)
        mRecyclerView.setAdapter(mAdapterDeposits)
        mHistoryViewModel = ViewModelProvider(this).get(DepositHistoryViewModel::class.java)
        // Each emitted list is handed to swapHistory: the first emission does a full refresh and
        // later ones are diffed.
        mHistoryViewModel.depositHistory.observe(this, Observer { items ->
            mAdapterDeposits.notifyDataSetChanged()
            mAdapterDeposits.swapHistory(items)
        })
        // The swipe callback queries the adapter for each row's view type and for isDeleting, so
        // swiping is decided per row at gesture time.
        val callback: ItemTouchHelper.Callback =
            SwipeToDeleteCallback(mAdapterDeposits, applicationContext)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(mRecyclerView)
        mSwipeRefreshLayout = findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout
        // The spinner colors come from the schema: the on-primary color for the arrow and the
        // primary color for its background.
        mSwipeRefreshLayout.setColorSchemeColors(mSchema.getColorOnPrimary(mContext))
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(mSchema.getColorPrimary(mContext))
        // Pull-to-refresh passes the layout itself to fetchHistory, which receives it along with
        // the refresh request.
        mSwipeRefreshLayout.setOnRefreshListener {
            mHistoryViewModel.fetchHistory(mSwipeRefreshLayout)
        }
    }

    public override fun onPause() {
        ActivityLifecycleHooks.onActivityPause(this)
        super.onPause()
    }

    public override fun onResume() {
        ActivityLifecycleHooks.onActivityResume(this)
        super.onResume()
    }

    /**
     * Returns true without inflating any menu, so the only toolbar action handled is the home/up
     * button below.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onDestroy() {
        // Asks the network queue to clean up downloaded PDFs before the activity is torn down.
        NetworkQueue.sharedInstance().cleanupPDFDownloads()
        super.onDestroy()
    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen; any
     * other item is reported as not handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> false
        }
    }

    /**
     * Registers both swipe directions by default, but getMovementFlags narrows this per row. The
     * integer fields are scratch values that are overwritten on every draw frame.
     */
    private inner class SwipeToDeleteCallback(
        val adapter: DepositHistoryListAdapter,
        val context: Context
    ) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT) {
        /**
         * Icon size in pixels, used directly against canvas coordinates in getIconRect.
         */
        val iconWidth = 75
        val iconHeight = 75
        var padding = 0
        var iconTop = 0
        var iconBottom = 0
        var iconLeft = 0
        var iconRight = 0
        var top = 0
        var bottom = 0
        var left = 0
        var right = 0
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            val position = viewHolder.adapterPosition
            // A row can be swiped only when no delete snackbar is showing and its view type is
            // held-for-review. Footer rows and other statuses return 0, so they cannot be swiped.
            return makeMovementFlags(
                0,
                if (!adapter.isDeleting && adapter.getItemViewType(position) == adapter.VIEW_TYPE_DETAIL_HELD_FOR_REVIEW) ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT else 0
            )
        }

        /**
         * Drag flags are 0, so no move is ever started; returning false keeps rows in place.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
            // bindingAdapterPosition is the row's current position in this adapter;
            // promptDeleteHistory uses it to read and remove the record.
            adapter.promptDeleteHistory(viewHolder, viewHolder.bindingAdapterPosition)
        }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            // The superclass applies the default horizontal translation of the row by dX before
            // the delete background and icon are painted.
            super.onChildDraw(
                c,
                recyclerView,
                viewHolder,
                dX,
                dY,
                actionState,
                isCurrentlyActive
            )
            // A dX of exactly 0 counts as a left swipe; the rects are then computed for that side.
            val direction = if (dX > 0) ItemTouchHelper.RIGHT else ItemTouchHelper.LEFT
            val p = Paint()
            // The paint and tinted icon are rebuilt on every frame, using the schema's badge
            // background and badge text colors.
            p.color = mSchema.getColorBadgeBackground(context)
            val deleteIcon = VIPViewUtils.getTintedDrawable(
                context,
                R.drawable.rdc_delete,
                mSchema.getColorBadgeText(context)
            )
            val background = getBackgroundRect(direction, dX, viewHolder)
            c.drawRect(background, p)
            // The icon bounds come from the background rect, so the icon tracks how far the row
            // has been pulled.
            deleteIcon!!.bounds = getIconRect(background, direction)
            // Early in a swipe the computed rect can have zero or negative width, for example when
            // dX is 100, so nothing is drawn until it is large enough.
            if (deleteIcon.bounds.width() > 0 && deleteIcon.bounds.height() > 0) {
                deleteIcon.draw(c)
            }
        }

        /**
         * Centres the icon vertically and pins it near the revealed edge. For a 200 px row,
         * padding is 100 - 37 = 63 with integer division. For a right swipe of dX 300 from x 0,
         * iconLeft is 63; since 300 > 63 + 75 + 63 = 201, iconRight becomes 138. For a left swipe
         * on a row ending at 1080 with dX -300, left is 780; since 780 < 1017 - 138 = 879,
         * iconLeft becomes 942, giving 942..1017.
         */
        fun getIconRect(rect: Rect, direction: Int): Rect {
            padding = rect.height() / 2 - iconHeight / 2
            iconTop = rect.top + padding
            iconBottom = rect.bottom - padding
            iconLeft = rect.left + padding
            iconRight = rect.right - padding
            if (direction == ItemTouchHelper.RIGHT) {
                // When the revealed area is still narrower than padding plus icon plus padding,
                // iconRight stays at rect.right - padding and may fall left of iconLeft.
                if (rect.right > iconLeft + iconWidth + padding) {
                    iconRight = iconWidth + padding
                }
            } else {
                if (rect.left < iconRight - iconWidth - padding) {
                    iconLeft = iconRight - iconWidth
                }
            }
            return Rect(iconLeft, iconTop, iconRight, iconBottom)
        }

        /**
         * Builds the revealed strip: for a right swipe from the item's left edge to x = dX, for a
         * left swipe from right + dX (dX negative) to the right edge, spanning the item's full
         * height.
         */
        fun getBackgroundRect(direction: Int, dX: Float, viewHolder: RecyclerView.ViewHolder): Rect {
            top = viewHolder.itemView.top
            bottom = viewHolder.itemView.bottom
            if (direction == ItemTouchHelper.RIGHT) {
                left = viewHolder.itemView.left
                right = dX.toInt()
            } else {
                left = viewHolder.itemView.right + dX.toInt()
                right = viewHolder.itemView.right
            }
            return Rect(left, top, right, bottom)
        }
    }

    /**
     * Binds one deposit row. Clicks are forwarded with the holder's adapterPosition to the handler
     * supplied by the adapter, which looks up the record and opens its report.
     */
    private inner class ViewHolderDepositHistory(
        l: View,
        val mListener: VIPViewHolder.IViewHolderClickHandler?
    ) : RecyclerView.ViewHolder(
        l
    ), View.OnClickListener {
        val mImageIcon: ImageView
        val label: AppCompatTextView
        val value: AppCompatTextView
        val subtitle: AppCompatTextView
        val valueSubtitle: AppCompatTextView
        /**
         * The user event is sent only when a handler exists, right before delegating the click.
         */
        override fun onClick(v: View) {
            if (mListener != null) {
                EventManager.sendUserEventNotification(EventManager.RDCUserEvents.viewHistoryItem)
                mListener.onClick(v, adapterPosition)
            }
        }

        /**
         * Builds the label from a localized disposition string, a decoded separator and the
         * depositId. The status is compared case-insensitively, and if no branch matches the label
         * keeps its previous text.
         */
        fun updateUIFromModel(history: DepositHistory) {
            if (history.depositStatus
                    .equals("Accepted", ignoreCase = true)
            ) {
                label.text =
                    mContext.resources.getString(R.string.rdc_disposition_accepted) + StringDecoder.decodeStringSecure(
                        "16142"
                    ) + history.depositId
            } else if (history.depositStatus
                    .equals("Held for Review", ignoreCase = true)
            ) {
                label.text =
                    mContext.resources.getString(R.string.rdc_disposition_held_for_review) + StringDecoder.decodeStringSecure(
                        "16142"
                    ) + history.depositId
            } else if (history.depositStatus.equals(
                    StringDecoder.decodeStringSecure("16141"),
                    ignoreCase = true
                )
            ) {
                label.text =
                    mContext.resources.getString(R.string.rdc_disposition_deleted) + StringDecoder.decodeStringSecure(
                        "16142"
                    ) + history.depositId
            }
            // The submitted-text resource is a format string; releaseTimestamp fills its
            // placeholder as-is.
            val strDeposited =
                String.format(mContext.resources.getString(R.string.rdc_submitted), history.releaseTimestamp)
            subtitle.text = strDeposited
            value.text = mSchema.currencyFormatter.format(history.amount)
            // items is passed both as the plural selector and as the format argument, so a count
            // of 3 picks the plural form and shows 3.
            valueSubtitle.text = resources.getQuantityString(R.plurals.rdc_items, history.items, history.items)
            // Unlike the label branches, this match is case-sensitive. A status that matches none
            // of the cases leaves the icon as it was.
            when (history.depositStatus) {
                "Accepted" -> mImageIcon.setImageDrawable(
                    VIPViewUtils.getTintedDrawable(
                        mContext,
                        R.drawable.rdc_accept,
                        mSchema.getColorSuccess(mContext)
                    )
                )
                "Held for Review" -> mImageIcon.setImageDrawable(
                    VIPViewUtils.getTintedDrawable(
                        mContext,
                        R.drawable.rdc_review,
                        mSchema.getColorWarning(mContext)
                    )
                )
                // A decoded status value serves as a branch label; for that status the item count
                // text is cleared.
                StringDecoder.decodeStringSecure("16141") -> {
                    mImageIcon.setImageDrawable(
                        VIPViewUtils.getTintedDrawable(
                            mContext,
                            R.drawable.rdc_delete,
                            mSchema.getColorError(mContext)
                        )
                    )
                    valueSubtitle.text = ""
                }
            }
        }

        /**
         * The whole row view is the click target; fonts and colors come from the shared UISchema
         * at creation, so recycled holders keep them.
         */
        init {
            l.setOnClickListener(this)
            mImageIcon = l.findViewById<View>(R.id.iconRow) as ImageView
            label = l.findViewById<View>(R.id.textLabel) as AppCompatTextView
            value = l.findViewById<View>(R.id.valueLabel) as AppCompatTextView
            subtitle = l.findViewById<View>(R.id.textSubtitle) as AppCompatTextView
            valueSubtitle = l.findViewById<View>(R.id.valueSubtitle) as AppCompatTextView
            val schema = UISchema.sharedInstance()
            VIPViewUtils.setTypeface(label, schema.fontBody)
            VIPViewUtils.setTypeface(value, schema.fontBody)
            VIPViewUtils.setTypeface(subtitle, schema.fontCaption)
            VIPViewUtils.setTypeface(valueSubtitle, schema.fontCaption)
            label.setTextColor(schema.getColorTextPrimary(l.context))
            value.setTextColor(schema.getColorTextPrimary(l.context))
            subtitle.setTextColor(schema.getColorTextSecondary(l.context))
            valueSubtitle.setTextColor(schema.getColorTextSecondary(l.context))
        }
    }

    /**
     * Keeps a private copy of the records plus one footer row when the list is non-empty.
     * getItemCount returns mRows, which only setRowCount updates.
     */
    private inner class DepositHistoryListAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The view type codes; getMovementFlags compares against VIEW_TYPE_DETAIL_HELD_FOR_REVIEW
         * to decide if a row is swipeable.
         */
        val VIEW_TYPE_DETAIL_ACCEPTED = 0
        val VIEW_TYPE_DETAIL_HELD_FOR_REVIEW = 1
        val VIEW_TYPE_DETAIL_DELETED = 2
        val VIEW_TYPE_FOOTER = 3
        /**
         * Null until the first swapHistory call; setRowCount treats null as still loading.
         */
        private var mDepositHistory: ArrayList<DepositHistory>? = null
        /**
         * True from the moment the delete snackbar is shown until it is dismissed; read by the
         * swipe callback.
         */
        var isDeleting = false
        private var mRows = 0
        override fun getItemCount(): Int {
            return mRows
        }

        /**
         * The last position is always the footer. With 3 records mRows is 4, so position 3 is the
         * footer and 0..2 map from status. An unrecognized status yields -1, which
         * onCreateViewHolder rejects.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == mRows - 1) {
                VIEW_TYPE_FOOTER
            } else {
                // "Held for Review" is matched as an exact literal, while the other two statuses
                // are compared against decoded values.
                when (mDepositHistory!![position].depositStatus) {
                    "Held for Review" -> VIEW_TYPE_DETAIL_HELD_FOR_REVIEW
                    StringDecoder.decodeStringSecure("17781") -> VIEW_TYPE_DETAIL_ACCEPTED
                    StringDecoder.decodeStringSecure("17780") -> VIEW_TYPE_DETAIL_DELETED
                    else -> -1
                }
            }
        }

        /**
         * All three detail types share one row layout; the footer gets its own layout; any other
         * type, including -1, throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val isDetail =
                viewType == VIEW_TYPE_DETAIL_ACCEPTED || viewType == VIEW_TYPE_DETAIL_DELETED || viewType == VIEW_TYPE_DETAIL_HELD_FOR_REVIEW
            return if (isDetail) {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.rdc_list_deposit_history_item,
                    parent,
                    false
                )
                // The click handler reads the record at the clicked position and requests its
                // report.
                ViewHolderDepositHistory(itemView, object : VIPViewHolder.IViewHolderClickHandler {
                    override fun onClick(v: View?, position: Int) {
                        // Guards a click that lands while the list is empty or on a row being removed.
                        if (position == RecyclerView.NO_POSITION || position == 0 && (mDepositHistory!!.size == 0)) {
                            return
                        }
                        val history = mDepositHistory!![position]
                        getDepositReport(history)
                    }
                })
            } else if (viewType == VIEW_TYPE_FOOTER) {
                val itemView = LayoutInflater.from(parent.context).inflate(
                    R.layout.rdc_list_footer,
                    parent,
                    false
                )
                VIPViewHolder.ViewHolderFooterLogos(itemView)
            } else {
                throw IllegalArgumentException("unexpected viewType: $viewType")
            }
        }

        /**
         * Only detail holders need binding; the footer holder receives no data.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ViewHolderDepositHistory) {
                val history = holder
                // Any exception while binding, such as an index past the list, is printed and the
                // row is left as previously bound.
                try {
                    val item = mDepositHistory!![position]
                    history.updateUIFromModel(item)
                    // Only rows whose status equals this decoded value get the delete popup. Other
                    // rows clear the listener because recycled holders could otherwise keep one
                    // from an earlier row.
                    if (item.depositStatus == StringDecoder.decodeStringSecure("17783")) {
                        holder.itemView.setOnLongClickListener { v ->
                            val menu =
                                PopupMenu(mContext, v)
                            menu.menuInflater.inflate(R.menu.menu_context_delete, menu.menu)
                            menu.setOnMenuItemClickListener { item ->
                                promptDeleteHistory(history, history.bindingAdapterPosition)
                                false
                            }
                            menu.show()
                            true
                        }
                    } else {
                        holder.itemView.setOnLongClickListener(null)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

        /**
         * Captures the record before removal so undo can put it back at the same position.
         * deleteUndone is a one-element array so both the undo action and the delayed task can
         * share the flag. The snackbar lasts 4000 ms.
         */
        fun promptDeleteHistory(holder: RecyclerView.ViewHolder, position: Int) {
            val deleteUndone = booleanArrayOf(false)
            // mAdapterDeposits is this same adapter, so this reads this adapter's own list.
            val history = mAdapterDeposits.mDepositHistory!![position]
            val snackbar = Snackbar.make(
                holder.itemView,
                mContext.resources.getString(R.string.rdc_deposit_deleted),
                4000
            )
            // Undo reinserts the captured record at its old position, which also re-increments the
            // held-for-review count, and scrolls it into view.
            snackbar.setAction(mContext.resources.getString(R.string.rdc_undo)) {
                EventManager.sendUserEventNotification(EventManager.RDCUserEvents.deleteUndoHistoryItem)
                deleteUndone[0] = true
                insertHistoryRecord(position, history)
                mRecyclerView.scrollToPosition(position)
            }
            // These callbacks drive isDeleting, which blocks new swipes while this snackbar is on
            // screen.
            snackbar.addCallback(object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                    isDeleting = false
                    super.onDismissed(transientBottomBar, event)
                }

                override fun onShown(sb: Snackbar) {
                    isDeleting = true
                    super.onShown(sb)
                }
            })
            snackbar.show()
            // Without a current account the snackbar is still shown, but the row is not removed
            // and no server delete is scheduled.
            val account = DepositModel.sharedInstance().currentAccount.value
            if (account != null) {
                val handler = Handler(Looper.getMainLooper())
                // The delay of 4250 ms is longer than the snackbar's 4000 ms. This lets an undo
                // tap inside the snackbar window cancel the server delete; a snackbar still held
                // then loses its undo. Refresh is re-enabled either way.
                handler.postDelayed({
                    // Clearing the action removes the undo button once the server delete has been
                    // requested.
                    if (!deleteUndone[0]) {
                        snackbar.setAction(null, null)
                        mHistoryViewModel.deleteDeposit(account, history, null)
                    }
                    mSwipeRefreshLayout.isEnabled = true
                }, 4250)
                // Refresh stays disabled until the delayed task runs, so a fetch cannot start
                // while the delete is pending.
                mSwipeRefreshLayout.isEnabled = false
                // The row is removed locally right away, while the server call waits for the
                // delay.
                deleteHistoryRecord(position)
            }
        }

        /**
         * Sets mRows and the empty label. A null list shows loading text with 0 rows, an empty
         * list shows the empty message with 0 rows and no footer, and 5 records give 6 rows with
         * the label hidden.
         */
        private fun setRowCount() {
            if (mDepositHistory == null) {
                if (mListEmptyView != null) {
                    mListEmptyView!!.text = mContext.resources.getString(R.string.rdc_loading)
                }
                if (mListEmptyView != null) {
                    mListEmptyView!!.visibility = View.VISIBLE
                }
                mRows = 0
                return
            }
            mRows = mDepositHistory!!.size
            if (mListEmptyView != null) {
                if (mRows == 0) {
                    if (mListEmptyView != null) {
                        mListEmptyView!!.text =
                            mContext.resources.getString(R.string.rdc_list_empty_deposit_history)
                    }
                    if (mListEmptyView != null) {
                        mListEmptyView!!.visibility = View.VISIBLE
                    }
                } else {
                    if (mListEmptyView != null) {
                        mListEmptyView!!.visibility = View.GONE
                    }
                }
            }
            // one extra row for the footer
            if (mRows > 0) {
                mRows++
            }
        }

        /**
         * Inserts the record, bumps the shared held-for-review count and recomputes rows. When the
         * list grows from 0 to 1, the footer also appears (0 to 2 rows), so a full refresh is used
         * instead of a single insert.
         */
        fun insertHistoryRecord(position: Int, history: DepositHistory) {
            mDepositHistory?.add(position, history)
            val depositModel = DepositModel
                .sharedInstance()
            // Requires the count LiveData to already hold a value; the new value is posted, so
            // observers see it asynchronously.
            var count = depositModel.heldForReviewDepositCount.value!!
            depositModel.heldForReviewDepositCount.postValue(++count)
            setRowCount()
            if (mDepositHistory != null && mDepositHistory!!.size == 1) {
                notifyDataSetChanged()
            } else {
                notifyItemInserted(position)
            }
        }

        /**
         * The user event is sent before the bounds check, so it fires even when the position is
         * past the list and nothing is removed.
         */
        fun deleteHistoryRecord(position: Int) {
            EventManager.sendUserEventNotification(EventManager.RDCUserEvents.deleteHistoryItem)
            if (position >= mDepositHistory?.size ?: 0) {
                return
            }
            mDepositHistory?.removeAt(position)

            val depositModel = DepositModel
                .sharedInstance()
            // A missing count is treated as 0 before decrementing.
            var count = depositModel.heldForReviewDepositCount.value ?: 0
            depositModel.heldForReviewDepositCount.postValue(--count)
            setRowCount()
            // Removing the last record also drops the footer (2 rows to 0), so that case uses a
            // full refresh instead of notifyItemRemoved.
            if (mDepositHistory?.size ?: 0 > 0) {
                notifyItemRemoved(position)
            } else {
                notifyDataSetChanged()
            }
        }

        /**
         * The first list is copied and fully refreshed. Later lists are diffed against the current
         * copy, matching records only by depositId.
         */
        fun swapHistory(newHistory: List<DepositHistory>) {
            if (mDepositHistory == null) {
                mDepositHistory = ArrayList(newHistory)
                setRowCount()
                notifyDataSetChanged()
            } else {
                val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                    override fun getOldListSize(): Int {
                        return mDepositHistory!!.size
                    }

                    override fun getNewListSize(): Int {
                        return newHistory.size
                    }

                    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        return mDepositHistory!![oldItemPosition].depositId == newHistory[newItemPosition].depositId
                    }

                    // Contents are compared by depositId as well, so any pair with the same id is
                    // reported unchanged and is not rebound by the diff.
                    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                        return newHistory[newItemPosition].depositId == mDepositHistory!![oldItemPosition].depositId
                    }
                })
                // The copy is replaced only after the diff is calculated, since the callbacks read
                // the old list. setRowCount runs before dispatch so getItemCount already reflects
                // the new size.
                mDepositHistory = ArrayList(newHistory)
                setRowCount()
                result.dispatchUpdatesTo(this)
            }
        }

        /**
         * Shows a working dialog, then asks the server for the deposit report. On success it reads
         * a PDF URL from the response, downloads the file and opens it with an external viewer.
         * Both report callbacks post the dialog dismissal to the main thread.
         */
        fun getDepositReport(depositHistory: DepositHistory) {
            WorkingDialog.showDialog(mContext, resources.getString(R.string.rdc_loading))
            val dismiss = Runnable { WorkingDialog.dismiss() }
            NetworkQueue.sharedInstance().sendDepositReport(
                depositHistory.depositId, depositHistory.depositStatus,
                object : NetworkQueue.NetworkQueueCallbackWithResults {
                    override fun onSuccess(resp: JSONObject) {
                        AppExecutors.sharedInstance().mainThread().execute(dismiss)
                        try {
                            // getString throws if the key is missing; that lands in the catch
                            // below, which only prints it, after the dialog has already been
                            // dismissed.
                            val aPdFurl = resp.getString(StringDecoder.decodeStringSecure("16369"))
                            NetworkQueue.sharedInstance()
                                .getPDF(aPdFurl, object : NetworkQueue.NetworkQueueCallbackWithFile {
                                    override fun onError(exception: Exception) {
                                        VIPViewUtils.showError(
                                            this@DepositHistoryActivity,
                                            StringDecoder.decodeStringSecure("17666"),
                                            exception.message
                                        )
                                    }

                                    override fun onSuccess(pdfFile: File) {
                                        try {
                                            // The content URI's authority is built by formatting a
                                            // decoded template with this app's package name, and
                                            // must match a FileProvider declared for the app.
                                            val uri: Uri = FileProvider.getUriForFile(
                                                this@DepositHistoryActivity, String.format(
                                                    StringDecoder.decodeStringSecure("17667"),
                                                    this@DepositHistoryActivity.packageName
                                                ), pdfFile
                                            )
                                            val openFile = Intent(Intent.ACTION_VIEW)
                                            openFile.setDataAndType(
                                                uri,
                                                StringDecoder.decodeStringSecure("17669")
                                            )
                                            // The read-grant flag lets the receiving viewer open
                                            // the content URI.
                                            openFile.flags =
                                                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            startActivity(openFile)
                                        } catch (e: ActivityNotFoundException) {
                                            AppExecutors.sharedInstance().mainThread().execute {
                                                Toast.makeText(
                                                    this@DepositHistoryActivity,
                                                    resources.getString(R.string.rdc_no_pdf_viewer),
                                                    Toast.LENGTH_LONG
                                                )
                                                    .show()
                                            }
                                        }
                                    }
                                })
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Report request failures dismiss the dialog, log the exception and show an
                    // error with its message.
                    override fun onError(ex: Exception) {
                        AppExecutors.sharedInstance().mainThread().execute(dismiss)
                        Log.w("RDCFramework", ex.toString())
                        VIPViewUtils.showError(
                            this@DepositHistoryActivity,
                            StringDecoder.decodeStringSecure("16368"),
                            ex.message
                        )
                    }
                })
        }

        /**
         * Runs with a null list, so the loading text is shown and the adapter reports zero rows
         * from the start.
         */
        init {
            setRowCount()
        }
    }
}
