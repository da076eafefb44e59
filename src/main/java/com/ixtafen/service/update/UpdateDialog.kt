/*
 * Shows a full-screen, non-cancelable update prompt from a ConfigInfo: onCreate makes the window
 * immersive, then initUi fills the texts and wires the listeners. Update opens the config URL,
 * while cancel and the close icon may store -1 under a key built from the config id and then
 * dismiss. A non-hidable config hides every closing control, and each button press sends a
 * tracking event.
 */
package com.ixtafen.service.update

import android.app.Dialog
import android.content.Context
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
import androidx.core.text.HtmlCompat
import androidx.core.view.WindowCompat
import com.ixtafen.lib.core.manager.SdkManager
import com.ixtafen.lib.core.tools.SharedPreferencesHelper
import com.ixtafen.sdkx.extension.YFEventHelper
import com.ixtafen.service.update.info.ConfigInfo

internal class UpdateDialog(context: Context, private val mConfigInfo: ConfigInfo) : Dialog(context, R.style.IxtafenUpdateDialog) {

    /**
     * Checked state seen at the previous click, which lets a second click uncheck the radio
     * button.
     */
    private var radioIsChecked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.esu_update_layout)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initWindows()
        initUi()
    }

    private fun initWindows() {
        WindowCompat.setDecorFitsSystemWindows(window!!, false)
        window!!.setBackgroundDrawable(null)
        window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window!!.attributes
            // On API 28 and above, lets the content extend into the display cutout area.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window!!.attributes = lp
        }
        val decorView = window!!.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
            or View.SYSTEM_UI_FLAG_FULLSCREEN) // hide status bar
    }

    private fun initUi() {
        val radioButton = findViewById<RadioButton>(R.id.esuRadioButton)
        val btCancel = findViewById<TextView>(R.id.esuBtCancel)
        val btUpdate = findViewById<TextView>(R.id.esuBtUpdate)
        val tvTitle = findViewById<TextView>(R.id.esuTvTitle)
        val tvContent = findViewById<TextView>(R.id.esuTvContent)
        val ivClose = findViewById<ImageView>(R.id.esuIvClose)
        setClickAnim(btCancel)
        setClickAnim(btUpdate)
        setClickAnim(ivClose)
        btCancel.setOnClickListener {
            // Stores -1 only when the radio button is checked; either way the event records
            // whether it was, and the dialog closes.
            if (radioButton.isChecked) {
                IxtafenUpdate.getShared().set("esu_days_last_" + mConfigInfo.id, -1)
            }
            event("unupgrade", radioButton.isChecked)
            dismiss()
        }
        ivClose.setOnClickListener {
            btCancel.callOnClick()
        }
        btUpdate.setOnClickListener {
            event("upgrade", false)
            jumpUrl(mConfigInfo.url)
            // A non-hidable config keeps the dialog open after the URL is opened.
            if (mConfigInfo.hidable) {
                dismiss()
            }
        }
        radioButton.setOnClickListener {
            // A clicked radio button stays checked, so this makes it a toggle: the first click
            // checks it and records true, and the second finds radioIsChecked true and flips it
            // back off.
            if (radioIsChecked) {
                radioButton.isChecked = !radioButton.isChecked
            }
            radioIsChecked = radioButton.isChecked
        }
        radioButton.text = mConfigInfo.removeButton
        if (!mConfigInfo.hidable) {
            radioButton.visibility = View.GONE
            btCancel.visibility = View.GONE
            ivClose.visibility = View.GONE
        }
        btCancel.text = mConfigInfo.closeButton
        btUpdate.text = mConfigInfo.redirectButton
        tvTitle.text = mConfigInfo.title
        // A line break is appended before compact HTML parsing, and the movement method lets long
        // content scroll inside the view.
        tvContent.text = HtmlCompat.fromHtml("${mConfigInfo.content}<br/>", HtmlCompat.FROM_HTML_MODE_COMPACT)
        tvContent.movementMethod = ScrollingMovementMethod()
    }

    override fun dismiss() {
        // Clear the cached "ixtafen_update" preferences before closing
        SharedPreferencesHelper.removeSharedCache("ixtafen_update")
        super.dismiss()
    }

    private fun jumpUrl(url: String) {
        if (url.isEmpty()) {
            return
        }
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK is needed because the dialog's context need not be an activity; a failed
            // start is only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setClickAnim(view: View) {
        view.setOnTouchListener { v: View, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> v.alpha = 0.7f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
                else -> {}
            }
            // Returning false leaves the touch unconsumed, so click listeners still run after the
            // alpha feedback.
            false
        }
    }

    private fun event(popupId: String, isDTM: Boolean) {
        if (SdkManager.hasYifanEvent()) {
            val map = mutableMapOf<String, Any>()
            map["target_key"] = "UpgradeTips"
            // target_id separates optional from forced prompts, and the dismiss flag marks a
            // cancel with the radio checked.
            map["target_id"] = if (mConfigInfo.hidable) "liberty" else "compulsion"
            map["popup_id"] = popupId
            if (isDTM) {
                map["flags"] = "dismiss"
            }
            YFEventHelper.trackEvent("popup_window", map)
        }
    }
}
