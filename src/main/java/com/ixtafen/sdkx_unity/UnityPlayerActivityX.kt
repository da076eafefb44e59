/*
 * Hosts a Unity player view inside an AppCompat activity, which builds the player in onCreate
 * after rewriting the "unity" intent extra and then forwards input, focus, configuration, intent
 * and memory callbacks to it. The resizable-window flag decides which lifecycle pair drives the
 * player: with it set, the player pauses on stop and resumes on start; without it, on pause and
 * resume, except while finishing. mUnityPlayer must be assigned in onCreate before any forwarding
 * callback touches it.
 */
package com.ixtafen.sdkx_unity

import com.ixtafen.sdkx.extension.Extensions
import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.services.l
import com.unity3d.player.IUnityPlayerLifecycleEvents
import com.unity3d.player.UnityPlayer
import com.unity3d.player.services.Event

@Suppress("unused")
open class UnityPlayerActivityX : AppCompatActivity(), IUnityPlayerLifecycleEvents {
    /**
     * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    protected lateinit var mUnityPlayer: UnityPlayer

        /**
         * Set once in onCreate and never recomputed, so later changes to multi-window mode do not
         * switch the pause/resume pair.
         */
        private var allowResize: Boolean = false

    // Override this in your custom UnityPlayerActivity to tweak the command line arguments passed to the Unity Android Player
    // UnityPlayerActivityX calls this from 'onCreate'
    // @param cmdLine The current command line arguments, may be null
    // @return The modified command line string
    protected open fun updateUnityCommandLineArguments(cmdLine: String?): String? {
        return cmdLine
    }

    /**
     * Returns true only when the activity is in multi-window mode and the manifest meta-data flag
     * is true; any exception, such as metaData being null, leaves the result false.
     */
    open fun getAllowResizableWindow(activity: Activity): Boolean {
        var isResizeableSet = false
        try {
            if (isInMultiWindowMode(activity)) {
                isResizeableSet = activity.applicationInfo.metaData.getBoolean("unity.allow-resizable-window")
            }
        } catch (e: Exception) {
        }
        return isResizeableSet
    }

    open fun injectEvent() {
        Event(this).runOn()
    }

    open fun isInMultiWindowMode(activity: Activity): Boolean {
        // The isInMultiWindowMode property exists from API 24, so older devices always report
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return activity.isInMultiWindowMode
        }
        return false
    }

    override fun onUnityPlayerUnloaded() {
        moveTaskToBack(true)
    }

    override fun onUnityPlayerQuitted() {
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_MULTIPLE events are injected here; other key events go through super
        // dispatch and reach onKeyDown or onKeyUp.
        if (event.action == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event)
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return mUnityPlayer.injectEvent(event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return mUnityPlayer.injectEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return mUnityPlayer.injectEvent(event)
    }

    // Pass generic motion events to Unity
    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        return mUnityPlayer.injectEvent(event)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mUnityPlayer.configurationChanged(newConfig)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mUnityPlayer.windowFocusChanged(hasFocus)
    }

    override fun onNewIntent(intent: Intent?) {
        // Replacing the stored intent makes later getIntent calls return this newest one.
        setIntent(intent)
        mUnityPlayer.newIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        allowResize = getAllowResizableWindow(this)

        // The rewritten command line is stored back under the same extra before the player is
        // constructed.
        val cmdLine = updateUnityCommandLineArguments(intent.getStringExtra("unity"))
        intent.putExtra("unity", cmdLine)

        // Passing this as the lifecycle listener routes the unload and quit callbacks to the
        // overrides above.
        mUnityPlayer = UnityPlayer(this, this)
        setContentView(mUnityPlayer)
        mUnityPlayer.requestFocus()
        l.j(this)
        // The game's billing calls go through this activity once the billing extension is on.
        if (Extensions.hasExt(Extensions.EXT_BILLING)) UnityGoogleBilling.init(this)
    }

    // Quit Unity
    override fun onDestroy() {
        // The player is torn down before the activity's own teardown runs.
        mUnityPlayer.destroy()
        super.onDestroy()
    }

    // Low Memory Unity
    override fun onLowMemory() {
        super.onLowMemory()
        mUnityPlayer.lowMemory()
    }

    // Trim Memory Unity
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only the running-critical level triggers lowMemory; every other level just goes to
        // super.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory()
        }
    }

    // Pause Unity
    override fun onPause() {
        super.onPause()
        // For example, with allowResize false and the activity not finishing, onPause reaches
        // player.pause(); with allowResize true, onStop does it instead.
        if (allowResize || isFinishing) return
        mUnityPlayer.pause()
    }

    // Resume Unity
    override fun onResume() {
        super.onResume()
        if (allowResize || isFinishing) return
        mUnityPlayer.resume()
    }

    // Stop Unity
    override fun onStop() {
        super.onStop()
        if (!allowResize) return
        mUnityPlayer.pause()
    }

    // Start Unity
    override fun onStart() {
        super.onStart()
        if (!allowResize) return
        mUnityPlayer.resume()
    }
}
