package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/**
 * Builds a policy dialog from its bundle. Shown over a FragmentActivity, the dialog lives in a
 * StateDialogFragment, so it can be built again from the same bundle (rebuild) with the objects
 * kept in dialogInstance; over any other context it is shown directly.
 */
abstract class DFBuilder(val context: Context, val dialogEnum: DialogEnum) {

    /** What the dialog is built from; kept across rebuilds. */
    val bundle = Bundle()
    var dialogFragment: StateDialogFragment? = null
        private set
    val dialogInstance = DialogInstance()
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    /** Objects a rebuilt dialog needs that a bundle can't hold; slot 0 is the dismiss listener. */
    class DialogInstance {
        val savedObjArray = arrayOfNulls<Any>(4)
    }

    abstract fun create(bundle: Bundle): Dialog

    open fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): DFBuilder {
        this.onDismissListener = onDismissListener
        return this
    }

    open fun onDialogShow(rebuild: Boolean, dialog: Dialog) {
        dialogEnum.isShowing = true
    }

    open fun onSaveDialogInstanceState(): Bundle {
        dialogInstance.savedObjArray[0] = onDismissListener
        return bundle
    }

    open fun onRestoreDialogInstanceState(savedInstanceState: Bundle?): Boolean {
        savedInstanceState?.let { bundle.putAll(it) }
        (dialogInstance.savedObjArray[0] as? DialogInterface.OnDismissListener)?.let { onDismissListener = it }
        return true
    }

    fun show(): Dialog {
        val activity = context as? FragmentActivity ?: return create(bundle).also { showDialog(it, false) }
        val fragment = StateDialogFragment()
        fragment.builder = this
        dialogFragment = fragment
        activity.supportFragmentManager.beginTransaction().add(fragment, dialogEnum.name).commitNowAllowingStateLoss()
        return fragment.dialog!!
    }

    internal fun showDialog(dialog: Dialog, rebuild: Boolean) {
        dialog.setOnDismissListener {
            dialogEnum.isShowing = false
            onDismissListener?.onDismiss(it)
        }
        dialog.show()
        onDialogShow(rebuild, dialog)
    }
}
