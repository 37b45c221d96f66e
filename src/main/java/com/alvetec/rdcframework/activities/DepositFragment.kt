/*
 * Shows a deposit screen as a RecyclerView with a fixed set of rows (account, item pager, optional
 * image scrubber, actions, footer), driven by the shared DepositModel and a fragment-scoped
 * DepositViewModel. The LiveData observers set up in onCreate feed deposit changes to the adapter
 * through swapDeposit. They also compare each new item list with the previous snapshot to start
 * the camera or show tooltips. Camera launches go through showCamera, which checks for hardware,
 * requires a front image before a back image, asks for permission, and locks orientation until the
 * camera activity returns. Submitting checks the limit, can build an RDCDepositSubmit on the disk
 * executor for a custom delegate, and then confirms and launches DepositSubmitActivity. A receiver
 * registered in onCreateView and removed in onDestroyView refreshes the menu and list when
 * registration status changes.
 */
package com.alvetec.rdcframework.activities

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.alvetec.rdcframework.AppExecutors
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.api.RDCDepositAccount
import com.alvetec.rdcframework.api.RDCDepositContinuationMethod
import com.alvetec.rdcframework.api.RDCDepositItem
import com.alvetec.rdcframework.api.RDCDepositSubmit
import com.alvetec.rdcframework.api.RDCDepositSubmitDelegate
import com.alvetec.rdcframework.dialogs.Tooltip
import com.alvetec.rdcframework.model.Deposit
import com.alvetec.rdcframework.model.DepositItem
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.utility.EventManager
import com.alvetec.rdcframework.viewmodel.DepositViewModel
import com.alvetec.rdcframework.views.BadgeDrawable
import com.alvetec.rdcframework.views.UISchema
import com.alvetec.rdcframework.views.VIPViewHolder
import com.alvetec.rdcframework.views.VIPViewUtils
import com.alvetec.rdcframework.views.ViewHolderDepositAccount
import com.alvetec.rdcframework.views.ViewHolderDepositActions
import com.alvetec.rdcframework.views.ViewHolderDepositItemPager
import com.alvetec.rdcframework.views.ViewHolderImageScrubber

import app.strings.StringDecoder

import java.io.Serializable
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * Implements DepositFragmentInterface so the row view holders, which are all given
 * this@DepositFragment, can call back into showCamera, showErrors, submitDeposit and takePhotos.
 */
class DepositFragment : Fragment(), DepositFragmentInterface {

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance of the fragment; nothing here
         * sets it back to false, so the terms screen opens automatically at most once while the
         * class stays loaded. It is read and written only inside
         * synchronized(DepositFragment::class.java) blocks.
         */
        private var tcShown = false
        /**
         * Holds the auto mode between a permission request and its result, because
         * onRequestPermissionsResult only receives the request code. It is used again there for
         * front captures.
         */
        private var autoMode = false

        // Main menu items
        private const val MENU_DEPOSIT_HISTORY = 1101
        /**
         * Item ids for the two menu entries added in onCreateOptionsMenu and matched in
         * onOptionsItemSelected.
         */
        private const val MENU_REGISTRATION = 1102

        // Camera permission request codes
        private const val REQUEST_CAMERA_SINGLE = 100
        /**
         * showCamera sends REQUEST_CAMERA_SINGLE when isFront is true and REQUEST_CAMERA_FRONT
         * when it is false. onRequestPermissionsResult maps SINGLE back to a front capture using
         * the saved autoMode, and FRONT to a back capture with auto mode off.
         */
        private const val REQUEST_CAMERA_FRONT = 101
    }

    /**
     * Assigned from DepositModel.sharedInstance() in onCreate; reading it earlier throws because
     * it is lateinit. The private setter lets other code read it but not replace it.
     */
    internal lateinit var mModel: DepositModel
        private set
    /**
     * Created through ViewModelProvider(this) in onCreate, so it belongs to this fragment and
     * survives configuration changes that keep the fragment.
     */
    internal lateinit var mViewModel: DepositViewModel
        private set

    /**
     * The hosting activity, cast in onCreate. A host that is not an AppCompatActivity makes that
     * cast throw. It serves as context for dialogs, intents, preferences and receiver
     * registration.
     */
    private lateinit var mContext: AppCompatActivity
    /**
     * The latest value from the deposit observer; null when no deposit is loaded. The animation
     * timer reads it to choose which view to shake, and the submit path reads it through !!.
     */
    private var mDeposit: Deposit? = null
    /**
     * Snapshot of the previous item list. The items observer compares each new list against it to
     * find added items, a changed member or a new back image, and replaces it at the end of each
     * callback.
     */
    private var mDepositItems: List<DepositItem>? = null
    /**
     * Root view created in onCreateView and null before that. It anchors snackbars and posts the
     * delayed orientation unlock.
     */
    private var mLayoutView: FrameLayout? = null
    private var mListDeposit: RecyclerView? = null
    private lateinit var mSchema: UISchema
    private lateinit var mAdapter: DepositListAdapter
    /**
     * Created in onResume only when animations are enabled, and cancelled and cleared in onPause,
     * so a timer runs only while the fragment is resumed.
     */
    private var mAnimationTimer: Timer? = null

    // ViewHolders
    private var mDepositAccount: ViewHolderDepositAccount? = null
    /**
     * Filled in by the adapter's onCreateViewHolder, so they point to the most recently created
     * holder of each kind and stay null until the list lays out those rows.
     */
    private var mDepositItemPager: ViewHolderDepositItemPager? = null
    private var mDepositActions: ViewHolderDepositActions? = null
    /**
     * The last tooltip built by either tooltip helper; onDestroy dismisses it.
     */
    private var tooltip: Tooltip? = null

    /**
     * Registered in onCreate because activity-result launchers must be registered before the
     * fragment reaches the started state. Its callback schedules the orientation unlock that pairs
     * with lockOrientation in showCamera.
     */
    protected lateinit var cameraActivityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Its callback only rebinds the list when the submit screen returns; the result itself is not
     * read.
     */
    protected lateinit var depositSubmitActivityResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Receive status updates for registration queries
     */
    private val mBroadcastReceiverDepositRegQuery: BroadcastReceiver = object : BroadcastReceiver() {
        // Handles the registration-query-complete broadcast. In debug mode it logs the current
        // registration status, then does all UI work through the main-thread executor.
        override fun onReceive(context: Context, intent: Intent) {
            if (mModel.debugMode) Log.d(StringDecoder.decodeStringSecure("16903"),
                String.format(
                    StringDecoder.decodeStringSecure("16902"),
                    mModel.registrationStatus.toString()
                )
            )

            // Posted to the main-thread executor so the menu rebuild and the list rebind run on
            // the UI thread.
            AppExecutors.sharedInstance().mainThread().execute(Runnable {
                mContext.invalidateOptionsMenu()
                mAdapter.notifyDataSetChanged()

                // Locks the same class monitor as onResume, so tcShown is checked and set as one
                // step and the terms screen cannot open from both paths.
                synchronized(DepositFragment::class.java) {
                    // Skipped when the fragment is not resumed; in that case the matching check in
                    // onResume shows the terms once the fragment resumes.
                    if (isResumed) {
                        if (mModel.registrationStatus == DepositModel.RDCRegistrationStatus.UNREGISTERED) {
                            if (!tcShown) {
                                tcShown = true
                                showTerms()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Continue the process of a deposit submittal.
     */
    private fun continueSubmitDeposit(
        account: RDCDepositAccount,
        newActionId: String?,
        newActionDescription: String?,
        newMemo: String?,
        shouldConfirm: Boolean
    ) {
        // The submit event is sent for every continuation, before the user confirms, so a
        // cancelled confirmation also produces a submitDepositCancel event.
        EventManager.sendUserEventNotification(EventManager.RDCUserEvents.submitDeposit)

        // A null argument keeps the value already on the deposit. The ACCEPT path passes null
        // here, so it never overwrites the action id or description.
        if (newActionId != null) {
            mDeposit!!.deposit!!.actionId = newActionId
        }

        if (newActionDescription != null) {
            mDeposit!!.deposit!!.actionDescription = newActionDescription
        }

        // A memo from the delegate is applied only when memos are enabled; otherwise it is
        // dropped.
        if (mModel.enableMemo) {
            if (newMemo != null)
                mDeposit!!.deposit!!.memo = newMemo
        }

        // The default submit path always passes true; only a custom delegate's result can skip the
        // dialog.
        if (shouldConfirm) {
            // Show confirm dialog
            val builder = AlertDialog.Builder(mContext)
            val inflater = LayoutInflater.from(mContext)
            // Inflated without a parent and attached to the dialog only when memos are enabled.
            // The positive button reads editMemo from it only in that same case.
            val layoutEdit: View = inflater.inflate(R.layout.rdc_dialog_edittext, null)
            if (mModel.enableMemo)
                builder.setView(layoutEdit)
            // The message is built with Locale.US from the account title, the item count and the
            // amount formatted by the schema's currency formatter, then parsed as legacy HTML so
            // markup in the string resource is rendered.
            builder.setTitle(resources.getString(R.string.rdc_submit_deposit))
                .setMessage(
                    HtmlCompat.fromHtml(
                        String.format(
                            Locale.US,
                            resources.getString(R.string.rdc_submit_confirm),
                            account.accountTitle,
                            mDeposit!!.depositCount,
                            mSchema.currencyFormatter.format(mDeposit!!.depositAmount)
                        ), HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                )
                .setCancelable(false)
                .setPositiveButton(
                    resources.getString(R.string.rdc_submit)
                ) { dialogInterface, i ->
                    if (mModel.enableMemo) {
                        // Text typed here replaces any memo set earlier from the delegate result,
                        // including an empty string if the field is left blank.
                        val editMemo =
                            layoutEdit.findViewById<View>(R.id.editMemo) as AppCompatEditText
                        mDeposit!!.deposit!!.memo = editMemo.text.toString()
                    }
                    dialogInterface.cancel()
                    // The dialog is closed before submitting, so the submit activity starts on top
                    // of the screen with no dialog left open.
                    performSubmitDeposit()
                }
                .setNegativeButton(
                    resources.getString(R.string.rdc_cancel)
                ) { dialogInterface, i ->
                    EventManager.sendUserEventNotification(EventManager.RDCUserEvents.submitDepositCancel)

                    dialogInterface.cancel()
                }
            val alert = builder.create()
            alert.show()
        } else {
            // Submit without confirmation
            performSubmitDeposit()
        }
    }

    private fun performSubmitDeposit() {
        // Writes the in-memory deposit, with any action id, description and memo set above, back
        // to the model before the submit screen opens.
        mModel.updateDeposit(mDeposit!!)
        val nextScreen = Intent(mContext, DepositSubmitActivity::class.java)
        // Launched through the registered launcher so the list is rebound when the submit screen
        // finishes.
        depositSubmitActivityResultLauncher.launch(nextScreen)
    }

    /**
     * Does nothing when the actions row has not been created yet, when a tooltip is already
     * visible, or in single-item mode, where there is no adding of items.
     */
    private fun showAddItemTooltip() {
        if (mDepositActions?.buttonAddItem != null && !Tooltip.isTooltipVisible) {
            if (!mModel.singleItemMode) {
                // Scrolls the actions row into view first. The 700 ms delay below gives the scroll
                // time to place the add button before the tooltip is anchored to it.
                mListDeposit?.smoothScrollToPosition(mAdapter.getROW_DEPOSIT_ACTIONS())
                mDepositActions?.buttonAddItem?.postDelayed(Runnable {
                    try {
                        // The runnable can run after the fragment has been detached, so isAdded is
                        // checked, and any exception during building is swallowed so a late
                        // tooltip cannot crash the screen.
                        if (isAdded) {
                            val sharedPreferences: SharedPreferences =
                                mContext.getSharedPreferences(
                                    StringDecoder.decodeStringSecure(
                                        "17467"
                                    ), Context.MODE_PRIVATE
                                )
                            // Visibility is checked again because another tooltip may have
                            // appeared during the delay.
                            if (!Tooltip.isTooltipVisible) {
                                // The preference defaults to true, so the tooltip shows until that
                                // key is set false. The same key is given to the builder through
                                // setAssociatedPreference.
                                if (sharedPreferences.getBoolean(
                                        "settings.deposit.showAddItemTooltip", true
                                    ) == true
                                ) {
                                    val tooltipBuilder: Tooltip.TooltipBuilder =
                                        Tooltip.TooltipBuilder(mContext)
                                            .setAssociatedPreference(
                                                "settings.deposit.showAddItemTooltip"
                                            )
                                            .setLeftDrawable(R.drawable.rdc_add)
                                            .addMessageText(getString(R.string.rdc_add_items_tooltip_message))
                                            .setPointerPosition(0.4f)
                                            .setAnchor(mDepositActions!!.buttonAddItem)
                                    // Kept in the tooltip field so onDestroy can dismiss it.
                                    tooltip = tooltipBuilder.build()
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }, 700)
            }
        }
    }

    /**
     * Sends the history event, then opens DepositHistoryActivity with a plain startActivity, so no
     * result comes back.
     */
    private fun showDepositHistory() {
        EventManager.sendUserEventNotification(EventManager.RDCUserEvents.viewHistory)
        val nextScreen = Intent(mContext, DepositHistoryActivity::class.java)
        startActivity(nextScreen)
    }

    /**
     * Informational dialog with a single OK button. It is not cancelable, so it closes only
     * through that button.
     */
    private fun showDepositLimitDialog() {
        // Show "deposit limit exceeded" dialog
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle(resources.getString(R.string.rdc_deposit_limit_exceeded_title))
            .setIcon(
                VIPViewUtils.getTintedDrawable(
                    mContext,
                    R.drawable.rdc_info,
                    mSchema.getColorTextPrimary(mContext)
                )
            )
            .setMessage(resources.getString(R.string.rdc_deposit_limit_exceeded))
            .setCancelable(false)
            .setPositiveButton(
                resources.getString(R.string.rdc_ok)
            ) { dialogInterface, i -> dialogInterface.cancel() }
        // create() and show() in one step, since the dialog is not kept.
        builder.show()
    }

    /**
     * Anchored to the error-info icon of the item currently shown in the pager. It returns early
     * when the pager has no current item holder, and like the add-item tooltip it waits 700 ms and
     * rechecks before building.
     */
    private fun showErrorInfoTooltip() {
        if (mDepositItemPager != null && !Tooltip.isTooltipVisible) {
            val currentItemUI = mDepositItemPager!!.viewHolderCurrentItem ?: return

            currentItemUI!!.getIconErrorInfo().postDelayed(Runnable {
                try {
                    if (isAdded) {
                        val PREF =
                            StringDecoder.decodeStringSecure("17470")
                        // Reads the flag from the "RDCSettings" preferences file, under the key
                        // held in PREF, with a default of true, so the tooltip keeps appearing
                        // until that flag is turned off.
                        val sharedPreferences: SharedPreferences = mContext.getSharedPreferences(
                            "RDCSettings",
                            Context.MODE_PRIVATE
                        )
                        if (!Tooltip.isTooltipVisible) {
                            if (sharedPreferences.getBoolean(
                                    PREF,
                                    true
                                ) == true
                            ) {
                                val tooltipBuilder: Tooltip.TooltipBuilder =
                                    Tooltip.TooltipBuilder(mContext)
                                        .setAssociatedPreference(
                                            PREF
                                        )
                                        .setLeftDrawable(R.drawable.rdc_info)
                                        .addMessageText(
                                            resources.getString(
                                                R.string.rdc_error_details_tooltip
                                            )
                                        )
                                        .setPointerPosition(0.9f)
                                        .setAnchor(mDepositItemPager!!.viewHolderCurrentItem!!.getIconErrorInfo())
                                tooltip = tooltipBuilder.build()
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }, 700)
        }
    }

    /**
     * Uses currentAccount, not selectedAccount. When there is no valid current account, a long
     * toast saying the user is not logged in appears instead of the registration screen.
     */
    private fun showTerms() {
        val account = mModel.currentAccount.value as RDCDepositAccount?
        if (account != null && account.isValid) {
            EventManager.sendUserEventNotification(EventManager.RDCUserEvents.viewTerms)
            val nextScreen = Intent(mContext, RegistrationActivity::class.java)
            startActivity(nextScreen)
        } else {
            Toast.makeText(
                mContext,
                resources.getString(R.string.rdc_notloggedin),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Builds the shared state and all observers. Order matters: the model needs the application
     * context before sharedInstance, and the adapter must exist before the observers, because they
     * call it directly.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mContext = getActivity() as AppCompatActivity
        // Called before sharedInstance() so the model has a context when it is first obtained.
        DepositModel.setApplicationContext(mContext)
        mModel = DepositModel.sharedInstance()
        mSchema = UISchema.sharedInstance()

        mAdapter = DepositListAdapter(mContext)

        mViewModel = ViewModelProvider(this).get(DepositViewModel::class.java)

        // The safe call means no observer is attached if the view model exposes no deposit
        // LiveData.
        mViewModel.deposit?.observe(
            this,
            object : Observer<Deposit?> {
                override fun onChanged(deposit: Deposit?) {
                    // Debug-only log of the deposit, its member, id and item count. The ternaries
                    // give placeholders when the deposit is null.
                    if (mModel.debugMode) Log.d(
                        StringDecoder.decodeStringSecure("16995"),
                        String.format(
                            StringDecoder.decodeStringSecure("16994"),
                            if (deposit == null) StringDecoder.decodeStringSecure("16993") else deposit.toString(),
                            if (deposit == null) "" else deposit.deposit!!.member,
                            if (deposit == null) 0L else deposit.deposit!!.depositId,
                            if (deposit == null) 0 else deposit.items!!.size
                        )
                    )

                    val account = mModel.selectedAccount.value as RDCDepositAccount?
                    if (deposit != null) {
                        // A deposit id of 0 marks the deposit as not yet initialized. swapDeposit
                        // treats such a deposit as needing a full rebind.
                        if (deposit.depositId == 0L)
                        // A deposit without an id is not initialized yet
                            deposit.isInitialized = false
                    }

                    // With an account selected but no deposit, a new deposit is inserted and the
                    // first item selected. Without an account, nothing is inserted and the list
                    // shows the empty state.
                    if (account != null && deposit == null) {
                        // No deposit for the selected account - insert a new deposit
                        mModel.insertDeposit()

                        // Select the first item of the new deposit
                        mViewModel.setSelectedItemIndex(0)
                    }
                    // Stored even when null, so the animation timer falls back to shaking the
                    // account picker. The menu is then rebuilt and the adapter receives the same
                    // value.
                    mDeposit = deposit
                    mContext.invalidateOptionsMenu()
                    mAdapter.swapDeposit(deposit)
                }
            }
        )

        mViewModel.depositItems?.observe(
            this,
            object : Observer<List<DepositItem>?> {
                // Works out what changed by comparing the incoming list with the mDepositItems
                // snapshot. The snapshot is replaced only at the end, so every check below sees
                // the previous list.
                override fun onChanged(depositItems: List<DepositItem>?) {
                    if (mModel.debugMode) Log.d(
                        StringDecoder.decodeStringSecure(
                            "17641"
                        ),
                        String.format(
                            StringDecoder.decodeStringSecure(
                                "17640"
                            ),
                            if (mDepositItems == null) 0 else mDepositItems!!.size,
                            if (depositItems == null) 0 else depositItems.size
                        )
                    )

                    // A null list is ignored and the previous snapshot is kept.
                    if (depositItems == null) return

                    // True when there is no previous list or either list is empty. For example, a
                    // previous list of 0 items and a new list of 2 counts as a first call, so the
                    // member check below is skipped.
                    val firstCall =
                        mDepositItems == null || mDepositItems!!.size <= 0 || depositItems.size <= 0
                    // A different member on the first item means a different member's deposit was
                    // loaded. The snapshot is replaced and nothing else runs, so the switch is not
                    // taken for new items.
                    if (!firstCall && mDepositItems!![0].member != depositItems[0].member) {
                        // Member has changed - reset list
                        mDepositItems = depositItems
                        return
                    }

                    // Only growth to two or more items counts as an added item. Going from 1 to 2
                    // items selects index 1 and starts the automatic front capture. Going from 0
                    // to 1 does not, because the size must exceed 1.
                    if (depositItems.size > 1 && mDepositItems != null && depositItems.size > mDepositItems!!.size) {
                        mViewModel.setSelectedItemIndexUI(depositItems.size - 1)

                        // New item added - start camera sequence for new item
                        takePhotos()
                    }

                    // In the single-item case, a back hash that differs from the previous one, on
                    // an error-free item with both images, means a back photo was just taken. The
                    // add-item tooltip is then offered if its preference is still on.
                    if (mDepositItems != null && depositItems.size == 1 && mDepositItems!!.size == 1) {
                        val item: DepositItem = depositItems[0]
                        val prevItem: DepositItem = mDepositItems!![0]

                        if (!item.hasErrors() && item.isFrontImagePresent && item.isBackImagePresent && item.backHash != prevItem.backHash) {
                            if (Tooltip.getTooltipPreference(
                                    mContext,
                                    "settings.deposit.showAddItemTooltip"
                                )
                            ) showAddItemTooltip()
                        }
                    }

                    // Once the back image exists, an error or warning on the selected item shows
                    // the error-info tooltip. The bounds check covers a selected index left over
                    // from a longer list.
                    if (mDepositItemPager != null) {
                        val selectedIndex: Int? = mViewModel.selectedItemIndex.value
                        if (selectedIndex!! < depositItems.size) {
                            val item: DepositItem = depositItems[selectedIndex]
                            if (item.isBackImagePresent && (item.hasErrors() || item.hasWarnings())) showErrorInfoTooltip()
                        }
                    }

                    // Stored last, after all comparisons with the old list are done.
                    mDepositItems = depositItems
                }
            }
        )

        mModel.heldForReviewDepositCount.observe(
            this,
            object : Observer<Int> {
                // A new held-for-review count only invalidates the menu, because
                // onCreateOptionsMenu reads the count again when it draws the history badge.
                override fun onChanged(count: Int) {
                    if (mModel.debugMode) Log.d(
                        StringDecoder.decodeStringSecure(
                            "17542"
                        ),
                        String.format(
                            StringDecoder.decodeStringSecure(
                                "17541"
                            ), count
                        )
                    )

                    mContext.invalidateOptionsMenu()
                }
            }
        )

        // Begin activityResultContract

        cameraActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), object : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                // The camera result itself is ignored. Orientation is unlocked 3 seconds after the
                // camera returns, posted on the root view; when that view is null, no unlock is
                // scheduled.
                if(mLayoutView != null) {
                    (mLayoutView as FrameLayout).postDelayed(Runnable {
                        VIPViewUtils.unlockOrientation(mContext)
                    }, 3000)
                }
            }
        })

        depositSubmitActivityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), object: ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult) {
                // Rebinds every row after the submit screen, since the deposit's state may have
                // changed there.
                mAdapter.notifyDataSetChanged()
            }
        })

        // End activity contract
    }

    /**
     * Rebuilt on each invalidateOptionsMenu call. History appears only for REGISTERED status, with
     * a badge showing the held-for-review count, which counts as 0 before the LiveData has a
     * value.
     */
    @SuppressLint("AlwaysShowAction")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // History, with the count of deposits held for review, once registered; the agreement always.
        if (mModel.registrationStatus == DepositModel.RDCRegistrationStatus.REGISTERED) {
            val history = menu.add(Menu.NONE, MENU_DEPOSIT_HISTORY, Menu.NONE, R.string.rdc_deposit_history)
            history.icon = BadgeDrawable(mContext, resources, BitmapFactory.decodeResource(resources, R.drawable.rdc_review),
                mModel.heldForReviewDepositCount.value ?: 0)
            history.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        // The registration entry is added whatever the status, with its icon tinted to the
        // schema's on-primary color.
        val terms = menu.add(Menu.NONE, MENU_REGISTRATION, Menu.NONE, R.string.rdc_deposit_registration)
        terms.icon = VIPViewUtils.getTintedDrawable(mContext, R.drawable.rdc_info, mSchema.getColorOnPrimary(mContext))
        terms.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, as fragments require. The cast assumes the layout's
        // root is a FrameLayout.
        mLayoutView = inflater.inflate(
            R.layout.rdc_fragment_deposit, container, false
        ) as FrameLayout

        // Register broadcast receivers
        val filterRegQuery = IntentFilter(
            "com.alvetec.deposit.RegQueryComplete"
        )
        // Registered in onCreateView and unregistered in onDestroyView, so the two must stay
        // paired. Not exported (where the platform has the flag), so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= 33) mContext.registerReceiver(
            mBroadcastReceiverDepositRegQuery,
            filterRegQuery,
            // The receiver is not exported
            Context.RECEIVER_NOT_EXPORTED
        ) else mContext.registerReceiver(mBroadcastReceiverDepositRegQuery, filterRegQuery)

        // Vertical list using the single shared adapter. Dividers are added only when the schema
        // enables them.
        mListDeposit = mLayoutView!!.findViewById(R.id.listDeposit)
        mListDeposit?.setLayoutManager(LinearLayoutManager(mContext))
        if (mSchema.showDividers) {
            mListDeposit?.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        }
        mListDeposit?.adapter = mAdapter

        // Makes the host call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true)
        return mLayoutView
    }

    override fun onDestroy() {
        // Dismisses a tooltip still on screen so it does not outlive the fragment.
        tooltip?.dismiss()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Unregister broadcast receivers
        mContext.unregisterReceiver(mBroadcastReceiverDepositRegQuery)
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ids come from the two constants added in onCreateOptionsMenu; any other item goes to the
        // default handling.
        when (item.itemId) {
            MENU_DEPOSIT_HISTORY -> {
                showDepositHistory()
                return true
            }

            MENU_REGISTRATION -> {
                showTerms()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        // Stops the shake animations while paused; onResume creates a new timer.
        mAnimationTimer?.cancel()
        mAnimationTimer = null
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Respond to the result from a previous request for the CAMERA permissions
        if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Request codes not listed here are ignored even when granted.
            when (requestCode) {
                REQUEST_CAMERA_SINGLE -> showCamera(
                    true,
                    autoMode
                )

                REQUEST_CAMERA_FRONT -> showCamera(false, false)
            }
        } else if(mLayoutView != null) {
            // Show Snackbar
            val snackbar = Snackbar.make(
                mLayoutView!!,
                mContext.getString(R.string.rdc_no_camera_permission),
                Snackbar.LENGTH_LONG
            )
            // The snackbar's OK action just dismisses it.
            snackbar.setAction(
                mContext.resources.getString(R.string.rdc_ok)
            ) { v -> snackbar.dismiss() }
            snackbar.show()
        }
    }

    override fun onResume() {
        // A TimerTask runs on the timer's own thread, so each tick is posted to the main thread
        // before touching views. The first tick fires at once and then every 10,000 ms.
        if (mSchema.showAnimations) {
            // Start animation timer
            mAnimationTimer = Timer()
            mAnimationTimer!!.scheduleAtFixedRate(
                object : TimerTask() {
                    // Run on main thread to allow for view manipulation
                    override fun run() {
                        AppExecutors.sharedInstance().mainThread().execute(Runnable {
                            // Picks at most one view per tick, in order: account picker when there
                            // is no deposit; take-photos button when neither image exists; back
                            // camera icon when only the front exists; amount field when both exist
                            // and the amount is 0.0; submit button when the deposit can be
                            // submitted. Each view is chosen only if its control is enabled.
                            var animView: View? = null
                            if (mDeposit == null) {
                                // Ask user to select a deposit account
                                if (mDepositAccount != null) animView = mDepositAccount!!.picker
                            } else {
                                // Animate the take photos button if there is not a front image yet
                                // Then animate the back camera icon if there is no back image yet
                                // Then animate the amount edit box if the amount is 0.00
                                // Then animate the submit button
                                val currentItem: DepositItem? = mViewModel.currentItem
                                val viewHolderCurrentItemUI =
                                    if (mDepositItemPager != null) mDepositItemPager!!.viewHolderCurrentItem else null
                                // Leaves only this tick's runnable; the timer keeps running and
                                // tries again 10 seconds later.
                                if (viewHolderCurrentItemUI == null || currentItem == null) return@Runnable
                                if (!currentItem.isFrontImagePresent && !currentItem.isBackImagePresent && viewHolderCurrentItemUI!!.getButtonTakePhotos().isEnabled()) animView =
                                    viewHolderCurrentItemUI!!.getButtonTakePhotos() else if (currentItem.isFrontImagePresent && !currentItem.isBackImagePresent && viewHolderCurrentItemUI!!.getImageBack().isEnabled()) animView =
                                    viewHolderCurrentItemUI!!.getCameraIconBack() else if (currentItem.isFrontImagePresent && currentItem.isBackImagePresent && currentItem.amount == 0.0 && viewHolderCurrentItemUI!!.getEditAmount().isEnabled()) animView =
                                    viewHolderCurrentItemUI!!.getEditAmount() else if (mDeposit!!.canSubmit() && mDepositActions != null) animView =
                                    mDepositActions!!.buttonSubmit
                            }

                            if (animView != null) {
                                // The keyframes swing between -5 and 5, halving the amplitude each
                                // pair and ending at 0, so the view comes back to rest after the
                                // 600 ms run.
                                val animShake = ObjectAnimator.ofFloat(
                                    animView,
                                    StringDecoder.decodeStringSecure(
                                        "17301"
                                    ),
                                    -5f, 5f, -2.5f, 2.5f, -1.25f, 1.25f, 0f
                                )
                                animShake.setDuration(600).start()
                            }
                        })
                    }
                }, 0, 10000
            ) // 10 second period
        }

        // The same guarded check as the broadcast receiver: an unregistered user sees the terms
        // once when the fragment resumes.
        synchronized(DepositFragment::class.java) {
            if (mModel.registrationStatus == DepositModel.RDCRegistrationStatus.UNREGISTERED) {
                if (!tcShown) {
                    tcShown = true
                    showTerms()
                }
            }
        }

        super.onResume()
    }

    /**
     * onCreateView has already run by now, so mLayoutView is set. A missing camera shows an
     * indefinite snackbar on every start.
     */
    override fun onStart() {
        super.onStart()

        // Check device for camera availability
        val cameraFound = mContext.packageManager.hasSystemFeature(
            PackageManager.FEATURE_CAMERA
        )
        if (!cameraFound) {
            Snackbar.make(
                mLayoutView!!,
                mContext.resources.getString(R.string.rdc_no_camera),
                Snackbar.LENGTH_INDEFINITE
            ).show()
        }
    }

    /**
     * Scroll to the top of the list of deposit items.
     */
    fun scrollToTop() {
        // A fragment that is not attached has no context, so the scroll is skipped.
        val context = getContext() ?: return
        try {
            // Smooth scroller that snaps the target row to the top of the list
            val scroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(context) {
                // SNAP_TO_START puts the target row at the top instead of only scrolling it just
                // into view.
                override fun getVerticalSnapPreference(): Int {
                    return SNAP_TO_START
                }
            }
            scroller.targetPosition = 0
            // The scroll is silently skipped when the list or its layout manager is not created
            // yet.
            mListDeposit?.getLayoutManager()?.startSmoothScroll(scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the camera activity.
     *
     * @param isFront Whether the front of the check is being represented or not
     */
    override fun showCamera(isFront: Boolean, autoMode: Boolean) {
        // The permission name is used for both the permission check and the request below.
        val camera = StringDecoder.decodeStringSecure("17489")
        if (mModel.debugMode) Log.d(
            StringDecoder.decodeStringSecure("17493"),
            String.format(
                StringDecoder.decodeStringSecure("17492"),
                if (isFront) StringDecoder.decodeStringSecure("17490") else "BACK",
                if (autoMode) StringDecoder.decodeStringSecure("17491") else "NO"
            )
        )

        // Check device for camera availability
        try {
            // Hardware is checked again here because showCamera can be reached from holders and
            // from the permission result, not only after onStart.
            val cameraFound = mContext.packageManager.hasSystemFeature(
                PackageManager.FEATURE_CAMERA
            )
            if (!cameraFound) {
                if(mLayoutView != null) {
                    Snackbar.make(
                        mLayoutView!!,
                        mContext.resources.getString(R.string.rdc_no_camera),
                        Snackbar.LENGTH_INDEFINITE
                    ).show()
                }

                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // When the feature check itself throws, the capture is abandoned rather than risking
            // an activity launch.
            return  // Don't attempt to continue if the hardware can't be detected.
        }

        try {
            val currentItem: DepositItem? = mViewModel.currentItem

            // A back capture needs a front image first. A null current item throws at the !! here,
            // and the catch below swallows it, so nothing is launched.
            if (!isFront && !currentItem!!.isFrontImagePresent) {
                // Require user to get a front image first
                if(mLayoutView == null) {
                    return
                }
                Snackbar.make(
                    mLayoutView!!,
                    mContext.resources.getString(R.string.rdc_front_image_required),
                    Snackbar.LENGTH_LONG
                ).show()
                return
            }

            // Check for camera permission
            val permissionCamera = ContextCompat.checkSelfPermission(mContext, camera)
            // Without the permission, the mode is saved and the request is made; the capture then
            // resumes in onRequestPermissionsResult. With the permission, the camera opens right
            // away.
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                // Camera permission has not been granted yet.
                Companion.autoMode = autoMode
                // Ensure the request code matches what is then checked in the onRequestPermissionsResult method.
                requestPermissions(
                    arrayOf<String>(camera),
                    if (isFront) REQUEST_CAMERA_SINGLE else REQUEST_CAMERA_FRONT
                )
            } else {
                // Wait until user is finished taking photos to allow the orientation to rotate
                VIPViewUtils.lockOrientation(mContext)

                Companion.autoMode = autoMode

                val nextScreen = Intent(mContext, CameraActivity::class.java)
                // The extras tell the camera activity which side to capture, whether to run in
                // auto mode, and which item index to work on. The index is passed as a
                // Serializable.
                nextScreen.putExtra("com.alvetec.deposit.isFront", isFront)
                nextScreen.putExtra("com.alvetec.deposit.autoMode", autoMode)
                nextScreen.putExtra(
                    "com.alvetec.deposit.selectedItemIndex",
                    mViewModel.selectedItemIndex.value as Serializable?
                )

                // Launched through the camera launcher so that the orientation unlock runs when it
                // returns.
                cameraActivityResultLauncher.launch(nextScreen)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showErrors() {
        // Opens the error screen for the selected item, passing its index as a Serializable extra.
        EventManager.sendUserEventNotification(EventManager.RDCUserEvents.viewItemErrors)
        val nextScreen = Intent(mContext, ErrorActivity::class.java)
        nextScreen.putExtra(
            StringDecoder.decodeStringSecure(
                "17497"
            ), mViewModel.selectedItemIndex.value as Serializable?
        )
        startActivity(nextScreen)
    }

    /**
     * Submit a deposit.
     */
    override fun submitDeposit() {
        // Does nothing without both a loaded deposit and a current account.
        val account = mModel.currentAccount.value as RDCDepositAccount?
        if (mDeposit == null || account == null) return

        // For example, with a limit of 5000 and a deposit of 5200, the limit dialog appears and
        // the submit stops, unless the model allows deposits over the limit. An amount exactly
        // equal to the limit passes.
        if (!mModel.allowDepositsExceedingLimit && mDeposit!!.depositAmount > mModel.depositLimit) {
            showDepositLimitDialog()
            return
        }

        // Check for a custom submit delegate
        val depositSubmitDelegate: RDCDepositSubmitDelegate? = mModel.depositSubmitDelegate
        // With a custom delegate, the delegate decides whether and how the submit continues;
        // without one, the default path below always asks for confirmation.
        if (depositSubmitDelegate != null) {
            var future: Future<Unit>? = null;
            // Custom submit delegate
            val depositSubmit = RDCDepositSubmit()
            val executor = AppExecutors.sharedInstance().diskIO()
            (executor as? ExecutorService)?.let {
                future = it.submit(Callable {
                    depositSubmit.member = account.member
                    depositSubmit.account = account.account
                    depositSubmit.amount = mDeposit!!.depositAmount

                    // Each item contributes its MICR fields, amount, front and back results, and
                    // both front images, black-and-white and color, loaded synchronously through
                    // getImageSync. No back images are copied into the submission.
                    mDeposit!!.items?.forEach { item ->
                        var itemSubmit = RDCDepositItem()
                        itemSubmit.micrAuxOnUs = item.micrAuxOnUs
                        itemSubmit.micrRouting = item.micrRouting
                        itemSubmit.micrField4 = item.micrField4
                        itemSubmit.micrAccount = item.micrAccount
                        itemSubmit.micrTrancode = item.micrTrancode
                        itemSubmit.amount = item.amount
                        itemSubmit.resultsFront = item.resultsFront
                        itemSubmit.resultsBack = item.resultsBack
                        itemSubmit.imageFrontBW = mModel.getImageSync(item, DepositItem.RDCImageType.FRONTBW)
                        itemSubmit.imageFrontColor = mModel.getImageSync(item, DepositItem.RDCImageType.FRONTCOLOR)
                        depositSubmit.items.add(itemSubmit)
                    }
                    // Return Unit for the lambda function
                    Unit
                })
            }

            // get() blocks the calling thread until the copy is finished, so the delegate never
            // sees a half-filled submission. An exception thrown inside the callable comes back
            // here wrapped in ExecutionException.
            future?.let {
                // Block until the work on the executor is done if we were able to initiate
                // a future
                it.get()
            }

            // HOLD passes the delegate's action id and description through; ACCEPT passes null for
            // both, so the deposit keeps its own. Both pass the memo and the confirm flag. Any
            // other continuation method ends the submit with nothing further done.
            depositSubmitDelegate.depositSubmit(requireActivity(), depositSubmit) { result ->
                when (result.continuationMethod) {
                    RDCDepositContinuationMethod.HOLD, RDCDepositContinuationMethod.ACCEPT -> {
                        continueSubmitDeposit(
                            account,
                            if (result.continuationMethod == RDCDepositContinuationMethod.ACCEPT) null else result.actionId,
                            if (result.continuationMethod == RDCDepositContinuationMethod.ACCEPT) null else result.actionDescription,
                            result.memo,
                            result.shouldConfirm
                        )
                    }

                    else -> {

                    }
                }
            };

            // Returns so the default confirm-and-submit path below does not also run.
            return;
        }
        // Default submit delegate
        continueSubmitDeposit(account, null, null, null, true)
    }

    /**
     * Take photos.
     */
    override fun takePhotos() {
        // Debug log only; the real work is a front capture in auto mode.
        if (mModel.debugMode) Log.d(
            StringDecoder.decodeStringSecure(
                "17499"
            ),
            "DepositFragment: takePhotos"
        )

        // The items observer calls this after an item is added, so each new item starts with its
        // front photo.
        showCamera(true, true)
    }

    // Inner class

    inner class DepositListAdapter(context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Items are arranged in the following order:
        // 0. Deposit account header
        // 1. Deposit account
        // 2. Deposit item pager header
        // 3. Deposit item pager
        // 4. Image scrubber header
        // 5. Horizontal scrubber container
        // 6. Deposit action buttons
        // 7. Recycler view footer

        private var mRows = 0

        // Deposit account header
        private var ROW_DEPOSIT_ACCOUNT_HEADER = 0

        // Deposit account row
        private val ROW_DEPOSIT_ACCOUNT = ROW_DEPOSIT_ACCOUNT_HEADER + 1

        // Deposit item pager header
        private val ROW_DEPOSIT_ITEM_HEADER = ROW_DEPOSIT_ACCOUNT + 1

        // Deposit item pager
        private val ROW_DEPOSIT_ITEM = ROW_DEPOSIT_ITEM_HEADER + 1

        // Image scrubber header
        private var ROW_DEPOSIT_SCRUBBER_HEADER = ROW_DEPOSIT_ITEM + 1

        // Horizontal scrubber row
        private var ROW_DEPOSIT_SCRUBBER = ROW_DEPOSIT_SCRUBBER_HEADER + 1

        // Action buttons row
        private var ROW_DEPOSIT_ACTIONS = ROW_DEPOSIT_SCRUBBER + 1

        // View type constants
        private var VIEW_TYPE_DEPOSIT_ACCOUNT_HEADER = 0
        /**
         * View types count 0 to 7 in the same order as the default rows; the footer is type 7.
         */
        private val VIEW_TYPE_DEPOSIT_ACCOUNT = VIEW_TYPE_DEPOSIT_ACCOUNT_HEADER + 1
        private val VIEW_TYPE_DEPOSIT_ITEM_HEADER = VIEW_TYPE_DEPOSIT_ACCOUNT + 1
        private val VIEW_TYPE_DEPOSIT_ITEM = VIEW_TYPE_DEPOSIT_ITEM_HEADER + 1
        private val VIEW_TYPE_DEPOSIT_SCRUBBER_HEADER = VIEW_TYPE_DEPOSIT_ITEM + 1
        private val VIEW_TYPE_DEPOSIT_SCRUBBER = VIEW_TYPE_DEPOSIT_SCRUBBER_HEADER + 1
        private val VIEW_TYPE_DEPOSIT_ACTIONS = VIEW_TYPE_DEPOSIT_SCRUBBER + 1
        private val VIEW_TYPE_FOOTER = VIEW_TYPE_DEPOSIT_ACTIONS + 1


        /**
         * The adapter's own copy of the deposit, separate from the fragment's mDeposit. It is set
         * only in swapDeposit and handed to the actions holder when binding.
         */
        private var mDeposit: Deposit? = null

        /**
         * Recomputes the row positions each time it is called. In single-item mode the scrubber
         * rows are set to -1 so they match no position, actions sit at 4 and the total is 6.
         * Otherwise actions sit at 6 and the total is 8. The footer is always the last row.
         */
        override fun getItemCount(): Int {
            if (mModel.singleItemMode) {
                ROW_DEPOSIT_SCRUBBER_HEADER = -1
                ROW_DEPOSIT_SCRUBBER = -1
                ROW_DEPOSIT_ACTIONS = 4
            } else {
                ROW_DEPOSIT_SCRUBBER_HEADER = 4
                ROW_DEPOSIT_SCRUBBER = 5
                ROW_DEPOSIT_ACTIONS = 6
            }
            mRows = ROW_DEPOSIT_ACTIONS + 2
            return mRows
        }

        override fun getItemViewType(position: Int): Int {
            // The footer is checked first because its position depends on mRows, which
            // getItemCount sets.
            if (position == mRows - 1) return VIEW_TYPE_FOOTER
            if (position == ROW_DEPOSIT_ACCOUNT_HEADER) return VIEW_TYPE_DEPOSIT_ACCOUNT_HEADER
            if (position == ROW_DEPOSIT_ACCOUNT) return VIEW_TYPE_DEPOSIT_ACCOUNT
            if (position == ROW_DEPOSIT_ITEM_HEADER) return VIEW_TYPE_DEPOSIT_ITEM_HEADER
            if (position == ROW_DEPOSIT_ITEM) return VIEW_TYPE_DEPOSIT_ITEM
            if (position == ROW_DEPOSIT_SCRUBBER_HEADER) return VIEW_TYPE_DEPOSIT_SCRUBBER_HEADER
            if (position == ROW_DEPOSIT_SCRUBBER) return VIEW_TYPE_DEPOSIT_SCRUBBER
            if (position == ROW_DEPOSIT_ACTIONS) return VIEW_TYPE_DEPOSIT_ACTIONS
            // A position that matches no row throws, which keeps getItemCount and the row
            // positions in step.
            throw IllegalArgumentException(
                StringDecoder.decodeStringSecure(
                    "16819"
                ) + position
            )
        }

        /**
         * Used by the fragment to scroll to the actions row; it returns the value from the last
         * getItemCount call.
         */
        fun getROW_DEPOSIT_ACTIONS(): Int {
            return ROW_DEPOSIT_ACTIONS
        }

        /**
         * ViewHolder binding event.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Only the account, pager and actions holders are refreshed when bound. Headers,
            // scrubber and footer get their content once, in onCreateViewHolder.
            if (holder is ViewHolderDepositAccount) holder.updateUIFromModel()

            if (holder is ViewHolderDepositItemPager) holder.updateUI()

            if (holder is ViewHolderDepositActions) holder.updateUIFromModel(
                mDeposit
            )
        }

        /**
         * Return the view holder for the specified view type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view: View
            val viewHolder: RecyclerView.ViewHolder

            // Each branch inflates without attaching, as RecyclerView requires, and returns a
            // holder for exactly one view type. An unknown type throws.
            if (viewType == VIEW_TYPE_DEPOSIT_ACCOUNT_HEADER) {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rdc_list_header, parent, false)
                viewHolder = VIPViewHolder.ViewHolderSectionHeader(view)
                (viewHolder as VIPViewHolder.ViewHolderSectionHeader).textLabel.setText(getResources().getString(R.string.rdc_accounts_section))
            } else if (viewType == VIEW_TYPE_DEPOSIT_ACCOUNT) {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rdc_list_deposit_account, parent, false)
                // Recorded on the fragment so the tooltips and the animation timer can reach the
                // latest account holder.
                mDepositAccount =
                    ViewHolderDepositAccount(mContext, this@DepositFragment, mViewModel, view)
                viewHolder = mDepositAccount!!
            } else if (viewType == VIEW_TYPE_DEPOSIT_ITEM_HEADER) {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rdc_list_header_item, parent, false)
                // The header label follows the selected-item header LiveData. The observer is tied
                // to the fragment's lifecycle, so it stays until the fragment is destroyed.
                viewHolder = VIPViewHolder.ViewHolderSectionHeaderItem(view)

                // Update the header label
                mViewModel.getSelectedItemHeader(mContext)
                    .observe(this@DepositFragment) { header ->
                        (viewHolder as VIPViewHolder.ViewHolderSectionHeaderItem).textLabel.setText(header)
                    }

                // Delete button deletes the selected item.
                (viewHolder as VIPViewHolder.ViewHolderSectionHeaderItem).buttonDeleteItem.setOnClickListener {
                    // The delete button removes whichever item is current when it is tapped; when
                    // there is no current item, only the event is sent.
                    EventManager.sendUserEventNotification(EventManager.RDCUserEvents.deleteItem)
                    val deleteItem: DepositItem? = mViewModel.currentItem
                    if (deleteItem != null) mViewModel.deleteDepositItem(deleteItem)
                }
            } else if (viewType == VIEW_TYPE_DEPOSIT_ITEM) {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rdc_list_deposit_item_pager, parent, false)
                // The fragment keeps this pager so it can reach the current item's views for
                // tooltips and animations.
                mDepositItemPager =
                    ViewHolderDepositItemPager(mContext, this@DepositFragment, mViewModel, view)
                viewHolder = mDepositItemPager!!
            } else if (viewType == VIEW_TYPE_DEPOSIT_SCRUBBER_HEADER) {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rdc_list_header, parent, false)
                // The header starts with a fixed label, which the deposit totals LiveData replaces
                // whenever it emits.
                viewHolder = VIPViewHolder.ViewHolderSectionHeader(view)
                (viewHolder as VIPViewHolder.ViewHolderSectionHeader).textLabel.setText(
                    StringDecoder.decodeStringSecure(
                        "16822"
                    )
                )

                // Show the deposit totals in the header label
                mViewModel.getDepositTotals(mContext)
                    .observe(this@DepositFragment) { totals ->
                        (viewHolder as VIPViewHolder.ViewHolderSectionHeader).textLabel.setText(totals)
                    }
            } else if (viewType == VIEW_TYPE_DEPOSIT_SCRUBBER) {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rdc_list_horizontal_scrubber, parent, false)
                // The scrubber holder is not kept by the fragment and is not refreshed in
                // onBindViewHolder.
                viewHolder = ViewHolderImageScrubber(mContext, this@DepositFragment, mViewModel, view)
            } else if (viewType == VIEW_TYPE_DEPOSIT_ACTIONS) {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.rdc_list_deposit_actions, parent, false)
                // Kept by the fragment for the add-item tooltip anchor and the submit-button
                // animation.
                mDepositActions =
                    ViewHolderDepositActions(this@DepositFragment, mViewModel, view)
                viewHolder = mDepositActions!!
            } else if (viewType == VIEW_TYPE_FOOTER) {
                view =
                    LayoutInflater.from(parent.context).inflate(R.layout.rdc_list_footer, parent, false)
                viewHolder = VIPViewHolder.ViewHolderFooterLogos(view)
            } else {
                // Reached only for a view type that getItemViewType never returns.
                throw IllegalArgumentException("unexpected viewType: $viewType")
            }

            return viewHolder
        }

        /**
         * The next getItemCount call overwrites any value set here, because it recomputes the
         * actions row from singleItemMode.
         */
        fun setROW_DEPOSIT_ACTIONS(ROW_DEPOSIT_ACTIONS: Int) {
            this.ROW_DEPOSIT_ACTIONS = ROW_DEPOSIT_ACTIONS
        }

        fun swapDeposit(deposit: Deposit?) {
            if (mModel.debugMode) Log.d(
                StringDecoder.decodeStringSecure(
                    "16826"
                ),
                String.format(
                    StringDecoder.decodeStringSecure(
                        "16825"
                    ),
                    if (deposit == null) "null" else StringDecoder.decodeStringSecure(
                        "16824"
                    ),
                    if (deposit == null) "null" else if (deposit.deposit == null) "deposit null" else deposit.deposit!!.member
                )
            )

            // A missing deposit or inner deposit counts as id 0 on both sides, so switching
            // between two uninitialized deposits is not seen as an id change.
            val oldDepositId: Long = if (mDeposit == null) 0 else mDeposit!!.deposit?.depositId ?: 0
            val newDepositId: Long = if (deposit == null) 0 else deposit.deposit?.depositId ?: 0

            mDeposit = deposit
            // The whole list is rebound when the deposit is null, not initialized, or has a new
            // id. For example, an update to deposit 42 that is still deposit 42 and initialized
            // triggers no notify, and the holders keep their own LiveData bindings.
            if (deposit == null || !deposit.isInitialized || (oldDepositId != newDepositId)) notifyDataSetChanged()

            // When the deposit can be submitted, the list scrolls so the actions row with the
            // submit button comes into view.
            if (mDeposit != null && mDeposit!!.canSubmit()) {
                // Scroll to the action buttons row if the last completely visible position does not pass it
                val layoutManager = mListDeposit?.getLayoutManager()
                val linearLayoutManager: LinearLayoutManager? =
                    layoutManager as? LinearLayoutManager
                if (linearLayoutManager != null) {
                    val lastVisibleItem: Int =
                        linearLayoutManager!!.findLastCompletelyVisibleItemPosition()
                    // Uses <=, so it scrolls even when the actions row is already the last fully
                    // visible row. For example, with actions at 6 and the last fully visible row
                    // at 4, it scrolls to 6.
                    if (lastVisibleItem <= mAdapter.getROW_DEPOSIT_ACTIONS()) mListDeposit!!.smoothScrollToPosition(
                        mAdapter.getROW_DEPOSIT_ACTIONS()
                    )
                }
            }
        }
    }
}
