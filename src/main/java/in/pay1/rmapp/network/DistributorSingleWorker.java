/*
 * WorkManager Worker subclass whose constructor passes the context and parameters that WorkManager
 * supplies straight to the Worker superclass.
 */
package in.pay1.rmapp.network;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class DistributorSingleWorker extends Worker {

    public DistributorSingleWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        return null;
    }
}
