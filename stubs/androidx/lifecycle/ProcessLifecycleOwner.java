/*
 * Stand-in for androidx.lifecycle-process's ProcessLifecycleOwner: the process is created once
 * get() is first called, started while any activity is started and resumed while any is resumed;
 * ProcessLifecycleInitializer attaches it to the application's activities at start.
 */
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner instance = new ProcessLifecycleOwner();
    private final LifecycleRegistry registry = new LifecycleRegistry(this);
    private int started;
    private int resumed;
    private boolean attached;

    private ProcessLifecycleOwner() {
        // Sends ON_CREATE when the class loads; the library sends it in attach.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    public static LifecycleOwner get() { return instance; }

    static void attach(Application application) {
        if (instance.attached) return;
        instance.attached = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) {
                if (instance.started++ == 0) instance.registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
            }
            @Override public void onActivityResumed(Activity a) {
                if (instance.resumed++ == 0) instance.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            }
            @Override public void onActivityPaused(Activity a) {
                // Sent at once here; the library delays pause and stop briefly so a configuration
                // change does not trigger them.
                if (--instance.resumed == 0) instance.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            }
            @Override public void onActivityStopped(Activity a) {
                if (--instance.started == 0) instance.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    @Override
    public Lifecycle getLifecycle() { return registry; }
}
