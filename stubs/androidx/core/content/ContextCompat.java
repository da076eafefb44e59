/*
 * Stand-in for androidx.core's ContextCompat: the members this code calls, over the platform.
 */
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.concurrent.Executor;

public class ContextCompat {
    /**
     * Needs API 28 here; ContextCompat falls back on older releases.
     */
    public static Executor getMainExecutor(Context context) { return context.getMainExecutor(); }

    public static int getColor(Context context, int id) { return context.getColor(id); }

    public static Drawable getDrawable(Context context, int id) { return context.getDrawable(id); }

    public static int checkSelfPermission(Context context, String permission) { return context.checkSelfPermission(permission); }
}
