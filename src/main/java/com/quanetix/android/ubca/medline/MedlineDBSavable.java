/*
 * Base for Medline items that can be stored in the app database. Each item gets a millisecond
 * timestamp that defaults to construction time and can be replaced when a stored item is restored.
 * Subclasses supply the serialized value, key, display name, type and position, and formatTimeAgo
 * turns the timestamp into a relative label.
 */
package com.quanetix.android.ubca.medline;

import android.content.Context;
import android.os.Parcelable;

import com.quanetix.android.ubca.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class MedlineDBSavable implements Parcelable {
	protected long timestamp;								// saved time
	
	public MedlineDBSavable() {
		timestamp = System.currentTimeMillis();
	}
	
	public abstract String serialize();						// value used in db
	public abstract int getPosition();
	public abstract String getDisplayName();				// short name to display in list
	public abstract SavableType getType();					// corresponding type
	public abstract String getKey();						// identifying value
	
	public final long getTimestamp() { return timestamp; }
	public final void setTimestamp(long ts) { this.timestamp = ts; }
	
	public final String formatTimeAgo(Context context) {
		// Write a nicely formatted time string with the elapsed
		// time since stored the timestamp.
		String retVal = "";
		try {
			Date start = new Date(timestamp);
			Date end = new Date(System.currentTimeMillis());
			long elapsed = end.getTime() - start.getTime();
			// A timestamp up to five minutes old, or one in the future, gives just now.
			if (elapsed <= 1000L*60L*5L)
				retVal = context.getString(R.string.just_now);
			else {
				Calendar s = Calendar.getInstance();
				s.setTime(start);
				Calendar e = Calendar.getInstance();
				e.setTime(end);
				
				// Under a day but on a different day of the month, e.g. 23:00 to 09:00, falls
				// through to yesterday.
				if (elapsed < 1000L*60L*60L*24L
						&& s.get(Calendar.DAY_OF_MONTH) == e.get(Calendar.DAY_OF_MONTH))
					retVal = context.getString(R.string.today);
				else if (elapsed <= 1000L*60L*60L*24L)
					retVal = context.getString(R.string.yesterday);
				else if (elapsed <= 1000L*60L*60L*24L*7L) {
					// Days are rounded up by one, e.g. 30 hours elapsed gives 30/24 = 1, plus 1 =
					// 2 days ago, and 6.5 days gives 7.
					long days = elapsed/(1000L*60L*60L*24L) + 1L;
					retVal = "" + days + " " + context.getString(R.string.days_ago);
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
					retVal = sdf.format(start);
				}
			}
		}
		catch (NumberFormatException ex) {}
		
		return retVal;
	}
}
