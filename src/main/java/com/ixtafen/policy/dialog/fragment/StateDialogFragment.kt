package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Hosts a policy dialog for its activity: builds it from its DFBuilder when created, again from the
 * saved state when the activity is recreated, and closes it on request.
 */
class StateDialogFragment : Fragment() {
    internal var builder: DFBuilder? = null
    var dialog: Dialog? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val builder = builder ?: return
        val rebuild = savedInstanceState != null && builder.onRestoreDialogInstanceState(savedInstanceState)
        dialog = builder.create(builder.bundle).also { builder.showDialog(it, rebuild) }
    }

    /** Closes the dialog if it is on screen. */
    fun dismissOnShowing() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }
}
