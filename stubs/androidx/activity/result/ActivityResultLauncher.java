/*
 * Stand-in for androidx.activity's ActivityResultLauncher: starts the contract's intent for a
 * result.
 */
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);

    /** Results that come after this reach no callback. */
    public void unregister() {
    }
}
