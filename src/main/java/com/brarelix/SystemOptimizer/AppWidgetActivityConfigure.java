/*
 * Configuration screen for the home-screen widget. It sets RESULT_CANCELED first, so leaving early
 * cancels placing the widget. When extras are present, it pushes the initial widget layout to the
 * given id and returns RESULT_OK carrying that id.
 */
package com.brarelix.SystemOptimizer;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

public class AppWidgetActivityConfigure extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		setContentView(R.layout.shortcut_show_message);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Log.d("AppWidgetActivityConfigure", "onCreate.....start....");
			// Without the id extra this falls back to INVALID_APPWIDGET_ID, and that value is
			// still used for the update and the result.
			int mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(getApplicationContext());
			RemoteViews appWidgetView = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.appwidget_provider_inital);
			appWidgetManager.updateAppWidget(mAppWidgetId, appWidgetView);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			Log.d("AppWidgetActivityConfigure", "onCreate.....end....");
		}
	}
}
