/*
 * Tries to bring back a fullscreen ad display that was destroyed from outside, and reports each
 * step as a diagnostic event. start tracks hidden time from display visibility messages.
 * handleExternalDestroy guards against overlapping incidents and then runs attemptDisplayRecovery.
 * That method checks task removal, background age and the focused host activity. It then
 * relaunches the display activity through launchDisplay and getIntent and waits for a confirming
 * message. Each failed check is recorded through fail with a reason tag.
 */
package com.unity3d.ads.adplayer

import android.content.Context
import android.content.Intent
import android.os.SystemClock

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import com.safedk.android.utils.Logger
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.repository.FocusRepository
import com.unity3d.ads.core.data.repository.FocusState
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

import org.json.JSONObject

internal class DisplayRecoverer(
    private val opportunityId: String,
    private val adObject: AdObject?,
    private val sessionRepository: SessionRepository,
    private val focusRepository: FocusRepository,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    private val context: Context,
    private val orientationRepository: OrientationRepository,
    private val showOptions: AndroidShowOptions,
) {
    companion object {
        /**
         * Fallback limit on how long the display may have been hidden, used whenever the
         * recoverFullscreenDisplayMaxBackgroundAgeMs flag is 0.
         */
        const val DEFAULT_MAX_BACKGROUND_AGE_MS = 30_000L
        /**
         * Bounds the foreground wait and the relaunch confirmation separately, so one recovery can
         * take up to about 10 seconds.
         */
        private const val RECOVERY_TIMEOUT_MS = 5_000L
        const val EXTRA_RECOVERY_REATTACH = "isRecoveryReattach"

        /**
         * Does nothing for a null intent; otherwise passes the intent to
         * BrandSafetyUtils.detectAdClick before starting the activity.
         */
        @JvmStatic
        fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            BrandSafetyUtils.detectAdClick(intent, "com.unity3d.ads")
            context.startActivity(intent)
        }
    }

    /**
     * Set by the first handleExternalDestroy call and cleared only after a successful recovery, so
     * after a failure later calls return true without trying again.
     */
    private val incidentInProgress = AtomicBoolean(false)
    /**
     * Elapsed-realtime moment the display was first reported hidden, or 0 while visible or never
     * hidden.
     */
    private val displayHiddenAtMs = AtomicLong(0L)

    /** Tracks since when the display of this opportunity has been hidden. */
    fun start(scope: CoroutineScope) {
        AndroidFullscreenWebViewAdPlayer.displayMessages
            .filterIsInstance<DisplayMessage.VisibilityChanged>()
            .filter { it.opportunityId == opportunityId }
            .onEach { msg ->
                if (msg.isVisible) {
                    displayHiddenAtMs.set(0L)
                } else {
                    // compareAndSet keeps the earliest hide time, so repeated hidden messages do
                    // not restart the age; if start never runs this stays 0 and the age check
                    // never fails.
                    displayHiddenAtMs.compareAndSet(0L, SystemClock.elapsedRealtime())
                }
            }
            .launchIn(scope)
    }

    /** Returns true when recovery succeeded or another incident is already being handled. */
    suspend fun handleExternalDestroy(sdkAlreadyDestroyed: Boolean): Boolean {
        // An overlapping or later incident finds the flag already set and returns true at once.
        if (!incidentInProgress.compareAndSet(false, true)) return true
        return try {
            sendDiagnosticEvent("native_show_display_external_destroy", adObject = adObject)
            // This runs before the sdkAlreadyDestroyed check, so it is called even when no
            // recovery is attempted.
            val taskRemoved = AdTaskRemovalDetectionService.consumeTaskRemoved()
            if (sdkAlreadyDestroyed) return false
            val recovered = attemptDisplayRecovery(taskRemoved)
            if (recovered) incidentInProgress.set(false)
            recovered
        } catch (c: CancellationException) {
            throw c
        } catch (_: Throwable) {
            false
        }
    }

    fun stop() {
        AdTaskRemovalDetectionService.stop(context)
    }

    /** Relaunches the display once the host is foregrounded; each wait is bounded by RECOVERY_TIMEOUT_MS. */
    private suspend fun attemptDisplayRecovery(taskRemoved: Boolean): Boolean {
        sendDiagnosticEvent("native_show_display_recovery_attempt", adObject = adObject)

        if (taskRemoved) {
            fail("task_removed")
            return false
        }
        // Give up when the display has been hidden for too long.
        val hiddenAt = displayHiddenAtMs.get()
        // Example: hidden at 10,000 ms and now at 45,000 ms gives an age of 35,000 ms, which
        // exceeds the 30,000 ms default when the flag is 0, so recovery fails.
        if (hiddenAt != 0L &&
            SystemClock.elapsedRealtime() - hiddenAt >
            (
                sessionRepository.featureFlags
                    .recoverFullscreenDisplayMaxBackgroundAgeMs
                    .takeIf { it != 0 }
                    ?.toLong() ?: DEFAULT_MAX_BACKGROUND_AGE_MS
                )
        ) {
            fail("background_age_exceeded")
            return false
        }
        // Wait for a foregrounded host activity.
        val activity =
            withTimeoutOrNull(RECOVERY_TIMEOUT_MS) {
                // Takes the first Focused state whose activity reference is still alive and skips
                // states without one.
                focusRepository.focusState
                    .mapNotNull { (it as? FocusState.Focused)?.activity?.get() }
                    .first()
            }
                ?: run {
                    fail("foreground_timeout")
                    return false
                }
        // When the ad was shown on a still-alive activity, recovery proceeds only on that same
        // instance; a missing or cleared reference skips this check.
        adObject?.activity?.get()?.let { if (it !== activity) return fail("host_mismatch").let { false } }

        // Relaunch the display and wait for it to report back.
        val confirmed = withTimeoutOrNull(RECOVERY_TIMEOUT_MS) {
            coroutineScope {
                // Started undispatched so it is already collecting before launchDisplay runs, and
                // a reply sent right after the launch is not missed; any display message for this
                // opportunity counts as confirmation.
                val confirmation = async(start = CoroutineStart.UNDISPATCHED) {
                    AndroidFullscreenWebViewAdPlayer.displayMessages.first { it.opportunityId == opportunityId }
                }
                // A launch failure throws here, cancels the confirmation wait and leaves
                // attemptDisplayRecovery without sending a failure event.
                launchDisplay(activity).getOrThrow()
                confirmation.await()
            }
        }
        if (confirmed == null) {
            fail("confirm_timeout")
            return false
        }
        sendDiagnosticEvent("native_show_display_recovery_success", adObject = adObject)
        return true
    }

    private fun fail(reason: String) {
        sendDiagnosticEvent(
            "native_show_display_recovery_failure",
            tags = mapOf("reason" to reason),
            adObject = adObject,
        )
    }

    private fun launchDisplay(startContext: Context): Result<Unit> {
        // A configured value of 0 selects NEW_TASK plus NO_ANIMATION.
        val flags = sessionRepository.nativeConfiguration.overwriteIntentFlagActivity
            .takeIf { it != 0 }
            ?: (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)

        fun attempt(flags: Int): Result<Unit> =
            runCatching {
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(startContext, getIntent(startContext, flags))
            }

        // If the configured flags fail, one retry uses the default flags; if the defaults were
        // already in use, the first error is rethrown.
        return attempt(flags).recoverCatching {
            if (flags != (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)) {
                attempt(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .getOrThrow()
            } else {
                throw it
            }
        }
    }

    /**
     * The start context is the focused activity found by attemptDisplayRecovery; addFlags adds to
     * the intent's flags rather than replacing them.
     */
    private fun getIntent(providedContext: Context, flags: Int): Intent = Intent(providedContext, FullScreenWebViewDisplay::class.java).also { intent ->
        intent.putExtra("opportunityId", opportunityId)
        showOptions.unityAdsShowOptions?.let {
            // Show options travel as a JSON string and are left out when absent.
            intent.putExtra("showOptions", JSONObject(it).toString())
        }
        intent.addFlags(flags)
        // The display opens in the orientation of the currently resumed activity.
        intent.putExtra(
            "orientation",
            orientationRepository.resumedActivityOrientation.value.toInt(),
        )
        intent.putExtra(EXTRA_RECOVERY_REATTACH, true)
    }
}
