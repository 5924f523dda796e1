package ru.melmenia;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Lets WorkManager start on demand: the manifest carries no InitializationProvider for it.
 */
public class KursyApplication extends Application implements Configuration.Provider {

	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}
}
