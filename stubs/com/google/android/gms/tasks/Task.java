/*
 * Stand-in for Play services' Task: a task that is already complete with a result or an error;
 * listeners run on the main thread.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> completed(T result) { return new Task<>(result, null); }

    public static <T> Task<T> failed(Exception exception) { return new Task<>(null, exception); }

    public boolean isComplete() { return true; }

    public boolean isSuccessful() { return exception == null; }

    public T getResult() { return result; }

    /** The result, or the error when it is of the given type. */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) throw type.cast(exception);
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    public Exception getException() { return exception; }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) handler.post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) handler.post(() -> listener.onFailure(exception));
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        handler.post(() -> listener.onComplete(this));
        return this;
    }

    /** As addOnCompleteListener; the activity only scopes the listener there. */
    public Task<T> addOnCompleteListener(android.app.Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public interface OnSuccessListener<R> { void onSuccess(R result); }

    public interface OnFailureListener { void onFailure(Exception e); }

    public interface OnCompleteListener<R> { void onComplete(Task<R> task); }
}
