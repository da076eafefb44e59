package com.ixtafen.policy

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.ixtafen.policy.dialog.PrivatePolicyDialog

/**
 * Entry of the policy part: the stored acceptance of the private policy, its dialog, the
 * network-error dialog and the policy or terms page as HTML.
 */
object EwPolicySDK {
    private const val PREFS = "ew_policy"
    private const val KEY_ACCEPTED = "accepted_private_policy"

    /** Company a policy page names; an app may name its own with setCustomPolicyAccount. */
    enum class PolicyAccount(val company: String, val isCN: Boolean) {
        GP_IXTAFEN("Ixtafen", false),
        MAINLAND_CHINA("Ixtafen", true)
    }

    @JvmStatic
    fun isAcceptedPrivatePolicy(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ACCEPTED, false)

    internal fun setAcceptedPrivatePolicy(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ACCEPTED, true).apply()
    }

    @JvmStatic
    fun createPrivatePolicyDialog(activity: Activity) = PrivatePolicyDialog.Builder(activity)

    @JvmStatic
    fun networkDialogBuilder(activity: Activity): AlertDialog.Builder = AlertDialog.Builder(activity)
        .setTitle(R.string.ew_policy_network_error_title)
        .setMessage(R.string.ew_policy_network_error_msg)
        .setPositiveButton(R.string.ew_policy_i_know, null)

    @JvmStatic
    fun createPolicyContent(context: Context) = PolicyContent(context)

    /** The policy (type 1) or terms (type 2) page of an account, from the raw texts. */
    class PolicyContent internal constructor(private val context: Context) {
        private var contentType = 1
        private var account = PolicyAccount.GP_IXTAFEN
        private var customAccount: String? = null
        private var customEmail = ""
        private var customIsCN: Boolean? = null

        fun setContentType(type: Int) = apply { contentType = type }

        fun setPolicyAccount(account: PolicyAccount) = apply { this.account = account }

        fun setCustomPolicyAccount(account: String, email: String, isCN: Boolean) = apply {
            customAccount = account
            customEmail = email
            customIsCN = isCN
        }

        fun create(): String {
            val cn = customIsCN ?: account.isCN
            val raw = if (contentType == 2) {
                if (cn) R.raw.ew_policy_cn_terms else R.raw.ew_policy_gp_terms
            } else {
                if (cn) R.raw.ew_policy_cn_policy else R.raw.ew_policy_gp_policy
            }
            val text = context.resources.openRawResource(raw).bufferedReader().use { it.readText() }
            return text.replace("{account}", customAccount ?: account.company).replace("{email}", customEmail)
        }
    }
}
