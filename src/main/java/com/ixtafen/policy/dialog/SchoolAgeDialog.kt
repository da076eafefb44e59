/*
 * Builds a dialog for school-age children that cannot be cancelled and shows a formatted HTML
 * notice. The Builder writes the age, the opening sentence and the IAP flag into its bundle.
 * create reads each value and writes the default back when a key is missing, so the bundle then
 * holds all three. create then copies them onto a new dialog and calls beforeCreate. beforeCreate
 * must run last because it formats the message from those fields. Either button dismisses the
 * dialog.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.DFBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import kotlin.ReplaceWith

/**
 * 小学生温馨提示
 */
class SchoolAgeDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var age = 8

    private var openingSentence = "本游戏是一款休闲类游戏"

    /*
     * 是否支持应用内购买
     */
    private var supportIap: Boolean = false

    /**
     * 放置在内部进行管理的dialogFragment
     */
    private var dialogFragment: StateDialogFragment? = null

    private fun beforeCreate() {
        setContentView(R.layout.ew_policy_dialog_school_age)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Returning true consumes every key event, Back included. With outside touches also
        // disabled, only the two buttons can close the dialog.
        setOnKeyListener { _, _, _ -> true }

        val tvUserAgreement: TextView = findViewById(R.id.ew_policy_school_age_msg)
        // Without this movement method, links in the HTML text would not respond to taps.
        tvUserAgreement.movementMethod = LinkMovementMethod.getInstance()
        // The resource is chosen by supportIap. The opening sentence and then the age are passed
        // as its format arguments.
        val text = context.resources.getString(
                if (supportIap) {
                    R.string.ew_policy_school_age_msg_iap
                } else {
                    R.string.ew_policy_school_age_msg
                },
                openingSentence,
                age
        )
        tvUserAgreement.text = fromHtml(text)
    }

    class Builder : DFBuilder {

        @Deprecated("为支持屏幕旋转，方法已废弃", ReplaceWith("(activity)"))
        constructor(context: Context) : super(context, DialogEnum.schoolAge)

        constructor(context: FragmentActivity) : super(context, DialogEnum.schoolAge)

        /**
         * 设置孩子的年龄段，默认8岁
         */
        fun setAge(age: Int): Builder {
            bundle.putInt("Age", age)
            return this
        }

        /**
         * 修改开头语，默认“本游戏是一款休闲类游戏”
         */
        fun modifyOpeningSentence(sentence: String): Builder {
            bundle.putString("OpeningSentence", sentence)
            return this
        }

        /**
         * 提供游戏内购
         */
        fun supportIAP(): Builder {
            bundle.putBoolean("IAP", true)
            return this
        }

        override fun create(bundle: Bundle): Dialog {
            val schoolAgeDialog = SchoolAgeDialog(context)
            // Example: if setAge was never called, "Age" is absent, so 8 is stored and used. A
            // later create from the same bundle then finds the key and reads 8 back.
            schoolAgeDialog.age = if (bundle.containsKey("Age")) {
                bundle.getInt("Age", 8)
            } else {
                bundle.putInt("Age", schoolAgeDialog.age)
                schoolAgeDialog.age
            }
            schoolAgeDialog.openingSentence = if (bundle.containsKey("OpeningSentence")) {
                bundle.getString("OpeningSentence", "本游戏是一款休闲类游戏")
            } else {
                bundle.putString("OpeningSentence", schoolAgeDialog.openingSentence)
                schoolAgeDialog.openingSentence
            }
            schoolAgeDialog.supportIap = if (bundle.containsKey("IAP")) {
                bundle.getBoolean("IAP", false)
            } else {
                bundle.putBoolean("IAP", schoolAgeDialog.supportIap)
                schoolAgeDialog.supportIap
            }

            // This runs only after all three fields are assigned, because the message text is
            // built from them.
            schoolAgeDialog.beforeCreate()
            return schoolAgeDialog
        }

        override fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): Builder {
            super.setOnDismissListener(onDismissListener)
            return this
        }

        override fun onDialogShow(rebuild: Boolean, dialog: Dialog) {
            // The popup_window event is logged only on the first show, not when the dialog is
            // rebuilt.
            if (!rebuild) {
                EwEventSDK.getYIFAN().logEvent(context, "popup_window", mapOf("popup_id" to "schoolAge"))
            }
            super.onDialogShow(rebuild, dialog)
        }
    }

    private fun fromHtml(html: String): CharSequence {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    }

    override fun onClick(v: View?) {
        // When dialogFragment is null, the dialog dismisses itself directly.
        dialogFragment?.dismissOnShowing() ?: dismiss()
    }
}
