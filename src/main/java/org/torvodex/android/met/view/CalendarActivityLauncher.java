/*
 * Builds an insert intent for the calendar's new-event screen from values given through chained
 * setters, and fires it when the view it listens to is clicked. Each setter returns this, so the
 * details are set in one chain before the launcher is attached as a click listener. A click first
 * sends an analytics action carrying the title, then starts the activity.
 */
package org.torvodex.android.met.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import org.torvodex.android.met.analytics.UIActionCategory;

import java.util.GregorianCalendar;

/**
 * Opens the calendar's new-event screen filled with the given details. Months are zero-based, as
 * in java.util.Calendar.
 */
public class CalendarActivityLauncher implements View.OnClickListener {

	private String mTitle;
	private String mDescription;
	private String mEventLocation;
	/**
	 * Start and end are epoch milliseconds; if left unset they stay 0 and are still sent as the
	 * event times.
	 */
	private long mStartTime;
	private long mEndTime;

	public CalendarActivityLauncher setTitle(String title)
	{
		mTitle = title;
		return this;
	}

	public CalendarActivityLauncher setDescription(String description)
	{
		mDescription = description;
		return this;
	}

	public CalendarActivityLauncher setEventLocation(String eventLocation)
	{
		mEventLocation = eventLocation;
		return this;
	}

	public CalendarActivityLauncher setStartTime(int year, int month, int dayOfMonth, int hourOfDay, int minute)
	{
		// GregorianCalendar reads these fields in the device's default time zone, with seconds and
		// milliseconds at zero.
		mStartTime = new GregorianCalendar(year, month, dayOfMonth, hourOfDay, minute).getTimeInMillis();
		return this;
	}

	public CalendarActivityLauncher setEndTime(int year, int month, int dayOfMonth, int hourOfDay, int minute)
	{
		mEndTime = new GregorianCalendar(year, month, dayOfMonth, hourOfDay, minute).getTimeInMillis();
		return this;
	}

	@Override
	public void onClick(View v)
	{
		// The tap is recorded before the intent is tried, so it is counted even when no calendar
		// app opens.
		new UIActionCategory().newSaveToCalendarTappedAction(mTitle).send(v.getContext());
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mStartTime)
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, mEndTime)
				.putExtra(CalendarContract.Events.TITLE, mTitle)
				.putExtra(CalendarContract.Events.DESCRIPTION, mDescription)
				.putExtra(CalendarContract.Events.EVENT_LOCATION, mEventLocation);
		try
		{
			v.getContext().startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// No calendar app installed; nothing to open.
		}
	}
}
