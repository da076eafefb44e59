/*
 * Stand-in for androidx.startup's AppInitializer: it creates each Initializer once, its
 * dependencies first, and discovers the ones named in the provider's meta-data (value
 * "androidx.startup").
 */
package androidx.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {
    private static AppInitializer instance;
    private final Context context;
    private final Map<Class<?>, Object> initialized = new HashMap<>();

    private AppInitializer(Context context) { this.context = context.getApplicationContext(); }

    public static synchronized AppInitializer getInstance(Context context) {
        // one per application: a test host may start a new one in the same process
        if (instance == null || instance.context != context.getApplicationContext()) instance = new AppInitializer(context);
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T initializeComponent(Class<? extends Initializer<T>> component) {
        return (T) doInitialize(component, new HashSet<>());
    }

    private synchronized Object doInitialize(Class<?> component, Set<Class<?>> initializing) {
        if (initialized.containsKey(component)) return initialized.get(component);
        if (!initializing.add(component)) throw new IllegalStateException("Cycle in " + component.getName());
        try {
            Initializer<?> initializer = (Initializer<?>) component.getDeclaredConstructor().newInstance();
            for (Class<?> dependency : initializer.dependencies()) doInitialize(dependency, initializing);
            Object result = initializer.create(context);
            initialized.put(component, result);
            return result;
        } catch (ReflectiveOperationException e) {
            // The library wraps any failure, not only reflective ones, in StartupException.
            throw new IllegalStateException(e);
        } finally {
            initializing.remove(component);
        }
    }

    void discoverAndInitialize(Class<?> provider) throws PackageManager.NameNotFoundException, ClassNotFoundException {
        ProviderInfo info = context.getPackageManager().getProviderInfo(
                new ComponentName(context.getPackageName(), provider.getName()), PackageManager.GET_META_DATA);
        Bundle metadata = info.metaData;
        if (metadata == null) return;
        for (String key : metadata.keySet()) {
            // A named class that is not an Initializer throws ClassCastException at the cast in
            // doInitialize; the library skips such classes.
            if ("androidx.startup".equals(metadata.getString(key))) {
                doInitialize(Class.forName(key), new HashSet<>());
            }
        }
    }
}
