/*
 * Stand-in for WorkManager's ListenableWorker: the context and input of a worker, and its result.
 */
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters params;

    public ListenableWorker(Context appContext, WorkerParameters params) {
        this.appContext = appContext;
        this.params = params;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final Data getInputData() {
        return params.inputData;
    }

    /**
     * Only success and failure here; the library also offers retry and results carrying output
     * Data.
     */
    public static final class Result {
        private final boolean success;

        private Result(boolean success) {
            this.success = success;
        }

        public static Result success() {
            return new Result(true);
        }

        public static Result failure() {
            return new Result(false);
        }

        @Override
        public String toString() {
            return success ? "Success" : "Failure";
        }
    }
}
