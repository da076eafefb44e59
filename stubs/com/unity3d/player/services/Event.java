/*
 * Stand-in for an outside hook of the Unity player that the launcher activity can run; what it
 * does is not known from this tree, so here it does nothing.
 */
package com.unity3d.player.services;

import android.app.Activity;

public class Event {
    public Event(Activity activity) {}
    public void runOn() {}
}
