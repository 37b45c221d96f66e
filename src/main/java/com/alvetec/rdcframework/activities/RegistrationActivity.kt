/*
 * Presents the deposit registration agreement, or a message for the current registration state,
 * inside a WebView and lets an unregistered user accept or decline it. onCreate themes the screen
 * from the shared UISchema, builds the accept/decline bar only for UNREGISTERED, configures the
 * WebView, and finally branches on the shared DepositModel's registrationStatus to one of the
 * onRegistration methods, all of which end in onShowContent. onShowContent wraps the model's
 * htmlContent, or a fallback body, in a full HTML page and loads it. NetworkQueue callbacks post
 * their UI work to the main thread through AppExecutors and then reread registrationStatus from
 * the model to decide what to show.
 */
package com.alvetec.rdcframework.activities

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.button.MaterialButton
import com.alvetec.rdcframework.AppExecutors
import com.alvetec.rdcframework.R
import com.alvetec.rdcframework.dialogs.WorkingDialog
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.model.DepositModel.RDCRegistrationStatus
import com.alvetec.rdcframework.network.NetworkQueue
import com.alvetec.rdcframework.utility.EventManager
import com.alvetec.rdcframework.views.UISchema
import com.alvetec.rdcframework.views.VIPViewUtils

import app.bootstrap.ActivityLifecycleHooks
import app.strings.StringDecoder

class RegistrationActivity : AppCompatActivity() {
    companion object {
        /**
         * Item id of the close action added in onCreateOptionsMenu and matched in
         * onOptionsItemSelected.
         */
        const val ID_CLOSE_DIALOG = 1103
    }
    
    /**
     * All lateinit fields are assigned in onCreate; mContext is this activity itself, and every
     * other method relies on these being set first.
     */
    private lateinit var mContext: RegistrationActivity
    private lateinit var mModel: DepositModel
    private lateinit var mSchema: UISchema
    private lateinit var mProgress: ProgressBar
    private lateinit var mWebView: WebView
    private lateinit var bottomBar: LinearLayout

    /**
     * Recomputed on every read. From Android 10 (Q) it is a single decoded string; below that, a
     * style chosen by the day/night mode is substituted into a decoded template through its %s. It
     * reads mContext, so it is only usable after onCreate.
     */
    private val webViewCSS: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StringDecoder.decode("16934")
        } else {
            // Day mode takes the decoded style; any other mode value falls back to a black
            // background with white text.
            val darkStyle = if (VIPViewUtils.getDayNightMode(mContext) == Configuration.UI_MODE_NIGHT_NO) {
                StringDecoder.decode("16935")
            } else {
                "background-color: black; color: white;"
            }
            String.format(
                StringDecoder.decode("16936"),
                darkStyle
            )
        }

    /**
     * Logs the accept event, shows the working dialog and sends the acceptance; the dialog stays
     * up until one of the callbacks below posts to the main thread.
     */
    private fun onAccept() {
        EventManager.sendUserEventNotification(EventManager.RDCUserEvents.viewTermsAccept)
        WorkingDialog.showDialog(mContext, resources.getString(R.string.rdc_pleasewait))
        NetworkQueue.sharedInstance().sendRegistrationAccept(object : NetworkQueue.NetworkQueueCallback {
            // Shared by success and by an error that left the status changed. REGISTERED closes
            // the screen; PENDING rebuilds the menu and shows the pending message; any other
            // status only hides the bar. The bar is hidden in every case, so the user cannot send
            // the acceptance twice.
            val updateUI = Runnable {
                WorkingDialog.dismiss()
                when (mModel.registrationStatus) {
                    RDCRegistrationStatus.REGISTERED -> finish()
                    RDCRegistrationStatus.PENDING -> {
                        mContext.invalidateOptionsMenu()
                        onRegistrationPending()
                    }
                    else -> {
                    }
                }
                bottomBar.visibility = View.GONE
            }

            // Success and error both dismiss the working dialog on the main thread, whatever the
            // network result.
            override fun onSuccess() {
                AppExecutors.sharedInstance().mainThread().execute(updateUI)
            }

            override fun onError(error: Exception) {
                // An error leaves the screen unchanged only while the model still reports
                // UNREGISTERED; any other status is handled like success.
                if (mModel.registrationStatus != RDCRegistrationStatus.UNREGISTERED) {
                    AppExecutors.sharedInstance().mainThread().execute(updateUI)
                    return
                }
                // Still unregistered: keep the accept bar so the user can try again.
                AppExecutors.sharedInstance().mainThread().execute {
                    WorkingDialog.dismiss()
                    Toast.makeText(mContext, "Error Accepting Registration: ${error.localizedMessage}", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * The disabled, pending and unknown cases differ only in the page title passed to
     * onShowContent; each also hides the accept bar.
     */
    private fun onRegistrationDisabled() {
        onShowContent(resources.getString(R.string.rdc_deposit_reg_disabled))
        bottomBar.visibility = View.GONE
    }

    private fun onRegistrationPending() {
        onShowContent(resources.getString(R.string.rdc_deposit_reg_pending))
        bottomBar.visibility = View.GONE
    }

    private fun onRegistrationUnknown() {
        onShowContent(resources.getString(R.string.rdc_deposit_reg_unknown))
        bottomBar.visibility = View.GONE
    }

    /**
     * Reuses htmlContent already held by the model and skips the network; otherwise it fetches the
     * agreement first.
     */
    private fun onRegistrationView() {
        if (mModel.htmlContent != null) {
            onShowContent(resources.getString(R.string.rdc_deposit_registration))
            return
        }

        WorkingDialog.showDialog(mContext, resources.getString(R.string.rdc_pleasewait))
        NetworkQueue.sharedInstance().sendRegistrationGetEUA(object : NetworkQueue.NetworkQueueCallback {
            // Runs for both success and error, so on failure the page is still shown, with
            // onShowContent's fallback body if htmlContent is still null.
            val updateUI = Runnable {
                // Any exception from dismissing the dialog is swallowed so the content still
                // loads.
                try {
                    WorkingDialog.dismiss()
                } catch (e: Exception) {
                }

                onShowContent(resources.getString(R.string.rdc_deposit_registration))
            }

            override fun onSuccess() {
                AppExecutors.sharedInstance().mainThread().execute(updateUI)
            }

            override fun onError(e: Exception) {
                AppExecutors.sharedInstance().mainThread().execute(updateUI)
            }
        })
    }

    /**
     * Fills the template in order: doctype, a decoded line, the title, a viewport tag allowing
     * zoom from 1x up to 2x, the CSS, and the body. With a title of "Registration" the head starts
     * "<head><title>Registration</title>", and that title later becomes the activity title in
     * onProgressChanged.
     */
    private fun onShowContent(title: String) {
        val content = String.format(
            "%s\n%s\n<head><title>%s</title>%s\n%s</head>\n<body>%s</body></html>\n",
            "<!DOCTYPE html>",
            StringDecoder.decode("16944"),
            title,
            "<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=2.0\" />",
            webViewCSS,
            if (mModel.htmlContent != null) {
                mModel.htmlContent
            } else {
                if (mModel.registrationStatus == RDCRegistrationStatus.UNKNOWN) {
                    String.format(
                        "<p>%s</p>",
                        mContext.resources.getString(R.string.rdc_accounts_none)
                    )
                } else {
                    StringDecoder.decode("16947")
                }
            }
        )

        // A null base URL and null history URL load the page from the string alone; the encoding
        // name is decoded.
        mWebView.loadDataWithBaseURL(null, content, "text/html", StringDecoder.decode("16949"), null)
    }

    /**
     * The suppression covers enabling JavaScript in the WebView settings below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The hook runs before super.onCreate, just as onResume and onPause call their hooks
        // before super.
        ActivityLifecycleHooks.onCreateHook(this, savedInstanceState)
        super.onCreate(savedInstanceState)

        mContext = this
        DepositModel.setApplicationContext(this)
        mModel = DepositModel.sharedInstance()
        mSchema = UISchema.sharedInstance()
        // A non-positive id means no theme override; setTheme must come before setContentView so
        // the layout inflates with it.
        if (mSchema.themeResourceId > 0) {
            setTheme(mSchema.themeResourceId)
        }

        setContentView(R.layout.rdc_activity_registration)
        bottomBar = findViewById(R.id.bottomBar)
        // The accept/decline bar is only styled and wired for UNREGISTERED users; every other
        // status hides it at once.
        if (mModel.registrationStatus == RDCRegistrationStatus.UNREGISTERED) {
            val btnAccept = findViewById<MaterialButton>(R.id.rdc_accept_agreement)
            val btnDecline = findViewById<MaterialButton>(R.id.rdc_decline_agreement)
            bottomBar.setBackgroundColor(mSchema.getColorPrimary(this))
            btnAccept.setTextColor(mSchema.getColorOnPrimary(this))
            btnDecline.setTextColor(mSchema.getColorOnPrimary(this))
            mSchema.setMaterialButtonStyle(this, btnAccept, false)
            mSchema.setMaterialButtonStyle(this, btnDecline, false)
            val buttonFont = mSchema.fontButton
            if (buttonFont != null) {
                btnAccept.typeface = buttonFont
                btnDecline.typeface = buttonFont
            }

            btnAccept.setOnClickListener { onAccept() }
            // Declining only logs the event and closes the screen; nothing is sent to the network.
            btnDecline.setOnClickListener {
                EventManager.sendUserEventNotification(EventManager.RDCUserEvents.viewTermsDecline)
                finish()
            }
        } else {
            bottomBar.visibility = View.GONE
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        VIPViewUtils.setToolbarSchema(this, toolbar)
        // Initial title, replaced by the page title once loading finishes.
        mContext.title = resources.getString(R.string.rdc_registration_title)

        mProgress = findViewById(R.id.progressBar)
        mWebView = findViewById(R.id.webView)
        // Kept invisible until the page finishes loading, so only the progress bar shows
        // meanwhile.
        mWebView.visibility = View.INVISIBLE

        val webSettings = mWebView.settings
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.domStorageEnabled = true
        webSettings.loadsImagesAutomatically = true
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true)
        webSettings.javaScriptEnabled = true
        VIPViewUtils.setWebSettingsForceDark(this, webSettings)

        mWebView.webChromeClient = object : WebChromeClient() {
            // Last progress seen; lets the reveal below run once per climb to 100 instead of on
            // every repeated 100 report.
            private var progressValue = 0

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                mProgress.progress = newProgress

                // For reports 10, 60, 100, 100 the reveal runs at the first 100 only; a later load
                // that starts lower and reaches 100 reveals again. The bare title inside this
                // object refers to the activity's title.
                if (newProgress >= 100 && newProgress != progressValue) {
                    mProgress.visibility = View.GONE
                    mWebView.visibility = View.VISIBLE
                    if (mWebView.title != null) title = mWebView.title
                }

                progressValue = newProgress
            }
        }

        mWebView.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView open tapped links itself instead of handing them to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            // Legacy overload for older platforms; the API 23 overload below covers newer ones,
            // and each toasts the error description.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                Toast.makeText(mContext, StringDecoder.decode("16804") + description, Toast.LENGTH_SHORT).show()
            }

            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, req: WebResourceRequest, rerr: WebResourceError) {
                super.onReceivedError(view, req, rerr)
                Toast.makeText(mContext, "Error Loading Registration: ${rerr.description}", Toast.LENGTH_SHORT).show()
            }
        }

        // Dispatch runs last, after the WebView and its clients exist, because every branch ends
        // in onShowContent. Any status not listed loads nothing, so the WebView stays invisible.
        when (mModel.registrationStatus) {
            RDCRegistrationStatus.DISABLED -> onRegistrationDisabled()
            RDCRegistrationStatus.PENDING -> onRegistrationPending()
            RDCRegistrationStatus.REGISTERED, RDCRegistrationStatus.UNREGISTERED -> onRegistrationView()
            RDCRegistrationStatus.UNKNOWN -> onRegistrationUnknown()
            else -> {
            }
        }
    }

    override fun onResume() {
        ActivityLifecycleHooks.onResumeHook(this)
        super.onResume()
    }

    override fun onPause() {
        ActivityLifecycleHooks.onPauseHook(this)
        super.onPause()
    }

    /**
     * The close item exists only while UNREGISTERED; after a pending result, invalidateOptionsMenu
     * in onAccept rebuilds the menu without it. Returning true shows the menu even when it is
     * empty.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (mModel.registrationStatus == RDCRegistrationStatus.UNREGISTERED) {
            val item = menu.add(0, ID_CLOSE_DIALOG, 1, resources.getString(R.string.rdc_close))
            // With a bar button colour in the schema the icon is tinted with it; otherwise the
            // plain drawable is used.
            if (mSchema.hasBarButtonColor()) {
                item.icon = VIPViewUtils.getTintedDrawable(
                    this, R.drawable.rdc_close,
                    UISchema.sharedInstance().getColorBarButton(this)
                )
            } else {
                item.setIcon(R.drawable.rdc_close)
            }

            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_WITH_TEXT)
        }

        return true
    }

    /**
     * Both the close item and the toolbar up arrow simply finish the activity; false is returned
     * for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            ID_CLOSE_DIALOG -> finish()
            android.R.id.home -> finish()
        }

        return false
    }
}
