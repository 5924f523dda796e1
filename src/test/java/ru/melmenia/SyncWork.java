package ru.melmenia;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Makes WorkManager keep its database in memory and run its bookkeeping on the calling thread,
 * so a test sees the work a job enqueued or cancelled at once.
 */
final class SyncWork {
	static void install(Context context) {
		Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
		WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
				new WorkManagerTaskExecutor(Runnable::run), true));
	}

	/** Periods in minutes of the work with this tag that is still enqueued. */
	static List<Long> enqueuedMinutes(Context context, String tag) throws Exception {
		List<Long> minutes = new ArrayList<>();
		for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosByTag(tag).get()) {
			if (info.getState() == WorkInfo.State.ENQUEUED) {
				minutes.add(TimeUnit.MILLISECONDS.toMinutes(WorkManagerImpl.getInstance(context).getWorkDatabase()
						.workSpecDao().getWorkSpec(info.getId().toString()).intervalDuration));
			}
		}
		return minutes;
	}
}
