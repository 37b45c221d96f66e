/*
 * Submits one deposit and shows the outcome in a short list. onCreate marks the screen as
 * processing, pre-sets the error result, and waits for the first deposit from DepositViewModel,
 * which it hands to NetworkQueue together with submitCallback. The callback writes the outcome
 * into the activity's fields. Then, on the main thread, it either deletes the deposit, sets the
 * success result and finishes, or it clears the processing flag, resizes the adapter and rebuilds
 * the menu. SubmitListAdapter reads those same fields on every bind, so the fields have to be
 * updated before the adapter is notified.
 */
package com.alvetec.rdcframework.activities

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import app.bootstrap.ActivityLifecycleHooks
import app.strings.StringDecoder

import com.alvetec.rdcframework.AppExecutors
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.model.Deposit
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.network.NetworkQueue
import com.alvetec.rdcframework.network.NetworkQueue.NetworkQueueCallback
import com.alvetec.rdcframework.viewmodel.DepositViewModel
import com.alvetec.rdcframework.views.UISchema
import com.alvetec.rdcframework.views.VIPViewHolder
import com.alvetec.rdcframework.views.VIPViewHolder.IViewHolderClickHandler
import com.alvetec.rdcframework.views.VIPViewHolder.ViewHolderFooterLogos
import com.alvetec.rdcframework.views.VIPViewUtils

import java.util.Locale

/*
 Screen that commits a deposit for processing. It shows a progress spinner until the deposit
 status comes back from the back end, then the result. It does not allow the user to do anything
 but close this screen.
 */
class DepositSubmitActivity : AppCompatActivity() {
    /**
     * Same object as this. It is assigned first in onCreate and then used by the adapter and by
     * the network callback.
     */
    private lateinit var mContext: DepositSubmitActivity
    /**
     * True from onCreate until a failed or errored commit. While it is true, back presses are
     * ignored, the close menu item is absent, and the list holds only the status and footer rows.
     */
    private var mDepositIsProcessing = false
    private var mDepositSuccessful = false
    /**
     * onSuccess reads zero as no deposit created, so a response whose depositId is 0 is shown as
     * an error.
     */
    private var mDepositId: Long = 0
    private var mDepositDisposition: String? = null
    private var mDepositDispositionMessage: String? = null
    /**
     * Message of the exception passed to onError. It stays null after an onSuccess with no deposit
     * id, and then the details row is empty.
     */
    private var mSubmitError: String? = null
    /**
     * Set by the observer just before the commit is sent. onSuccess passes it to deleteDeposit
     * with !!.
     */
    var mDeposit: Deposit? = null
    private lateinit var mModel: DepositModel
    private lateinit var mSchema: UISchema
    private lateinit var mAdapterSubmit: SubmitListAdapter
    /**
     * Fixed-layout list whose rows come only from the activity's state fields rather than from a
     * data list.
     */
    private inner class SubmitListAdapter internal constructor(context: Context) : RecyclerView.Adapter<ViewHolder>() {
        private val VIEW_TYPE_STATUS: Int = 0
        private val VIEW_TYPE_DETAILS: Int = 1
        private val VIEW_TYPE_BUTTON: Int = 2
        private val VIEW_TYPE_FOOTER: Int = 3
        private var mRows = 0
        override fun getItemCount(): Int {
            return mRows
        }

        /**
         * The last row is checked first and is always the footer. With 2 rows, position 1 is the
         * footer; with 4 rows, position 3 is. So DETAILS and BUTTON only appear in the 4-row
         * layout.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == mRows - 1) {
                return VIEW_TYPE_FOOTER
            }
            when (position) {
                0 -> return VIEW_TYPE_STATUS
                1 -> return VIEW_TYPE_DETAILS
                2 -> return VIEW_TYPE_BUTTON
            }
            // Reached only for positions outside the cases above, and onCreateViewHolder throws
            // for this value.
            return -1
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            if (viewHolder is ViewHolderSpinnerImageLabel) {
                val vh = viewHolder
                // While processing, the spinner replaces the icon and the label shows the bold
                // processing text.
                if (mDepositIsProcessing) {
                    vh.mSpinner.visibility = View.VISIBLE
                    vh.mImageIcon.visibility = View.INVISIBLE
                    val text: String = mContext.resources.getString(R.string.rdc_processing)
                    val ss = SpannableString(text)
                    run {
                        ss.setSpan(
                                StyleSpan(android.graphics.Typeface.BOLD),
                                0, ss.length, 0
                        )
                    }
                    vh.mTextLabel.setText(ss)
                } else {
                    vh.mSpinner.visibility = View.INVISIBLE
                    vh.mImageIcon.visibility = View.VISIBLE
                    var ss: SpannableString? = null
                    if (mDepositSuccessful) {
                        // The disposition is compared case-insensitively with a string from
                        // StringDecoder. A null disposition matches neither branch.
                        if (mDepositDisposition.equals(StringDecoder.decodeStringSecure("17208"), ignoreCase = true)) {
                            vh.mImageIcon.setImageDrawable(VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_check_circle, UISchema.sharedInstance().getColorSuccess(mContext)))
                            VIPViewUtils.scaleAndRotateAnimation(vh.mImageIcon, 0f, 1f)
                            ss = SpannableString(resources.getString(R.string.rdc_disposition_accepted))
                        } else if (mDepositDisposition.equals("Held for Review", ignoreCase = true)) {
                            vh.mImageIcon.setImageDrawable(VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_review, UISchema.sharedInstance().getColorWarning(mContext)))
                            VIPViewUtils.scaleAndRotateAnimation(vh.mImageIcon, 0f, 1f)
                            ss = SpannableString(resources.getString(R.string.rdc_disposition_held_for_review))
                        }
                        // When neither disposition matched, ss is still null and the label text is
                        // not set here.
                        if (ss != null) {
                            ss.setSpan(
                                    StyleSpan(android.graphics.Typeface.BOLD),
                                    0, ss.length, 0
                            )
                            vh.mTextLabel.text = ss
                        }
                    } else {
                        // Failure path: the stop icon in the schema's error color, with no
                        // animation.
                        vh.mImageIcon.setImageDrawable(VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_stop, UISchema.sharedInstance().getColorError(mContext)))
                        ss = SpannableString(mContext.resources.getString(R.string.rdc_error))
                        ss.setSpan(
                                StyleSpan(android.graphics.Typeface.BOLD),
                                0, ss.length, 0
                        )
                        vh.mTextLabel.text = ss
                    }
                }
            } else if (viewHolder is VIPViewHolder.ViewHolderLabel) {
                val vh = viewHolder
                vh.textLabel.gravity = Gravity.CENTER
                // Success text is HTML: a paragraph with the id, e.g. id 42 gives "Deposit
                // reference #42", then a decoded prefix, the disposition message and a closing
                // tag. Locale.US keeps the digits ASCII.
                if (mDepositSuccessful) {
                    var sb: StringBuilder = StringBuilder()
                    sb.append(String.format(Locale.US, "<p>Deposit reference #%d</p>", mDepositId))
                    sb.append(StringDecoder.decodeStringSecure("17210")).append(mDepositDispositionMessage).append("</p>")
                    vh.textLabel.text = HtmlCompat.fromHtml(sb.toString(), 0)
                } else {
                    val sb: StringBuilder = StringBuilder()
                    // With no error message, the builder stays empty and the label shows nothing.
                    if (mSubmitError != null) {
                        val s: String = String.format(
                                StringDecoder.decodeStringSecure("17211"),
                                mSubmitError
                        )
                        sb.append(s)
                    }
                    vh.textLabel.text = HtmlCompat.fromHtml(sb.toString(), 0)
                }
            }
            // This is a separate if rather than an else-if, because a button holder is none of the
            // types handled above.
            if (viewHolder is VIPViewHolder.ViewHolderButton) {
                val vh = viewHolder
                vh.button.setEnabled(true)
                vh.button.setOnClickListener { onClose() }
            }
        }

        /**
         * Each view type inflates its own layout. The status holder is given no click listener.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            if (viewType == VIEW_TYPE_STATUS) {
                val view: View = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.rdc_list_row_spinner_icon_label, viewGroup, false
                )
                return ViewHolderSpinnerImageLabel(view, null)
            } else if (viewType == VIEW_TYPE_DETAILS) {
                val view: View = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rdc_list_row_text, viewGroup, false)
                return VIPViewHolder.ViewHolderLabel(view)
            } else if (viewType == VIEW_TYPE_BUTTON) {
                val view: View = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rdc_list_button, viewGroup, false)
                return VIPViewHolder.ViewHolderButton(view)
            } else if (viewType == VIEW_TYPE_FOOTER) {
                val view: View = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rdc_list_footer, viewGroup, false)
                return ViewHolderFooterLogos(view)
            }
            throw IllegalArgumentException("unexpected viewType: $viewType")
        }

        /**
         * Must be called before notifyDataSetChanged whenever mDepositIsProcessing changes. It
         * gives 2 rows (status, footer) while processing and 4 rows (status, details, button,
         * footer) otherwise.
         */
        fun setRowCount() {
            mRows = if (mDepositIsProcessing) 2 else 4
        }

        init {
            setRowCount()
        }
    }

    /**
     * Holds the spinner, result icon and label of the status row. Clicks are forwarded to the
     * listener with the adapter position, and they are ignored when the listener is null, as it is
     * on this screen.
     */
    private class ViewHolderSpinnerImageLabel internal constructor(itemView: View, listener: IViewHolderClickHandler?) : ViewHolder(itemView), View.OnClickListener {
        val mSpinner: ProgressBar
        val mImageIcon: ImageView
        val mTextLabel: TextView
        val mListener: IViewHolderClickHandler?
        override fun onClick(v: View) {
            if (mListener != null) {
                mListener.onClick(v, getAdapterPosition())
            }
        }

        init {
            mSpinner = itemView.findViewById(R.id.progressBar)
            mImageIcon = itemView.findViewById(R.id.iconRow)
            mTextLabel = itemView.findViewById(R.id.textLabel)
            mListener = listener
            itemView.setOnClickListener(this)
        }
    }

    /**
     * Fields are written directly in each callback method, but all view, title and menu work is
     * posted to AppExecutors' main-thread executor.
     */
    val submitCallback: NetworkQueueCallback = object : NetworkQueueCallback {
        override fun onError(e: Exception) {
            // Processing is cleared before posting, so the posted work counts 4 rows and the
            // rebuilt menu includes the close item.
            mDepositIsProcessing = false
            mSubmitError = e.message
            AppExecutors.sharedInstance().mainThread().execute(Runnable {
                mContext.title = mContext.resources.getString(R.string.rdc_error)
                mAdapterSubmit.setRowCount()
                mAdapterSubmit.notifyDataSetChanged()
                mContext.invalidateOptionsMenu()
            })
        }

        override fun onSuccess() {
            // A non-zero id from the model is the only test for success. Id, disposition and
            // message are copied from the model only in that case.
            if (mModel.depositId != 0L) {
                mDepositSuccessful = true
                mDepositId = mModel.depositId
                mDepositDisposition = mModel.depositDisposition
                mDepositDispositionMessage = mModel.depositDispositionMessage
            }
            AppExecutors.sharedInstance().mainThread().execute(Runnable {
                if (mDepositSuccessful) {
                    mContext.title = mContext.resources.getString(R.string.rdc_processed)
                    // On success, the deposit is removed from the model and the result is set to
                    // success before finish. mDepositIsProcessing stays true on this path, so the
                    // list is not re-bound.
                    mModel.deleteDeposit(mDeposit!!)
                    setResult(DEPOSIT_RESULT_SUCCESS)
                    finish()
                } else {
                    mContext.title = mContext.resources.getString(R.string.rdc_error)
                    mDepositIsProcessing = false
                    mAdapterSubmit.setRowCount()
                    mAdapterSubmit.notifyDataSetChanged()
                    mContext.invalidateOptionsMenu()
                }
            })
        }
    }

    /**
     * Back presses are ignored while processing, so the screen stays open until the commit
     * returns. After that, default handling finishes the activity.
     */
    override fun onBackPressed() {
        if (mDepositIsProcessing) {
            // do not allow while the deposit is processing
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The lifecycle hook runs before super. setTheme comes before setContentView so the theme
     * applies to the inflated views. The result defaults to DEPOSIT_RESULT_ERROR, so any exit
     * other than a successful onSuccess reports an error.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityLifecycleHooks.onCreateHook(this, savedInstanceState)
        super.onCreate(savedInstanceState)
        mContext = this
        DepositModel.setApplicationContext(this)
        mModel = DepositModel.sharedInstance()
        mSchema = UISchema.sharedInstance()
        if (mSchema.themeResourceId > 0) {
            setTheme(mSchema.themeResourceId)
        }
        mDepositIsProcessing = true
        mDepositSuccessful = false
        setResult(DEPOSIT_RESULT_ERROR)
        setContentView(R.layout.rdc_activity_deposit_submit)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        VIPViewUtils.setToolbarSchema(this, toolbar)
        mContext.title = resources.getString(R.string.rdc_processing)
        val list: RecyclerView = findViewById(R.id.listDepositSubmit)
        list.layoutManager = LinearLayoutManager(mContext)
        mAdapterSubmit = SubmitListAdapter(mContext)
        list.adapter = mAdapterSubmit
        val viewModel: DepositViewModel = ViewModelProvider(this).get(DepositViewModel::class.java)
        // If deposit is null, no observer is attached and no commit is sent. The observer removes
        // itself on its first value, so that value triggers a single commit.
        viewModel.deposit?.observe(this, object : Observer<Deposit> {
            override fun onChanged(deposit: Deposit) {
                viewModel.deposit?.removeObserver(this)
                mDeposit = deposit
                NetworkQueue.sharedInstance().sendDepositCommit(deposit, submitCallback)
            }

        })
    }

    /**
     * Runs again after each invalidateOptionsMenu. It adds the close item (id 1103) only once
     * processing has ended, and tints it when the schema has a bar button color.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (!mDepositIsProcessing) {
            val closeItem: MenuItem = menu.add(0, 1103, Menu.NONE, resources.getString(R.string.rdc_close))
            if (mSchema.hasBarButtonColor()) {
                closeItem.icon = VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_close, mSchema.getColorBarButton(mContext))
            } else {
                closeItem.setIcon(R.drawable.rdc_close)
            }
            closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // 1103 is the close item added in onCreateOptionsMenu
        if (id == 1103) {
            onClose()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shared by the button row and the menu item. It finishes with whatever result was last set.
     */
    private fun onClose() {
        finish()
    }

    override fun onPause() {
        ActivityLifecycleHooks.onPauseHook(this)
        super.onPause()
    }

    override fun onResume() {
        ActivityLifecycleHooks.onResumeHook(this)
        super.onResume()
    }

    /**
     * Result codes passed to setResult: ERROR by default from onCreate, and SUCCESS only after a
     * commit that returned a non-zero id and whose deposit was deleted.
     */
    companion object {
        const val DEPOSIT_RESULT_ERROR = 0
        const val DEPOSIT_RESULT_SUCCESS = 1
    }
}
