/*
 * Stand-in for the Unity player (the engine is not rebuilt here): a plain view that the launcher
 * activity shows, and UnitySendMessage, which logs each message the game would receive under the
 * tag "UnityPlayer" and keeps it in sentMessages.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Each message sent, as "object.method(message)". */
    public static final List<String> sentMessages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents events) {
        super(context);
        if (context instanceof Activity) currentActivity = (Activity) context;
        Log.i("UnityPlayer", "player created");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        sentMessages.add(line);
        Log.i("UnityPlayer", "UnitySendMessage " + line);
    }

    public boolean injectEvent(InputEvent event) { return true; }
    public void configurationChanged(Configuration config) {}
    public void windowFocusChanged(boolean hasFocus) {}
    public void newIntent(Intent intent) {}
    public void pause() { Log.i("UnityPlayer", "pause"); }
    public void resume() { Log.i("UnityPlayer", "resume"); }
    public void lowMemory() {}
    public void destroy() { if (currentActivity == getContext()) currentActivity = null; }
}
