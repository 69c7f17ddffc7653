/*
 * Gives a test WorkerParameters for a WorkInfo: same id and tags, empty input, attempt 0, tasks
 * run on the calling thread, other services null.
 */
package com.weldevel.app;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;

/** The parameters WorkManager hands a worker it runs for the given work. */
final class WorkerRun {
    static WorkerParameters params(WorkInfo work) {
        return new WorkerParameters(work.getId(), Data.EMPTY, work.getTags(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
    }
}
