/*
 * Formats timestamps as English text in fixed patterns and compares, parses and measures dates
 * with Calendar. Most formatters take seconds since the epoch: toCalendar turns them into
 * milliseconds, and a shared static SimpleDateFormat then renders the calendar's time.
 * describeElapsed and the isSame...AsNow checks take milliseconds instead, and formatLongMonthDay
 * takes a Calendar directly. The millisPer... constants give the unit sizes that describeElapsed
 * divides by. All formatting goes through the same static format objects, so changing one of the
 * public non-final fields changes the output of every caller.
 */
package com.pelvafen.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils
{
	public static String pacificZoneId = "America/Los_Angeles";
	
	public static String easternZoneId = "America/New_York";
	
	final public static TimeZone gmtZone = TimeZone.getTimeZone("GMT");
	
	/**
	 * TimeZone.getTimeZone falls back to GMT for an id it does not know, so both zones depend on
	 * the id strings above being valid.
	 */
	final public static TimeZone pacificZone = TimeZone.getTimeZone(pacificZoneId);
	
	final public static TimeZone easternZone = TimeZone.getTimeZone(easternZoneId);
	
	//
	// Date formatting utilities
	//
	
	private static String mediumDatePattern = "MMM d, yyyy";
	
	private static String shortDatePattern = "M/d/yy";
	
	private static String dateTimePattern = "MMM d, yyyy h:mm a";
	
	private static String dayTimePattern = "EEE h:mm a";
	
	/**
	 * Same pattern as dateTimePattern, so formatDateTime and formatMediumDateTime produce
	 * identical text.
	 */
	private static String dateTimeAltPattern = "MMM d, yyyy h:mm a";
	
	private static String shortDateTimePattern = "M/d/yy h:mm a";
	
	private static String weekdayMonthDayPattern = "EEEE, MMMM dd";
	
	private static String longDateTimePattern = "MMMM d, yyyy h:mm a";
	
	/**
	 * Every format is fixed to Locale.ENGLISH, so month and weekday names are English on any
	 * device; the time zone is still the device default, because none is set here.
	 */
	public static SimpleDateFormat mediumDateFormat = new SimpleDateFormat(mediumDatePattern, Locale.ENGLISH);
	
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(dateTimeAltPattern, Locale.ENGLISH);
	
	public static SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat(shortDateTimePattern, Locale.ENGLISH);
	
	public static SimpleDateFormat shortDateFormat = new SimpleDateFormat(shortDatePattern, Locale.ENGLISH);
	
	public static SimpleDateFormat mediumDateTimeFormat = new SimpleDateFormat(dateTimePattern, Locale.ENGLISH);
	
	public static SimpleDateFormat dayTimeFormat = new SimpleDateFormat(dayTimePattern, Locale.ENGLISH);
	
	public static SimpleDateFormat weekdayMonthDayFormat = new SimpleDateFormat(weekdayMonthDayPattern, Locale.ENGLISH);
	
	public static SimpleDateFormat longDateTimeFormat = new SimpleDateFormat(longDateTimePattern, Locale.ENGLISH);
	
	final public static SimpleDateFormat fullSlashDateFormat = new SimpleDateFormat("M/d/yyyy", Locale.ENGLISH);
	
	final public static SimpleDateFormat timeWithSecondsFormat = new SimpleDateFormat("h:mm:ss", Locale.ENGLISH);
	
	/**
	 * The trailing "z" appends the default zone's short name, for example "3:05 PM PST".
	 */
	final public static SimpleDateFormat timeZoneFormat = new SimpleDateFormat("h:mm a z", Locale.ENGLISH);
	
	final public static SimpleDateFormat compactTimeFormat = new SimpleDateFormat("h:mma", Locale.ENGLISH);
	
	final public static SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
	
	final public static SimpleDateFormat fullDateTimeZoneFormat = new SimpleDateFormat("EEE, MMM d, h:mm a z", Locale.ENGLISH);
	
	final public static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMM d", Locale.ENGLISH);
	
	final public static SimpleDateFormat longMonthDayFormat = new SimpleDateFormat("MMMM d", Locale.ENGLISH);
	
	public static long millisPerSecond = 1000;
	
	public static long millisPerMinute = 60 * millisPerSecond;
	
	public static long millisPerHour = 60 * millisPerMinute;
	
	public static long millisPerDay = 24 * millisPerHour;
	
	/**
	 * A month is fixed at 30 days and a year at 12 such months (360 days), so these are
	 * approximations and not calendar lengths.
	 */
	public static long millisPerMonth = 30 * millisPerDay;
	
	public static long millisPerYear = 12 * millisPerMonth;
	
	public static String formatMediumDate(long timestamp)
	{
		// Example: formatMediumDate(86400) reads one day after the epoch in seconds and prints it
		// in the "MMM d, yyyy" pattern, in the local zone.
		return mediumDateFormat.format(toCalendar(timestamp).getTime());
	}

	public static String formatDateTime(long timestamp)
	{
		return dateTimeFormat.format(toCalendar(timestamp).getTime());
	}
	
	public static String formatShortDateTime(long timestamp)
	{
		return shortDateTimeFormat.format(toCalendar(timestamp).getTime());
	}
	
	public static String formatShortDate(long timestamp)
	{
		return shortDateFormat.format(toCalendar(timestamp).getTime());
	}
	
	public static String formatWeekdayMonthDay(long timestamp)
	{
		return weekdayMonthDayFormat.format(toCalendar(timestamp).getTime());
	}
	
	public static String formatTimeZone(long timestamp)
	{
		return timeZoneFormat.format(toCalendar(timestamp).getTime());
	}
	
	public static String formatCompactTime(long time)
	{
		return compactTimeFormat.format(toCalendar(time).getTime());
	}
	
	public static String formatTime(long time)
	{
		return timeFormat.format(toCalendar(time).getTime());
	}
	
	public static String formatLongDateTime(long timestamp)
	{
		return longDateTimeFormat.format(toCalendar(timestamp).getTime());
	}
	
	/**
	 * Unlike the other formatters, this one takes a Calendar and does no seconds conversion.
	 */
	public static String formatLongMonthDay(Calendar cal)
	{
		return longMonthDayFormat.format(cal.getTime());
	}
	
	public static String formatMediumDateTime(long timestamp)
	{
		return mediumDateTimeFormat.format(toCalendar(timestamp).getTime());
	}
	
	public static String formatDayTime(long time)
	{
		return dayTimeFormat.format(toCalendar(time).getTime());
	}

	public static Calendar toCalendar(long timestamp)
	{ 
		Calendar result = Calendar.getInstance();
		
		// Input is in seconds; for example 86400 becomes 86,400,000 ms. Values beyond
		// Long.MAX_VALUE / 1000 overflow.
		result.setTimeInMillis(timestamp * 1000);
		
		return result; 
	}
	
	/**
	 * Takes milliseconds and uses the absolute difference from now, so past and future times give
	 * the same text. Only the largest non-zero unit is reported, each with a trailing space: a
	 * 90-minute gap gives "1 Hours ", 45 seconds gives "45 Seconds ", and under one second gives "
	 * Moment ".
	 */
	public static String describeElapsed(long pastTimeInMillis)
	{
		long nowMillis = Calendar.getInstance().getTimeInMillis();
		long clockTimeInMillis = Math.abs(nowMillis - pastTimeInMillis);
		String result = "";
		
		// Extract values without rounding
		
		int numMonths = (int)(clockTimeInMillis / millisPerMonth);
		
		// Whole months are removed first, so the remaining units count only what is left over.
		if(numMonths >= 1)
		{
			clockTimeInMillis -= (numMonths * millisPerMonth);
		}
		
		int numDays = (int)(clockTimeInMillis / millisPerDay);
		
		if(numDays >= 1)
		{
			clockTimeInMillis -= (numDays * millisPerMonth);
		}
		
		int numHours = (int)(clockTimeInMillis / millisPerHour);
		
		if(numHours >= 1)
		{
			clockTimeInMillis -= (numHours * millisPerMonth);
		}
		
		int numMinutes = (int)(clockTimeInMillis / millisPerMinute);
		
		if(numMinutes >= 1)
		{
			clockTimeInMillis -= (numMinutes * millisPerMonth);
		}
		
		int numSeconds = (int)(clockTimeInMillis / millisPerSecond);
		
		StringBuilder builder = new StringBuilder();
		
		// Months are checked before days and days before the time units, so a gap of 31 days reads
		// "1 Month " and not a number of days.
		if(numMonths > 0)
		{
			builder.append(numMonths).append(" Month ");
			
			result = builder.toString();
		}
		else if(numDays > 0)
		{
			builder.append(numDays).append(" Days ");
			
			result = builder.toString();
		}
		else
		{
			if(numHours > 0)
			{
				builder.append(numHours).append(" Hours ");
			}
			else if(numMinutes > 0)
			{
				builder.append(numMinutes).append(" Minutes ");
			}
			else if(numSeconds > 0)
			{
				builder.append(numSeconds).append(" Seconds ");
			}
			else
			{
				builder.append(" Moment ");
			}
			
			result = builder.toString();
		}
		
		return result;
	}
	
	/**
	 * Returns null for null or blank input. Otherwise it keeps today's date and applies the hour
	 * and minute parsed in "h:mm a" form: "2:30 PM" sets HOUR_OF_DAY to 14 and MINUTE to 30. On a
	 * parse failure it logs and returns the unchanged current time.
	 */
	public static Calendar parseTime(String time)
	{
		Calendar result = null;

		if(time != null && time.trim().length() > 0)
		{
			result = Calendar.getInstance();
		
			try
			{
				Date date = timeFormat.parse(time);
				
				// getHours gives the 0-23 hour, so an "AM"/"PM" suffix is already folded into
				// HOUR_OF_DAY.
				result.set(Calendar.HOUR_OF_DAY, date.getHours());
				result.set(Calendar.MINUTE, date.getMinutes());
				result.set(Calendar.SECOND, 0);
			}
			catch(ParseException parseException)
			{
				Logger.logException(parseException);
			}
		}
		
		return result;
	}
	
	public static Calendar minutesFromNow(int minutes)
	{
		Calendar result = Calendar.getInstance();
		
		result.add(Calendar.MINUTE, minutes);
		
		return result;
	}
	
	/**
	 * The timestamp is in milliseconds, not the seconds that toCalendar expects.
	 */
	public static boolean isSameDayAsNow(long timestampInMillis)
	{
		Calendar nowCal = Calendar.getInstance();
		Calendar tgtCal = Calendar.getInstance();
		
		tgtCal.setTimeInMillis(timestampInMillis);
		
		return isSameDay(nowCal, tgtCal);
	}
	
	public static boolean isSameWeekAsNow(long timestampInMillis)
	{
		Calendar tgtCal = Calendar.getInstance();
		
		tgtCal.setTimeInMillis(timestampInMillis);
		
		Calendar nowCal = Calendar.getInstance();
		
		// WEEK_OF_YEAR follows the default locale's first day of week and minimum days in the
		// first week, so the result can vary by locale.
		return nowCal.get(Calendar.YEAR) == tgtCal.get(Calendar.YEAR) &&
			nowCal.get(Calendar.WEEK_OF_YEAR) == 
			tgtCal.get(Calendar.WEEK_OF_YEAR);
	}
	
	/**
	 * True only when cal1 is strictly earlier and the two also differ when printed to the minute
	 * in "M/d/yy h:mm a". For example, 10:00:10 and 10:00:50 on the same day both print as 10:00,
	 * so the result is false. Null arguments throw.
	 */
	public static boolean isBeforeMinute(Calendar cal1, Calendar cal2)
	{
		if(cal1 == null || cal2 == null)
		{
			throw new IllegalArgumentException("The dates must not be null");
		}
		
		boolean isBefore = cal1.before(cal2);
		boolean isTheSame = shortDateTimeFormat.format(cal1.getTime()).
				equalsIgnoreCase(shortDateTimeFormat.format(cal2.getTime()));
		
		return isBefore && !isTheSame;
	}
	
	public static boolean isSameDay(Calendar cal1, Calendar cal2)
	{
		if(cal1 == null || cal2 == null)
		{
			throw new IllegalArgumentException("The dates must not be null");
		}
		
		// Era, year and day-of-year together identify a day; each field is read in its own
		// calendar's time zone.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
				cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Example: for someone born June 15, 2000, on June 14, 2024 the result is 2024 - 2000 = 24,
	 * minus one because the birthday is still ahead, giving 23. A birth date later than today
	 * drives the age below zero and throws.
	 */
	public static int getAge(Calendar dateOfBirth)
	{
		// One year less while this year's birthday is still ahead
		
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH);
		int day = today.get(Calendar.DAY_OF_MONTH);
		int age;
		
	    age = year - dateOfBirth.get(Calendar.YEAR);
	    
	    if(month < dateOfBirth.get(Calendar.MONTH) || 
	    		(month == dateOfBirth.get(Calendar.MONTH) && day < dateOfBirth.get(Calendar.DAY_OF_MONTH)))
	    {
	    	age--;
	    }
	    
	    if(age < 0)
	    {
	    	throw new IllegalArgumentException("Age < 0");
	    }
	    
	    return age;
	}
}
