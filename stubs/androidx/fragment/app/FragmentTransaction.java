/*
 * Stand-in for androidx.fragment's FragmentTransaction: adds headless fragments, created at once.
 */
package androidx.fragment.app;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final Map<String, Fragment> added = new LinkedHashMap<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        // A repeated tag replaces the earlier fragment; the library keeps both.
        added.put(tag, fragment);
        return this;
    }

    public void commitNowAllowingStateLoss() {
        for (Map.Entry<String, Fragment> entry : added.entrySet()) {
            entry.getValue().activity = manager.activity;
            manager.fragments.put(entry.getKey(), entry.getValue());
            entry.getValue().onCreate(null);
        }
    }
}
