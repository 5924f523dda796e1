/*
 * Runs a periodic, network-constrained WorkManager job for one widget and sends an update
 * broadcast for that widget to KursyWidgetProvider each time it runs. The job is tagged with the
 * widget id. runWorker cancels any job with that tag before it enqueues a new one, and stopWorker
 * uses the same tag to end the updates.
 */
package ru.melmenia;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

public class UpdateWorkWidgetTSBRF extends Worker {

    private static final String WIDGET_TSBRF_ID = "ru.melmenia.WIDGET_TSBRF_ID";
    /**
     * A tag such as "Widget_TSBRF_ID-12" identifies the job of widget 12, for both scheduling and
     * cancelling.
     */
    private static final String KURSI_TSBRF_TAG = "Widget_TSBRF_ID-";
    private Context mContext;

    static void runWorker(Context ctx, int mAppWidgetId, int periodMinute) {
        String workTag = KURSI_TSBRF_TAG + mAppWidgetId;
        // Clearing existing work under this tag keeps at most one periodic job per widget from
        // these calls.
        stopWorker(ctx, mAppWidgetId);
        Data updateWorkData =  new Data.Builder().putInt(WIDGET_TSBRF_ID, mAppWidgetId).build();
        Constraints workConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // The period is in minutes. WorkManager lifts values under its 15-minute floor up to that
        // floor.
        PeriodicWorkRequest updateWorkRequest  = new PeriodicWorkRequest.Builder(UpdateWorkWidgetTSBRF.class, periodMinute, TimeUnit.MINUTES)
                .setConstraints(workConstraints)
                .setInputData(updateWorkData)
                .addTag(workTag)
                .build();
        WorkManager.getInstance(ctx).enqueue(updateWorkRequest);
    }

    static void stopWorker(Context ctx, int mAppWidgetId) {
        String workTag = KURSI_TSBRF_TAG + mAppWidgetId;
        WorkManager instance = WorkManager.getInstance(ctx);
        instance.cancelAllWorkByTag(workTag);
    }

    public UpdateWorkWidgetTSBRF(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        // A job enqueued without the id reads -1 and skips the broadcast.
        int mWidgetID = getInputData().getInt(WIDGET_TSBRF_ID, -1);
        if(mWidgetID!= -1) {
            Intent updateIntent = new Intent(mContext.getApplicationContext(), KursyWidgetProvider.class);
            updateIntent.setAction("ru.melmenia.UpdateWidgetAction");
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetID);
            // The extra is a byte with value 0, so the receiver must read it with a byte getter.
            updateIntent.putExtra("IS_UPDATE_CLICK_", (byte)0);
            mContext.sendBroadcast(updateIntent);
        }
        Log.d("DEBUG_TAG_WorkMng", "Worker TSBRF finish in widget id - " + mWidgetID);
        // Success is returned in both branches, so a missing id never causes a retry.
        return Result.success();
    }

}
