/*
 * Text view that shows how far a date lies from now. Under a minute it shows a fixed phrase. Under
 * an hour, a day or a week it shows a pluralized count of minutes, hours or days, and beyond that
 * an abbreviated date. A string is first parsed as an ISO date and time, and setPreformattedText
 * skips the formatting.
 */
package net.galberix.lib.android.widget;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valritix.kiwi.android.R;

import java.util.Date;

import net.galberix.lib.android.content.util.ISODateFormatter;

/**
 * Date view that will use the general properties of the time span to display a
 * friendlier date time.
 */
public class FuzzyDateView extends TextView {

	private final static int SECOND = 1000;
	private final static int MINUTE = 60 * SECOND;
	private static final int HOUR = MINUTE * 60;
	private static final int DAY = HOUR * 24;
	private static final int WEEK = DAY * 7;

	public FuzzyDateView(Context context) {
		super(context);
	}

	public FuzzyDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FuzzyDateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set the sourceDate to the fuzzy date
	 */
	public void setText(final Date sourceDate) {
		super.setText(getFormattedQuantity(sourceDate));
	}

	public void setText(final String dateAndTimeString) {
		final Date sourceDate = ISODateFormatter
				.parseISODateAndTime(dateAndTimeString);
		setText(sourceDate);
	}

	public void setPreformattedText(final String dateAndTimeString) {
		super.setText(dateAndTimeString);
	}

	private String getFormattedQuantity(final Date sourceDate) {
		final long dateInMillis = sourceDate.getTime();
		// The absolute difference makes a date in the future read the same as one equally far in
		// the past.
		final long delta = Math.abs((new Date()).getTime() - dateInMillis);
		final int quantity = getQuantity(delta);
		// The branches test the same bounds as getQuantity, so the count always matches the unit;
		// a delta of 5,400,000 ms (90 minutes) is past an hour but under a day, so the hours
		// plural gets 1.
		return delta < MINUTE ? getString(R.string.view_fuzzydate_moments)
				: delta < HOUR ? getQuantityString(R.plurals.view_fuzzydate_minute, quantity)
						: delta < DAY ? getQuantityString(R.plurals.view_fuzzydate_hours, quantity)
								: delta < WEEK ? getQuantityString(R.plurals.view_fuzzydate_day, quantity)
										: DateUtils.formatDateTime(getContext(), dateInMillis, DateUtils.FORMAT_ABBREV_ALL);

	}

	private static int getQuantity(final long timeDiffValue) {
		// @formatter:off
		return timeDiffValue < HOUR ? 
				(int) (timeDiffValue / MINUTE) : 
				timeDiffValue < DAY ? 
					(int) (timeDiffValue / HOUR) : timeDiffValue < WEEK ? 
						(int) (timeDiffValue / DAY) : (int) timeDiffValue;
			
		// @formatter:on
	}

	private String getString(final int ref) {
		return getContext().getString(ref);
	}

	private String getQuantityString(final int ref, final int quantity) {
		// The count is passed twice, once to choose the plural form and once as the format
		// argument it fills in.
		return getContext().getResources().getQuantityString(ref, quantity,
				quantity);
	}
}
