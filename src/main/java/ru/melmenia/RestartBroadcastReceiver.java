/*
 * Reschedules background update work for every saved widget on each broadcast it receives. IDs
 * come from "="-joined strings in two preferences files, and each ID is passed, with its saved
 * interval (default 30), to the matching runWorker.
 */
package ru.melmenia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;

public class RestartBroadcastReceiver extends BroadcastReceiver
{
	final String LOG_TAG = "DEBUG_TAG_RESTART_BROADCAST";
	public RestartBroadcastReceiver()
	{
	}

	@Override
	public void onReceive(Context ctxt, Intent intent)
	{
		Log.d(LOG_TAG, "onReceive " + intent.getAction());
		SharedPreferences widgetSharedPreferences;
		String widgetSharedString;
		int timeUpdate;
		widgetSharedPreferences = ctxt.getSharedPreferences("Widget_Count_Preferences_",Context.MODE_PRIVATE);
		widgetSharedString = widgetSharedPreferences.getString("Widget_IDS_", "");
		// Splitting on "=" can give empty strings, for example from a leading separator, and those
		// are skipped; Integer.parseInt needs every other piece to be decimal.
		for (String id : widgetSharedString.split("="))
		{
			if (id.compareTo("")!=0)
			{
				Log.d(LOG_TAG, "Internet is on. Обновление ЦБ РФ № " + id);
				// The interval key is the prefix plus the widget ID, for example
				// "Widget_TIME_Update_12"; 30 is used when nothing was saved.
				timeUpdate = widgetSharedPreferences.getInt("Widget_TIME_Update_"+id, 30);
				UpdateWorkWidgetTSBRF.runWorker(ctxt, Integer.parseInt(id),timeUpdate);
			}
		}
		// MMVB IDs and their intervals live in a separate preferences file, under the
		// "Widget_MMVB_TIME_Update_" key prefix.
		widgetSharedPreferences = ctxt.getSharedPreferences("Widget_MMVB_Count_Preferences_",Context.MODE_PRIVATE);
		widgetSharedString = widgetSharedPreferences.getString("Widget_MMVB_IDS_", "");
		for (String id : widgetSharedString.split("="))
		{
			if (id.compareTo("")!=0)
			{
				Log.d(LOG_TAG, "Internet is on. Обновление ММВБ № " + id);
				timeUpdate = widgetSharedPreferences.getInt("Widget_MMVB_TIME_Update_"+id, 30);
				UpdateWorkWidgetMMVB.runWorker(ctxt, Integer.parseInt(id),timeUpdate);
			}
		}
	}

	private boolean haveNetworkConnection(Context context)
	{
		boolean haveConnection = false;

		ConnectivityManager cm =
				(ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		{
			haveConnection = (cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isConnected();
		}

		return haveConnection;
	}
}
