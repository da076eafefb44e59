/*
 * Stand-in for WorkManager's OneTimeWorkRequest: a worker class to run once after a delay, with
 * its input data and tags.
 */
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest {
    final Class<? extends ListenableWorker> workerClass;
    final long delayMillis;
    final Data inputData;
    final Set<String> tags;

    private OneTimeWorkRequest(Builder builder) {
        workerClass = builder.workerClass;
        delayMillis = builder.delayMillis;
        inputData = builder.inputData;
        tags = new HashSet<>(builder.tags);
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private long delayMillis;
        private Data inputData = new Data.Builder().build();
        /**
         * Starts with no tags; the library's builder also tags each request with the worker class
         * name, so cancelling by that name works.
         */
        private final Set<String> tags = new HashSet<>();

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInitialDelay(long duration, TimeUnit unit) {
            delayMillis = unit.toMillis(duration);
            return this;
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public Builder setInputData(Data data) {
            inputData = data;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
