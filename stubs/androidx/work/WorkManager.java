/*
 * Stand-in for WorkManager: each enqueued request runs its worker, with its input data, on the main
 * looper once its delay has passed, unless its tag was cancelled before.
 */
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class WorkManager {
    private static WorkManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Pending> pending = new ArrayList<>();

    private WorkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WorkManager getInstance(Context context) {
        // one per application: a test host may start a new one in the same process
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WorkManager(context);
        }
        return instance;
    }

    public synchronized void enqueue(OneTimeWorkRequest request) {
        Pending work = new Pending(request);
        pending.add(work);
        handler.postDelayed(work, request.delayMillis);
    }

    public synchronized void cancelAllWorkByTag(String tag) {
        for (Pending work : new ArrayList<>(pending)) {
            if (work.request.tags.contains(tag)) {
                handler.removeCallbacks(work);
                pending.remove(work);
            }
        }
    }

    private final class Pending implements Runnable {
        final OneTimeWorkRequest request;

        Pending(OneTimeWorkRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            synchronized (WorkManager.this) {
                pending.remove(this);
            }
            try {
                Worker worker = (Worker) request.workerClass
                        .getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters(request.inputData));
                Log.i("WorkManager", request.workerClass.getSimpleName() + " " + worker.doWork());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
