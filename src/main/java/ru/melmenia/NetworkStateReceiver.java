/*
 * Responds to connectivity broadcasts by keeping, in a private preferences file, a flag for
 * whether the device was last online and the time that state was saved. When the network returns
 * after being recorded as down, and more than 15 minutes have passed since that record, it sends
 * an update broadcast to each saved rates widget and each saved MMVB widget. A connected broadcast
 * while already marked online changes nothing.
 */
package ru.melmenia;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;

import java.util.Calendar;

public class NetworkStateReceiver extends BroadcastReceiver
{
	final private String LOG_TAG = "DEBUG_TAG_INTERNET";
	private static final String NETWORK_SERVICE_PREFERENCES = "Network_Preferences_";
	private static final String PREVIOUS_CONNECTION = "PREVIOUS_CONNECTION_";
	private static final String TIME_CONNECTION = "TIME_CONNECTION_";
	private static final long MINUTE = 60000;
	/**
	 * The threshold is MINUTE * NUMBER_MINUTES = 900000 ms, which is 15 minutes.
	 */
	private static final long NUMBER_MINUTES = 15;
	public boolean result;

	public NetworkStateReceiver()
	{

	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean connected = haveNetworkConnection(context);
		Log.d(LOG_TAG, "onReceive Internet Available=" + connected);
		Calendar calendarNow = Calendar.getInstance();
		if (connected)
		{
			SharedPreferences networkSharedPreferences = context.getSharedPreferences(NETWORK_SERVICE_PREFERENCES, Context.MODE_PRIVATE);
			// Defaults to true, so a connected broadcast with no saved state does nothing until an
			// offline broadcast has been recorded.
			boolean previousConnect = networkSharedPreferences.getBoolean(PREVIOUS_CONNECTION, true);
			if (!previousConnect)
			{
				// The saved time is when the loss was recorded, so this measures how long the
				// device was offline; a short outage skips the widget refresh but still resets the
				// state below.
				if (RaznitsaBolshePoroga(networkSharedPreferences,  calendarNow))
				{
					Log.d(LOG_TAG, "onReceive Internet update!" + intent.getAction());
					Intent widgetUpdateIntent;
					SharedPreferences widgetSharedPreferences;
					SharedPreferences mmvbSharedPreferences;
					String widgetSharedString;

					widgetSharedPreferences = context.getSharedPreferences("Widget_Count_Preferences_",Context.MODE_PRIVATE);
					widgetSharedString = widgetSharedPreferences.getString("Widget_IDS_", "");
					// Widget IDs are stored as one string joined by "=", so "12=15" splits into
					// "12" and "15". Empty pieces are skipped, and each remaining piece goes
					// through Integer.valueOf, so it must be a decimal integer.
					for (String id : widgetSharedString.split("=")) //обновляем все внедрённые в главный экран виджеты
					{
						if (id.compareTo("")!=0)
						{
							Log.d(LOG_TAG, "Internet is on. Обновление ЦБ РФ № " + id);
							widgetUpdateIntent = new Intent(context.getApplicationContext(), KursyWidgetProvider.class);
							widgetUpdateIntent.setAction("ru.melmenia.UpdateWidgetAction");
							widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,Integer.valueOf(id));
							widgetUpdateIntent.putExtra("IS_UPDATE_CLICK_",(byte)5);
							context.sendBroadcast(widgetUpdateIntent);
						}
					}

					//MMVB
					mmvbSharedPreferences = context.getSharedPreferences("Widget_MMVB_Count_Preferences_",Context.MODE_PRIVATE);
					widgetSharedString = mmvbSharedPreferences.getString("Widget_MMVB_IDS_", "");
					for (String id : widgetSharedString.split("=")) //обновляем все внедрённые в главный экран виджеты
					{

						if (id.compareTo("")!=0)
						{
							Log.d(LOG_TAG, "Internet is on. Обновление ММВБ № " + id);
							widgetUpdateIntent = new Intent(context.getApplicationContext(), KursyWidgetMMVBProvider.class);
							widgetUpdateIntent.setAction("ru.melmenia.UpdateWidgetMMVBAction");
							widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,Integer.valueOf(id));
							widgetUpdateIntent.putExtra("IS_UPDATE_CLICK_",(byte)5);
							context.sendBroadcast(widgetUpdateIntent);
						}
					}
				}
				// Runs whether or not the refresh was sent, marking the device online so that
				// later connected broadcasts return early.
				SharedPreferences.Editor editor = context.getSharedPreferences(NETWORK_SERVICE_PREFERENCES, Context.MODE_PRIVATE).edit();
				editor.putBoolean(PREVIOUS_CONNECTION, true);
				editor.putLong(TIME_CONNECTION, calendarNow.getTimeInMillis());
				editor.apply();
			}
		} else
		{
			// Each disconnected broadcast overwrites the time, so the 15-minute span counts from
			// the last such broadcast, not the first.
			SharedPreferences.Editor editor = context.getSharedPreferences(NETWORK_SERVICE_PREFERENCES, Context.MODE_PRIVATE).edit();
			editor.putBoolean(PREVIOUS_CONNECTION, false);
			editor.putLong(TIME_CONNECTION, calendarNow.getTimeInMillis());
			editor.apply();
			Log.d(LOG_TAG, "onReceive Internet does not exist!" + intent.getAction());
		}
	}

	private boolean RaznitsaBolshePoroga(SharedPreferences networkSharedPreferences,Calendar calendarNow)
	{
		boolean result;
		// A missing time defaults to 1000 ms after the epoch, which puts the difference far above
		// the threshold.
		long SaveTimeConnection = networkSharedPreferences.getLong(TIME_CONNECTION, 1000L);
		long difference = (calendarNow.getTimeInMillis() - SaveTimeConnection);
		Log.d(LOG_TAG, "onReceive Internet difference=" + difference);
		// Math.abs also treats a saved time in the future as a gap. For example, saved 1000000 and
		// now 1960000 give 960000, which exceeds 900000, so the result is true.
		result = Math.abs(difference) > (MINUTE * NUMBER_MINUTES);
		return result;
	}

	private boolean haveNetworkConnection(Context context)
	{
		boolean haveConnection = false;

		ConnectivityManager cm =
				(ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		{
			// Online only when an active network exists and reports itself connected; no active
			// network counts as offline.
			haveConnection = (cm.getActiveNetworkInfo() != null) && cm.getActiveNetworkInfo().isConnected();
		}

		return haveConnection;
	}
}
