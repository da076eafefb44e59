/*
 * Stand-in for androidx.lifecycle-process's initializer: androidx.startup runs it at start, and it
 * attaches ProcessLifecycleOwner to the application's activities.
 */
package androidx.lifecycle;

import android.app.Application;
import android.content.Context;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

public final class ProcessLifecycleInitializer implements Initializer<LifecycleOwner> {
    @Override
    public LifecycleOwner create(Context context) {
        ProcessLifecycleOwner.attach((Application) context.getApplicationContext());
        return ProcessLifecycleOwner.get();
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() { return Collections.emptyList(); }
}
