/*
 * Stand-in for an outside class the launcher activity calls from onCreate; what it does is not
 * known from this tree, so here it does nothing.
 */
package androidx.loader.app.services;

import android.app.Activity;

public final class l {
    public static void j(Activity activity) {}
}
