package com.quanetix.android.ubca;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.RemoteViews;

import java.util.List;

/**
 * 
 * Search widget that opens the main activity in widget search mode.
 * 
 */
public class SearchWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each widget instance gets its own RemoteViews, but all share the same click intent.
		for (int n = 0; n < appWidgetIds.length; ++n) {
			int id = appWidgetIds[n];
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.search_widget_rl);

			Intent intent = new Intent();			
			intent.setClass(context, MainActivity.class);

			/* if the voice intent is present we will use the voice button,
			 * else we use the search button, and hide the other */
			Intent checkIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			List<ResolveInfo> activities = context.getPackageManager()
					.queryIntentActivities(checkIntent, 0);

			int buttonViewId = 0;
			// Exactly one button is visible, and only that one gets the click intent.
			if (activities.size() != 0) {
				views.setViewVisibility(R.id.voice_search_ib, View.VISIBLE);
				views.setViewVisibility(R.id.search_ib, View.GONE);
				buttonViewId = R.id.voice_search_ib;
			}
			else {
				views.setViewVisibility(R.id.voice_search_ib, View.GONE);
				views.setViewVisibility(R.id.search_ib, View.VISIBLE);
				buttonViewId = R.id.search_ib;
			}
			
			// The action marks the launch as a widget search for MainActivity.
			intent.setAction(ExtraKey.widget_search.name());
			// Request code 0 and only the immutable flag, so every instance reuses the same PendingIntent.
			PendingIntent pend = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			views.setOnClickPendingIntent(buttonViewId, pend);
			
			String title = context.getString(R.string.app_name);

			views.setTextViewText(R.id.search_widget_tv, title);			
			appWidgetManager.updateAppWidget(id, views);
		}
	}
		
}
