/*
 * Shows a non-cancelable rating dialog. On first focus, an animation sweeps a hand image across
 * the stars until the user touches the bar. When the rate button is pressed, the listener receives
 * the star count. Counts at or below customProgress go to Feedback, and higher counts go to a
 * Google review path. The Builder creates the dialog and copies its options in through the
 * internal setters. enableJump decides whether any of these paths runs and closes the dialog. With
 * enableJump off, only the listener call happens and the dialog stays open.
 */
package com.ixtafen.dialog.rate

import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixtafen.feedback.Feedback
import com.ixtafen.lib.core.tools.SharedPreferencesHelper
import java.util.Locale

@Suppress("MemberVisibilityCanBePrivate", "unused")
class IxtafenRateDialog private constructor(
        private val activity: FragmentActivity
): Dialog(activity, R.style.IxtafenRateDialog) {
    /**
     * Chooses between the in-app review path and Tools.rateGoogle for high ratings.
     */
    private var isReleaseVersion = false
    /**
     * Becomes true on the first touch of the bar, so the UI switch from animation to button
     * happens only once.
     */
    private var isTouchRatingBar = false
    private var onRateDialogListener: OnRateDialogListener? = null

    private val ratingBar by lazy { findViewById<RatingBar>(R.id.ratingBar) }
    private val ivHand by lazy { findViewById<ImageView>(R.id.ivHand) }
    private val tvTip by lazy { findViewById<TextView>(R.id.tvTip) }
    private val btRate by lazy { findViewById<TextView>(R.id.btRate) }

    /**
     * Threshold for high ratings. With the default 3, ratings of 1 to 3 go to feedback and 4 or
     * more go to review.
     */
    private var customProgress = 3F
    private var ixtafenAppId: String = ""
    private var ixtafenAppSecret: String = ""
    /**
     * When false, rating paths call the listener but never show feedback or review, and never
     * dismiss.
     */
    private var enableJump = true

    private var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Set at the end of init and cleared on the first focus gain, so the animation and its update
     * listener are set up only once.
     */
    private var isFirstStart: Boolean = false
    /**
     * Animates from 1 to 7; the update listener turns each value into both a star count and a hand
     * offset.
     */
    private val valueAnimator: ValueAnimator = ValueAnimator.ofFloat(1F, 7F)

    class Builder {
        private var customProgress = 3F
        private var enableJump = true

        fun setCustomProgress(progress: Int): Builder {
            // Whole stars are stored as a Float so they can be compared with ratingBar.progress
            // later.
            customProgress = progress.toFloat()
            return this
        }

        fun enableJump(enable: Boolean): Builder {
            enableJump = enable
            return this
        }

        fun build(activity: FragmentActivity, isReleaseVersion: Boolean): IxtafenRateDialog {
            // Passes empty id and secret, which makes the rate click use the two-argument
            // Feedback.show.
            return build(activity, "", "", isReleaseVersion)
        }

        @Deprecated("调用携带不带EyewindAppId参数的方法",ReplaceWith("build(activity,isReleaseVersion)"))
        fun build(activity: FragmentActivity, ixtafenAppId:String, isReleaseVersion: Boolean): IxtafenRateDialog {
            return build(activity, ixtafenAppId, "", isReleaseVersion)
        }

        @Deprecated("调用携带不带EyewindAppId参数的方法",ReplaceWith("build(activity,isReleaseVersion)"))
        fun build(activity: FragmentActivity, ixtafenAppId:String, ixtafenAppSecret: String, isReleaseVersion: Boolean): IxtafenRateDialog {
            // Initialized before the dialog exists, because the rate click handler later reads and
            // writes the first-review flag through it.
            SharedPreferencesHelper.init(activity)
            return IxtafenRateDialog(activity).apply {
                setCustomProgress(this@Builder.customProgress)
                setReleaseVersion(isReleaseVersion)
                setAppId(ixtafenAppId)
                setAppSecret(ixtafenAppSecret)
                enableJump(this@Builder.enableJump)
            }
        }
    }


    init {
        setContentView(R.layout.ixtafen_lib_rate_layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // An empty click listener makes the content clickable, so taps on it are consumed rather
        // than passed through.
        findViewById<View>(R.id.conLayout).setOnClickListener {}

        findViewById<View>(R.id.ivClose).setOnClickListener {
            // Returns early when Tools.cantOnClick reports true; the same guard is applied to the
            // rate button.
            if (Tools.cantOnClick()) return@setOnClickListener
            valueAnimator.cancel()
            dismiss()
        }
        // Together with the empty onBackPressed, this keeps the back key and outside touches from
        // closing the dialog.
        setCancelable(false)
        ratingBar.stepSize = 1F
        ratingBar.setIsIndicator(false)
        btRate.visibility = View.INVISIBLE
        ivHand.visibility = View.INVISIBLE
        // The button stays disabled until at least one star is selected.
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            btRate.isEnabled = rating >= 1
        }
        ratingBar.setOnTouchListener { _, _ ->
            if (!isTouchRatingBar) {
                isTouchRatingBar = true
                tvTip.visibility = View.INVISIBLE
                btRate.visibility = View.VISIBLE
                ivHand.visibility = View.INVISIBLE
                valueAnimator.cancel()
            }
            // Returning false lets the RatingBar still handle the touch and update its rating.
            false
        }
        btRate.setOnClickListener {
            if (Tools.cantOnClick()) return@setOnClickListener
            // An integer star count is compared with the Float threshold, e.g. 3 <= 3F leads to
            // feedback and 4 leads to the review branch.
            if (ratingBar.progress <= customProgress) {
                onRateDialogListener?.onRate(ratingBar.progress)
                if (enableJump) {
                    //反馈
                    if (ixtafenAppId.isEmpty() || ixtafenAppSecret.isEmpty()) {
                        Feedback.show(activity, getVerName())
                    } else {
                        Feedback.show(activity, getVerName(), ixtafenAppId, ixtafenAppSecret)
                    }
                    dismiss()
                }
            } else {
                onRateDialogListener?.onRate(ratingBar.progress)
                if(isReleaseVersion) {
                    // The in-app review path is tried only when this class is available at
                    // runtime.
                    if(Tools.containsClass("com.google.android.play.core.review.ReviewManager")) {
                        if (enableJump) {
                            // In-app review only the first time, the store page afterwards
                            if(SharedPreferencesHelper.getValue("com.ixtafen.dialog.rate.first", true)) {
                                GoogleReview.rate(activity)
                                SharedPreferencesHelper.setValue("com.ixtafen.dialog.rate.first", false)
                                // Dismissal is delayed by 2000 ms on the main looper rather than
                                // happening immediately, as it does in the other branches.
                                handler.postDelayed({
                                    dismiss()
                                }, 2000)
                            } else {
                                Tools.rateGoogle(activity)
                                dismiss()
                            }
                        }
                    } else {
                        if (enableJump) {
                            Tools.rateGoogle(activity)
                            dismiss()
                        }
                    }
                } else {
                    if (enableJump) {
                        Tools.rateGoogle(activity)
                        dismiss()
                    }
                }
            }
        }
        isFirstStart = true
    }

    private fun getVerName(): String {
        // Supplies the version name that is passed to Feedback.show.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    internal fun setReleaseVersion(releaseVersion: Boolean): IxtafenRateDialog {
        isReleaseVersion = releaseVersion
        return this
    }

    internal fun setCustomProgress(progress: Float): IxtafenRateDialog {
        customProgress = progress
        return this
    }

    internal fun setAppId(ixtafenAppId: String): IxtafenRateDialog {
        this.ixtafenAppId = ixtafenAppId
        return this
    }

    internal fun setAppSecret(ixtafenAppSecret: String): IxtafenRateDialog {
        this.ixtafenAppSecret = ixtafenAppSecret
        return this
    }

    internal fun enableJump(enable: Boolean): IxtafenRateDialog {
        enableJump = enable
        return this
    }

    fun setListener(listener: OnRateDialogListener?): IxtafenRateDialog {
        onRateDialogListener = listener
        return this
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing the listener after dismissal stops later callbacks from reaching the caller
        // through this dialog.
        onRateDialogListener = null
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs only on the first focus gain after construction, so reopening focus does not add
        // another update listener.
        if (isFirstStart && hasFocus) {
            isFirstStart = false
            val locale = Locale.getDefault()
            // The layout direction is taken from the default locale to decide which way the hand
            // travels.
            val isRtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL
            ivHand.visibility = View.VISIBLE
            valueAnimator.duration = 1200L
            valueAnimator.repeatCount = ValueAnimator.INFINITE
            valueAnimator.repeatMode = ValueAnimator.RESTART
            // Infinite restart over 1200 ms: the star count shows 1 to 6, e.g. 3.5 becomes
            // progress 3.
            valueAnimator.addUpdateListener { animator ->
                ratingBar.progress = (animator.animatedValue as Float).toInt()
                if (isRtl) {
                    // RTL offset is -(v-2)/5 of the bar width: +0.2 width at v=1, 0 at v=2, and
                    // -width at v=7.
                    ivHand.translationX = -((animator.animatedValue as Float) - 2F) / 5F * ratingBar.width
                } else {
                    // LTR offset is (v-1)/5 of the bar width: 0 at v=1, half the width at v=3.5,
                    // and the full width at v=6.
                    ivHand.translationX = ((animator.animatedValue as Float) - 1F) / 5F * ratingBar.width
                }
            }
            valueAnimator.start()
        }
    }

    /**
     * Left empty so the back key is ignored while the dialog is showing.
     */
    override fun onBackPressed() {}

    /**
     * onRate receives the star count whenever the rate button passes the click guard, before any
     * feedback or review path runs.
     */
    interface OnRateDialogListener {
        fun onRate(star: Int)
    }
}
