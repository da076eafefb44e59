/*
 * Builds the policy dialog from an HTML string resource and swaps each link span for a PageSpan,
 * or for what replaceURLSpan returns, so a tap opens the policy or terms text in a second dialog.
 * Accept stores the acceptance through EwPolicySDK, then calls onAccept. Disagree opens a
 * confirmation whose back button calls show() again and whose exit button calls onExit. Neither
 * dialog can be cancelled, so it stays open until a button is pressed.
 */
package com.ixtafen.policy.dialog

import android.app.Activity
import android.app.AlertDialog
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.interf.OnPrivatePolicyClickListener

/**
 * The private-policy dialog: accept stores the acceptance and answers onAccept; disagree asks to
 * confirm, where back returns to the policy and exit answers onExit. The links of its message open
 * the policy or terms page.
 */
class PrivatePolicyDialog private constructor() {
    class Builder(private val activity: Activity) {
        /**
         * 1 by default, so a builder that never sets the area shows the mainland China texts.
         */
        private var publishArea = 1
        private var listener: OnPrivatePolicyClickListener? = null
        /**
         * When set, its result replaces every link and PageSpan is not used.
         */
        private var spanReplacer: ((URLSpan) -> URLSpan)? = null

        /** 2 is overseas (Google Play) texts, any other area the mainland China ones. */
        fun setPublishArea(area: Int) = apply { publishArea = area }

        fun setOnPrivatePolicyClickListener(listener: OnPrivatePolicyClickListener) = apply { this.listener = listener }

        fun replaceURLSpan(replacer: (URLSpan) -> URLSpan) = apply { spanReplacer = replacer }

        fun show(): AlertDialog {
            // Wrapping the parsed text in a SpannableString makes its spans removable and
            // settable.
            val message = SpannableString(Html.fromHtml(activity.getString(R.string.ew_policy_private_policy_msg), Html.FROM_HTML_MODE_LEGACY))
            // getSpans returns an array, so removing spans inside the loop does not disturb the
            // iteration.
            message.getSpans(0, message.length, URLSpan::class.java).forEach { span ->
                val start = message.getSpanStart(span)
                val end = message.getSpanEnd(span)
                message.removeSpan(span)
                // The original start and end are reused, so the new span covers the same link
                // text.
                message.setSpan(spanReplacer?.invoke(span) ?: PageSpan(span.url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.ew_policy_private_policy_title1)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ew_policy_accept) { _, _ ->
                    EwPolicySDK.setAcceptedPrivatePolicy(activity)
                    // The acceptance is stored first, so isAcceptedPrivatePolicy already reports
                    // true inside onAccept.
                    listener?.onAccept()
                }
                .setNegativeButton(R.string.ew_policy_disagree) { _, _ -> showExitConfirm() }
                .show()
            // Done after show(), once the message TextView exists; without a movement method the
            // links are drawn but taps do nothing.
            dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
            // A later show() from the back button builds a new dialog that is not handed back to
            // the caller.
            return dialog
        }

        /**
         * Back rebuilds the whole policy dialog through show(), reading the resource and swapping
         * the spans again.
         */
        private fun showExitConfirm() {
            AlertDialog.Builder(activity)
                .setTitle(R.string.ew_policy_exit_policy_confirm_title)
                .setMessage(R.string.ew_policy_exit_policy_confirm_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ew_policy_back) { _, _ -> show() }
                .setNegativeButton(R.string.ew_policy_exit) { _, _ -> listener?.onExit() }
                .show()
        }

        /** A link of the message: "privacy" opens the policy page, any other the terms page. */
        private inner class PageSpan(url: String) : URLSpan(url) {
            override fun onClick(widget: View) {
                // Example: a link "privacy" with publishArea 2 reads the overseas policy, and a
                // link "terms" with area 1 reads the mainland China terms.
                val html = EwPolicySDK.createPolicyContent(activity)
                    .setContentType(if (url == "privacy") 1 else 2)
                    .setPolicyAccount(if (publishArea == 2) EwPolicySDK.PolicyAccount.GP_IXTAFEN else EwPolicySDK.PolicyAccount.MAINLAND_CHINA)
                    .create()
                // The page opens over the policy dialog, which stays behind it, so back closes
                // only the page.
                AlertDialog.Builder(activity)
                    .setMessage(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY))
                    .setPositiveButton(R.string.ew_policy_back, null)
                    .show()
            }
        }
    }
}
