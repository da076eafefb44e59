/*
 * Stand-in for WorkManager's WorkerParameters: the input data of one run.
 */
package androidx.work;

public final class WorkerParameters {
    final Data inputData;

    WorkerParameters(Data inputData) {
        this.inputData = inputData;
    }
}
