/*
 * Shows a health-tips dialog that survives activity recreation through the
 * DFBuilder/StateDialogFragment machinery. The Builder logs a popup event, carries an exit
 * listener through save and restore, and creates the dialog instance. Both buttons notify the
 * listener and then close the dialog, through its fragment when one is attached. Outside taps and
 * all key events are ignored.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.fragment.DFBuilder
import com.ixtafen.policy.dialog.fragment.DialogEnum
import com.ixtafen.policy.dialog.fragment.StateDialogFragment
import com.ixtafen.policy.interf.OnExitListener

class HealthTipsDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    private var dialogFragment: StateDialogFragment? = null
    private var listener: OnExitListener? = null

    init {
        setContentView(R.layout.ew_policy_dialog_health_tips)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { _, _, _ -> true }
    }

    override fun onClick(v: View?) {
        listener?.onExit()
        // The listener runs first. When a hosting fragment exists, it closes the dialog. dismiss
        // runs only when there is no fragment or the fragment call yields null.
        dialogFragment?.dismissOnShowing() ?: dismiss()
    }

    class Builder : DFBuilder {

        @Deprecated("为支持屏幕旋转，方法已废弃", ReplaceWith("(activity)"))
        constructor(context: Context) : super(context, DialogEnum.healthTips)
        constructor(context: FragmentActivity) : super(context, DialogEnum.healthTips)

        private var listener: OnExitListener? = null

        override fun onDialogShow(rebuild: Boolean, dialog: Dialog) {
            // The popup event is logged only on the first display, not when the dialog is rebuilt
            // from saved state.
            if (!rebuild) {
                EwEventSDK.getYIFAN()
                    .logEvent(context,"popup_window", mapOf("popup_id" to "non_gametime"))
            }
            super.onDialogShow(rebuild, dialog)
        }

        override fun onRestoreDialogInstanceState(savedInstanceState: Bundle?): Boolean {
            (dialogInstance.savedObjArray[2] as? OnExitListener)?.let {
                setListener(it)
            }
            return super.onRestoreDialogInstanceState(savedInstanceState)
        }

        /**
         * The listener travels in slot 2 of savedObjArray, which is the same index
         * onRestoreDialogInstanceState reads back.
         */
        override fun onSaveDialogInstanceState(): Bundle {
            dialogInstance.savedObjArray[2] = listener
            return super.onSaveDialogInstanceState()
        }

        fun setListener(listener: OnExitListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Copies the builder's fragment and listener into a fresh dialog so that onClick can reach
         * them.
         */
        override fun create(bundle: Bundle): Dialog {
            val dialog = HealthTipsDialog(context)
            dialog.dialogFragment = dialogFragment
            dialog.listener = listener
            return dialog
        }
    }

    /**
     * hasShowingDialog is read once, when the companion initializes, and does not follow later
     * changes to isShowing.
     */
    companion object {
        /**
         * 弹窗是否在显示中
         */
        var hasShowingDialog = DialogEnum.healthTips.isShowing
    }
}
