/*
 * A deprecated modal dialog that can only be obtained through its Builder. It ignores outside taps
 * and consumes every key event, back included, so only its two buttons close it, and each simply
 * dismisses it.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.ixtafen.policy.R

@Deprecated("废弃了，如有使用，请告知")
class HealthSystemDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener{

    init {
        setContentView(R.layout.ew_policy_dialog_health_system)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { _, _, _ -> true }
    }

    override fun onClick(v: View?) {
        dismiss()
    }

    class Builder(context: Context) {
        private val dialog = HealthSystemDialog(context)

        fun create(): HealthSystemDialog {
            return dialog
        }
    }
}
