/*
 * Shows the image-quality results for one deposit item as a scrolling list. It observes the
 * deposit held by DepositViewModel, picks the item whose index came in the launching intent, and
 * hands that item to ErrorAdapter. The adapter flattens the item's front and back result codes
 * into a list of view-type integers, built once in its init block. Every later lookup, such as a
 * row's side and which result code it shows, comes from the row's position in that list and from
 * numFrontRows. The toolbar's up button closes the screen.
 */
package com.alvetec.rdcframework.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.model.Deposit
import com.alvetec.rdcframework.model.DepositItem
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.model.ResultsConverters
import com.alvetec.rdcframework.viewmodel.DepositViewModel
import com.alvetec.rdcframework.views.UISchema
import com.alvetec.rdcframework.views.VIPViewHolder.ErrorImgViewHolder
import com.alvetec.rdcframework.views.VIPViewHolder.ErrorInfoViewHolder
import com.alvetec.rdcframework.views.VIPViewHolder.ViewHolderFooterLogos
import com.alvetec.rdcframework.views.VIPViewHolder.ViewHolderLabel
import com.alvetec.rdcframework.views.VIPViewHolder.ViewHolderSectionHeader
import com.alvetec.rdcframework.views.VIPViewUtils
import app.bootstrap.ActivityLifecycleHooks
import app.strings.StringDecoder

/**
 * An activity to display to user errors for deposit
 */
class ErrorActivity : AppCompatActivity() {
    private lateinit var rView: RecyclerView
    /**
     * Shared schema set in onCreate before any adapter exists; the adapter reads its colours while
     * binding rows.
     */
    private lateinit var mSchema: UISchema

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityLifecycleHooks.onActivityCreate(this, savedInstanceState)
        super.onCreate(savedInstanceState)

        mSchema = UISchema.sharedInstance()
        // Only a positive resource id is applied, and setTheme runs before setContentView so the
        // inflated layout uses that theme.
        if (mSchema.themeResourceId > 0) {
            setTheme(mSchema.themeResourceId)
        }
        setContentView(R.layout.rdc_activity_deposit_errors)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        VIPViewUtils.setToolbarSchema(this, toolbar)
        title = resources.getString(R.string.rdc_image_errors_warnings)
        rView = findViewById(R.id.error_recycler_view)
        rView.layoutManager = LinearLayoutManager(this)
        // The view model is scoped to this activity; if its deposit is null, no observer is added
        // and the list stays empty.
        val model = ViewModelProvider(this)[DepositViewModel::class.java]
        // Each emission of a non-null deposit replaces the adapter, so the row list is rebuilt
        // from scratch each time.
        model.deposit?.observe(this, object : Observer<Deposit?> {
            override fun onChanged(deposit: Deposit?) {
                if (deposit == null) {
                    return
                }
                // The index defaults to 0 when the intent has no extras; if the deposit's items
                // list is null, no new adapter is set and any previous one stays.
                val selectedItemIndex = intent.extras?.getInt("com.alvetec.deposit.selectedItemIndex") ?: 0
                val depositItem = deposit.items?.get(selectedItemIndex)
                if (depositItem != null) {
                    rView.adapter = ErrorAdapter(depositItem)
                }
            }
        })
    }

    /**
     * Only the up arrow is handled; every other item returns false without calling super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return false
    }

    override fun onPause() {
        // The lifecycle hook is called before super, here and in onResume and onCreate.
        ActivityLifecycleHooks.onActivityPause(this)
        super.onPause()
    }

    override fun onResume() {
        ActivityLifecycleHooks.onActivityResume(this)
        super.onResume()
    }

    /**
     * Builds its row plan once at construction, so later changes to depositItem are not shown
     * until a new adapter is made.
     */
    inner class ErrorAdapter(private val depositItem: DepositItem) :
        RecyclerView.Adapter<ViewHolder>() {
        private var VIEW_TYPE_HEADER = 0
        private val VIEW_TYPE_WATERMARK = 1
        private val VIEW_TYPE_INFO = 2
        private val VIEW_TYPE_IMG = 3
        private val VIEW_TYPE_ERROR_FOOTER = 4
        private val VIEW_TYPE_WARNING_FOOTER = 5
        /**
         * One entry per row, holding that row's view type; getItemViewType returns it directly, so
         * indices here are adapter positions.
         */
        private val mData = ArrayList<Int>()
        /**
         * Count of front-section rows, header and footer included; isFront compares positions
         * against it, and it stays 0 when there are no front results.
         */
        private var numFrontRows = 0

        /**
         * Front rows are a header, an image, one info row per code, then an error footer if the
         * front has errors or a warning footer if not. Back rows are a header, an image only when
         * the back has errors, info rows, and an error footer only with back errors. One watermark
         * row ends the list. Example: two front codes plus one back code with errors give [H, IMG,
         * I, I, F, H, IMG, I, F, W], numFrontRows 5 and 10 rows.
         */
        init {
            if (!depositItem.resultsFront.isEmpty()) {
                mData.add(VIEW_TYPE_HEADER) //FRONT
                mData.add(VIEW_TYPE_IMG)

                numFrontRows = 2

                for (resultCode in depositItem.resultsFront) {
                    mData.add(VIEW_TYPE_INFO)
                    numFrontRows++
                }

                mData.add(
                        if (depositItem.hasFrontErrors()) {
                            VIEW_TYPE_ERROR_FOOTER
                        } else {
                            VIEW_TYPE_WARNING_FOOTER
                        }
                )
                numFrontRows++
            }
            if (!depositItem.resultsBack.isEmpty()) {
                mData.add(VIEW_TYPE_HEADER) //BACK
                if (depositItem.hasBackErrors()) {
                    mData.add(VIEW_TYPE_IMG)
                }

                for (resultCode in depositItem.resultsBack) {
                    mData.add(VIEW_TYPE_INFO)
                }

                if (depositItem.hasBackErrors()) {
                    mData.add(VIEW_TYPE_ERROR_FOOTER)
                }
            }

            mData.add(VIEW_TYPE_WATERMARK)
        }

        /**
         * Asks the shared DepositModel for the front or back black-and-white image of this item
         * and puts whatever the callback delivers, possibly null, into myImage. The content
         * description is set right away, not in the callback.
         */
        private fun generateBWCheckImage(usesFront: Boolean, myImage: ImageView) {
            val model = DepositModel.sharedInstance()
            val callback = object : DepositItem.ImageBitmapCallback {
                override fun callback(bitmap: Bitmap?) {
                    myImage.setImageBitmap(bitmap)
                }
            }

            model.getBitmap(
                    depositItem,
                    if (usesFront) {
                        DepositItem.RDCImageType.FRONTBW
                    } else {
                        DepositItem.RDCImageType.BACKBW
                    },
                    0,
                    callback
            )

            myImage.contentDescription =
                    getString(
                            if (usesFront) {
                                R.string.rdc_bw_front_check_img_description
                            } else {
                                R.string.rdc_bw_back_check_img_description
                            }
                    )
        }

        /**
         * Every position before the back header counts as front; the back header itself sits at
         * numFrontRows.
         */
        private fun isFront(imageIndex: Int): Boolean {
            return imageIndex < numFrontRows
        }

        /**
         * Front footer text depends on whether the front has errors. Back footers are only added
         * when the back has errors, so they always ask to retake the back photo.
         */
        private fun setFooterContent(
            usesFront: Boolean,
            holder: ViewHolderLabel
        ) {
            if (usesFront) {
                holder.textLabel.text = getString(
                        if (depositItem.hasFrontErrors()) {
                            R.string.rdc_retake_front_photo
                        } else {
                            R.string.rdc_review_img_and_retake
                        }
                )
            } else {
                holder.textLabel.setText(R.string.rdc_retake_back_photo)
            }

            holder.textLabel.setTextColor(mSchema.colorTextPrimary)
            // Both footer types get the schema warning colour at alpha 12 out of 255, giving a
            // faint wash behind the text.
            holder.itemView.setBackgroundColor(
                    ColorUtils.setAlphaComponent(mSchema.colorWarning, 12)
            )
        }

        //get the error code, then get the text!
        private fun setInfoContent(usesFront: Boolean, holder: ErrorInfoViewHolder, imageIndex: Int) {
            // Turns an adapter position into an index in that side's result list by subtracting
            // the rows above its first info row. On the front, those are the header and image (2).
            // On the back, they are all front rows, the back header, and the back image when
            // present. With the example in init, position 3 gives front index 1 and position 7
            // gives back index 7 - (1 + 5 + 1) = 0.
            val infoIndex =
                    (
                            imageIndex -
                                    (
                                            if (usesFront) {
                                                2
                                            } else {
                                                1 + numFrontRows +
                                                        if (depositItem.hasBackErrors()) {
                                                            1
                                                        } else {
                                                            0
                                                        }
                                                    }
                                            )
                            )
            // The info rows follow the order of the side's result list, so the computed index
            // picks the matching code.
            val resultCode =
                    (if (usesFront) depositItem.resultsFront else depositItem.resultsBack)[infoIndex]

            holder.title.text = ResultsConverters.getErrorTitle(applicationContext, usesFront, resultCode)
            // The body text from ResultsConverters is parsed as HTML before display.
            holder.description.text =
                    Html.fromHtml(
                            ResultsConverters.getErrorStringBody(
                                    applicationContext,
                                    depositItem,
                                    usesFront,
                                    resultCode
                            )
                    )
            // Warning codes get the caution icon in the schema warning colour; every other code
            // gets the stop icon in the error colour.
            val drawable =
                    ContextCompat.getDrawable(
                            applicationContext,
                            if (ResultsConverters.isWarning(resultCode)) {
                                R.drawable.rdc_caution
                            } else {
                                R.drawable.rdc_stop
                            }
                    )
            val drawableTint =
                    if (ResultsConverters.isWarning(resultCode)) {
                        mSchema.getColorWarning(applicationContext)
                    } else {
                        mSchema.getColorError(applicationContext)
                    }
            holder.icon.setImageDrawable(drawable)
            // The tint is applied to the drawable read back from the view after setImageDrawable,
            // so the icon carries the colour chosen above.
            DrawableCompat.setTint(
                    DrawableCompat.wrap(holder.icon.drawable),
                    drawableTint
            )
            // The spoken description follows the same warning-or-error split as the icon.
            holder.icon.contentDescription =
                    getString(
                            if (ResultsConverters.isWarning(resultCode)) {
                                R.string.rdc_warning
                            } else {
                                R.string.rdc_error
                            }
                    )
        }

        override fun getItemCount(): Int {
            return mData.size
        }

        /**
         * Returns the stored mData entry, so onCreateViewHolder only receives values that init
         * added.
         */
        override fun getItemViewType(position: Int): Int {
            return mData[position]
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            // Dispatch is by holder class, and the side of each row comes from isFront(position).
            // Both footer types share ViewHolderLabel, and setFooterContent picks their text.
            when (holder) {
                is ViewHolderSectionHeader -> {
                    // The front header is at position 0, below numFrontRows; the back header at
                    // numFrontRows takes the other label.
                    holder.textLabel.text = if (isFront(position)) {
                        "FRONT"
                    } else {
                        StringDecoder.decodeStringSecure("16441")
                    }
                }
                is ErrorImgViewHolder -> {
                    generateBWCheckImage(isFront(position), holder.myImage)
                }
                is ErrorInfoViewHolder -> {
                    setInfoContent(isFront(position), holder, position)
                }
                is ViewHolderLabel -> {
                    setFooterContent(isFront(position), holder)
                }
            }
        }

        /**
         * Error and warning footers inflate the same text-row layout; a view type other than the
         * six constants throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            when (viewType) {
                VIEW_TYPE_WATERMARK -> {
                    val view = LayoutInflater.from(parent.context)
                            .inflate(R.layout.rdc_list_footer, parent, false)
                    ViewHolderFooterLogos(view)
                }
                VIEW_TYPE_HEADER -> {
                    val view = LayoutInflater.from(parent.context)
                            .inflate(R.layout.rdc_list_header, parent, false)
                    ViewHolderSectionHeader(view)
                }
                VIEW_TYPE_IMG -> {
                    val view = LayoutInflater.from(parent.context)
                            .inflate(R.layout.rdc_error_img, parent, false)
                    ErrorImgViewHolder(view)
                }
                VIEW_TYPE_INFO -> {
                    val view = LayoutInflater.from(parent.context)
                            .inflate(R.layout.rdc_error_info, parent, false)
                    ErrorInfoViewHolder(view)
                }
                VIEW_TYPE_ERROR_FOOTER, VIEW_TYPE_WARNING_FOOTER -> {
                    val view = LayoutInflater.from(parent.context)
                            .inflate(R.layout.rdc_list_row_text, parent, false)
                    ViewHolderLabel(view)
                }
                else -> throw IllegalArgumentException("unexpected viewType $viewType")
            }
    }
}
