/*
 * Shows a full-screen update prompt built from a ConfigInfo passed in the starting intent.
 * onCreate reads that config, then sets the layout, the window flags and the views in that order,
 * since initUi and event both read mConfigInfo. The update button opens the config's URL, while
 * cancel, and the close icon that reuses it, record the tap in analytics and close the screen,
 * storing -1 under an id-based key when the radio button is checked. When the config is not
 * hidable, the cancel controls are hidden and back does nothing, so the screen stays open even
 * after the update button is tapped.
 */
package com.ixtafen.service.update

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.ixtafen.lib.core.manager.SdkManager
import com.ixtafen.lib.core.tools.SharedPreferencesHelper
import com.ixtafen.sdkx.extension.YFEventHelper
import com.ixtafen.service.update.info.ConfigInfo
import com.safedk.android.utils.Logger

class UpdateActivity : AppCompatActivity() {
    private var radioIsChecked = false
    private lateinit var mConfigInfo: ConfigInfo
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "config" extra must hold a ConfigInfo; a missing or different extra throws here and
        // the screen never shows.
        mConfigInfo = intent.getSerializableExtra("config") as ConfigInfo
        setContentView(R.layout.esu_update_layout)
        initWindow()
        initUi()
    }

    /**
     * Sends a "popup_window" event only when SdkManager.hasYifanEvent() is true; LinkedHashMap
     * keeps the keys in the order added. isDTM adds flags "dismiss", and cancel passes the radio
     * button's checked state for it.
     */
    private fun event(popupId: String, isDTM: Boolean) {
        if (SdkManager.hasYifanEvent()) {
            val params: MutableMap<String, Any> = LinkedHashMap()
            params["target_key"] = "UpgradeTips"
            params["target_id"] = if (mConfigInfo.hidable) "liberty" else "compulsion"
            params["popup_id"] = popupId
            if (isDTM) {
                params["flags"] = "dismiss"
            }
            YFEventHelper.trackEvent("popup_window", params)
        }
    }

    private fun initUi() {
        val esuRadioButton = findViewById<RadioButton>(R.id.esuRadioButton)
        val esuBtCancel = findViewById<TextView>(R.id.esuBtCancel)
        val esuBtUpdate = findViewById<TextView>(R.id.esuBtUpdate)
        val esuTvTitle = findViewById<TextView>(R.id.esuTvTitle)
        val esuTvContent = findViewById<TextView>(R.id.esuTvContent)
        val esuIvClose = findViewById<ImageView>(R.id.esuIvClose)
        setClickAnim(esuBtCancel)
        setClickAnim(esuBtUpdate)
        setClickAnim(esuIvClose)
        esuBtCancel.setOnClickListener {
            if (esuRadioButton.isChecked) {
                // Written only when the radio button is checked; the key includes the config id,
                // e.g. id 7 gives "esu_days_last_7".
                IxtafenUpdate.getShared().set("esu_days_last_" + mConfigInfo.id, -1)
            }
            event("unupgrade", esuRadioButton.isChecked)
            finish()
        }
        // Reuses the cancel handler, so closing stores the same value and sends the same event as
        // cancel.
        esuIvClose.setOnClickListener { esuBtCancel.callOnClick() }
        esuBtUpdate.setOnClickListener {
            event("upgrade", false)
            jumpUrl(mConfigInfo.url)
            // For a non-hidable config the prompt stays open after the browser is launched.
            if (mConfigInfo.hidable) {
                finish()
            }
        }
        // Lets a second tap uncheck the radio button again
        esuRadioButton.setOnClickListener {
            // Trace: the first tap checks it while radioIsChecked is false, so it stays checked
            // and true is recorded; the second tap finds radioIsChecked true, flips it off and
            // records false.
            if (radioIsChecked) {
                esuRadioButton.isChecked = !esuRadioButton.isChecked
            }
            radioIsChecked = esuRadioButton.isChecked
        }
        esuRadioButton.text = mConfigInfo.removeButton
        // Non-hidable configs lose every way to dismiss, leaving only the update button.
        if (!mConfigInfo.hidable) {
            esuRadioButton.visibility = View.GONE
            esuBtCancel.visibility = View.GONE
            esuIvClose.visibility = View.GONE
        }
        esuBtCancel.text = mConfigInfo.closeButton
        esuBtUpdate.text = mConfigInfo.redirectButton
        esuTvTitle.text = mConfigInfo.title
        // The content is parsed as HTML with a trailing line break appended, and the scrolling
        // movement method lets long text scroll inside the view.
        esuTvContent.text = HtmlCompat.fromHtml(
            mConfigInfo.content + "<br/>", HtmlCompat.FROM_HTML_MODE_COMPACT
        )
        esuTvContent.movementMethod = ScrollingMovementMethod()
    }

    private fun initWindow() {
        // From API 28 the window may extend into short-edge display cutouts; sticky immersive
        // flags hide the status and navigation bars until the user swipes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        val view = window.decorView
        val option = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        view.systemUiVisibility = option
    }

    private fun jumpUrl(url: String) {
        // An empty URL does nothing; failures while building or starting the intent, such as no
        // app able to open the link, are only printed.
        if (url.isEmpty()) {
            return
        }
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Opens the link in a new task instead of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            safeStartActivity(this, intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dims the view to 70% while pressed or dragged and restores it on release or cancel;
     * returning false leaves the touch to the normal click handling.
     */
    private fun setClickAnim(target: View) {
        target.setOnTouchListener { v: View, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                v.alpha = 0.7f
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                v.alpha = 1.0f
            }
            false
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {}
    override fun onDestroy() {
        // Drops the "ixtafen_update" shared preferences cache before the activity finishes tearing
        // down.
        SharedPreferencesHelper.removeSharedCache("ixtafen_update")
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun safeStartActivity(activity: UpdateActivity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/ixtafen/service/update/UpdateActivity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
