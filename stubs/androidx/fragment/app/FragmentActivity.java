/*
 * Stand-in for androidx.fragment's FragmentActivity: a platform Activity that is a LifecycleOwner,
 * its lifecycle following the activity's own callbacks; it holds headless fragments, destroyed with
 * it, and hands activity results to the callbacks they registered.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class FragmentActivity extends Activity implements LifecycleOwner {
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final FragmentManager fragmentManager = new FragmentManager(this);
    /**
     * Handlers live only in this instance, so a result reaching a recreated activity finds none
     * and goes to the platform method; the library saves registrations across recreation.
     */
    private final SparseArray<ResultHandler<?>> results = new SparseArray<>();
    private int nextRequestCode = 0x10000;

    public FragmentManager getSupportFragmentManager() { return fragmentManager; }

    <O> int registerResult(ActivityResultContract<?, O> contract, ActivityResultCallback<O> callback) {
        int requestCode = nextRequestCode++;
        results.put(requestCode, new ResultHandler<>(contract, callback));
        return requestCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler<?> handler = results.get(requestCode);
        if (handler != null) {
            results.remove(requestCode);
            handler.deliver(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static final class ResultHandler<O> {
        final ActivityResultContract<?, O> contract;
        final ActivityResultCallback<O> callback;

        ResultHandler(ActivityResultContract<?, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }

    @Override
    public Lifecycle getLifecycle() { return lifecycleRegistry; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Fragments get only onCreate, at commit, and onDestroy here; the library also moves them
        // through start, resume, pause and stop.
        for (Fragment fragment : fragmentManager.fragments.values()) fragment.onDestroy();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }
}
