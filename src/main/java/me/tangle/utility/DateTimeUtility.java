/*
 * Converts between Date values and the text forms the app shows or exchanges, and builds localized
 * relative-time labels. The birthday helpers parse and format fixed patterns and return null for
 * null or unparseable input, while the convertStringTo* helpers fall back to the current time
 * instead. The label builders for feeds, cards, chat and people lists each split the gap between
 * now and a date into calendar years, months and days, plus hours and minutes for gaps of zero or
 * one day, then pick wording from strings loaded once from app resources. The helpers at the end
 * use Joda LocalDate to tag a date with numeric period codes.
 */
package me.tangle.utility;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import me.tangle.R;
import me.tangle.application.TangleApplication;

import org.joda.time.LocalDate;

public class DateTimeUtility {

	private static final String TAG = DateTimeUtility.class.getSimpleName();
	
	/**
	 * Whole years between the dates: the absolute year gap, minus one when first falls earlier in
	 * its calendar year than last. So first is expected to be the later date (such as now) and
	 * last the earlier one (such as a birthday). Example: years 30 apart, first in March, last in
	 * June gives 30, then 29, because June has not been reached yet.
	 */
	public static int getDiffYears(Date first, Date last, String format) {
	    Calendar a = getCalendar(first, format);
	    Calendar b = getCalendar(last, format);
	    int diff = Math.abs(a.get(Calendar.YEAR) - b.get(Calendar.YEAR));
	    if (a.get(Calendar.MONTH) < b.get(Calendar.MONTH) || 
	        (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && 
	         a.get(Calendar.DATE) < b.get(Calendar.DATE))) {
	        diff--;
	    }
	    return diff;
	}
	
	/**
	 * Same rule as the overload above, with both calendars built for the given locale in the
	 * default time zone.
	 */
	public static int getDiffYears(Date first, Date last, Locale locale) {
	    Calendar a = getCalendar(first, locale);
	    Calendar b = getCalendar(last, locale);
	    int diff = Math.abs(a.get(Calendar.YEAR) - b.get(Calendar.YEAR));
	    if (a.get(Calendar.MONTH) < b.get(Calendar.MONTH) || 
	        (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && 
	         a.get(Calendar.DATE) < b.get(Calendar.DATE))) {
	        diff--;
	    }
	    return diff;
	}
	
	/**
	 * Static initializers run top to bottom, so this field must stay above the string fields that
	 * use it. The application context must exist when the class is first touched; if it were null,
	 * the first getString call would throw during class initialization.
	 */
	private static Context context = TangleApplication.getAppContext();
	
	/**
	 * Resource strings are read once, at class load, so later labels keep the language active at
	 * that moment. Count strings such as minute_ago are appended straight after a number (for
	 * example 5 + minutes_ago), so any spacing must be part of the resource text.
	 */
	private static String justnow = context.getString(R.string.datetime_justnow);
	private static String minute_ago = context.getString(R.string.datetime_minute_ago);
	private static String minutes_ago = context.getString(R.string.datetime_minutes_ago);
	private static String m_ago = context.getString(R.string.datetime_m_ago);
	private static String hour_ago = context.getString(R.string.datetime_hour_ago);
	private static String hours_ago = context.getString(R.string.datetime_hours_ago);
	private static String h_ago = context.getString(R.string.datetime_h_ago);
	private static String today = context.getString(R.string.datetime_today);
	private static String today_at = context.getString(R.string.datetime_today_at);
	private static String yesterday = context.getString(R.string.datetime_yesterday);
	private static String yesterday_at = context.getString(R.string.datetime_yesterday_at);
	private static String days_ago = context.getString(R.string.datetime_days_ago);
	private static String one_week_ago = context.getString(R.string.datetime_one_week_ago);
	private static String two_weeks_ago = context.getString(R.string.datetime_two_weeks_ago);
	private static String three_weeks_ago = context.getString(R.string.datetime_three_weeks_ago);
	private static String four_weeks_ago = context.getString(R.string.datetime_four_weeks_ago);
	private static String month_ago = context.getString(R.string.datetime_month_ago);
	private static String months_ago = context.getString(R.string.datetime_months_ago);
	private static String year_ago = context.getString(R.string.datetime_year_ago);
	private static String years_ago = context.getString(R.string.datetime_years_ago);
	private static String at = context.getString(R.string.datetime_at);
	
	private static String seen = context.getString(R.string.seen);
	private static String seen_week = context.getString(R.string.seen_week);
	private static String seen_on = context.getString(R.string.seen_on);
	
	/**
	 * Parses two-digit month, day and four-digit year separated by slashes, in the default zone.
	 * Parsing starts at the beginning of the text, ignores trailing text, and is lenient, so month
	 * 13 rolls into the next year. Failure prints the stack trace and returns null.
	 */
	public static Date getDate(String time) {
		SimpleDateFormat date_format = new SimpleDateFormat("MM/dd/yyyy");
		Date date = null;
		try {
			date = date_format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return date;
	}

	/**
	 * Builds a US-locale calendar in the default time zone, set to the given instant; the format
	 * argument does not affect the result.
	 */
	public static Calendar getCalendar(Date date, String format) {
	    Calendar cal = Calendar.getInstance(Locale.US);
	    cal.setTime(date);
	    return cal;
	}

	/**
	 * Calendar for the given locale in the default time zone; every relative-label method below
	 * passes Locale.getDefault().
	 */
	public static Calendar getCalendar(Date date, Locale locale) {
	    Calendar cal = Calendar.getInstance(locale);
	    cal.setTime(date);
	    return cal;
	}

	/**
	 * Parses year-month-day text to midnight in the default zone. Null input and unparseable text
	 * both yield null, so callers need only one check.
	 */
	public static Date getBirthdayFromServer(String birthday) {
		Date birthdayDate = null;
		if(birthday != null) {
	 		SimpleDateFormat DateFor = new SimpleDateFormat("yyyy-MM-dd");
			try {
				birthdayDate = (Date)DateFor.parse(birthday); 
				String stringDate = DateFor.format(birthdayDate);
			
			} 
			catch (ParseException e) {
				e.printStackTrace();
				return null;
			}
	 	}		
		
		return birthdayDate;
	}

	/**
	 * Parses the abbreviated-month form (month abbreviation, day, comma, four-digit year). Month
	 * names are matched against the default locale, so English abbreviations parse only where that
	 * locale uses them. Null or unparseable input returns null.
	 */
	public static Date getBirthdayFromFacebook(String birthday) {
		Date birthdayFacebookDate = null;
		if(birthday != null) {
	 		SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy");
	 	
			try {
				birthdayFacebookDate = (Date)df.parse(birthday);
			} 
 		 	catch (ParseException e) {
				e.printStackTrace();
			}
	 	}		
		return birthdayFacebookDate;
		
	}
	
	
	/**
	 * Parses the abbreviated-month form, writes it back as year-month-day and reparses it through
	 * getBirthdayFromServer, so the result matches what the server path gives for the same day.
	 * Null input or a parse failure returns null, because birthdayDate is still null at the early
	 * return.
	 */
	public static Date convertBirthdayFromFacebookToServer(String birthday) {
		Date birthdayFacebookDate = null;
		Date birthdayDate = null;
		if(birthday != null) {
			SimpleDateFormat fromFacebookFormat = new SimpleDateFormat("MMM d, yyyy");
			try {
				birthdayFacebookDate = (Date)fromFacebookFormat.parse(birthday);
			} catch (ParseException e) {
				e.printStackTrace();
				return birthdayDate;
			}
			
			SimpleDateFormat toServerFormat = new SimpleDateFormat("yyyy-MM-dd");
			
			// Formatting and reparsing both use the default zone, so the calendar day survives the
			// round trip.
			String stringDate = toServerFormat.format(birthdayFacebookDate);	
			
			Log.i(TAG, "Server DATE format STRING = " + stringDate);
			
			birthdayDate = DateTimeUtility.getBirthdayFromServer(stringDate);
		}
		
		
		return birthdayDate;
	}
	
	/**
	 * Formats as month/day/year, the pattern getDate parses, so the two round-trip; null gives
	 * null.
	 */
	public static String getBirthdayFromDate(Date birthday) {
		String birthdayDate = null;
		if(birthday != null) {
			SimpleDateFormat toServerFormat = new SimpleDateFormat("MM/dd/yyyy");
			birthdayDate =  toServerFormat.format(birthday);
		}
		
		return birthdayDate;
	}
	
	/**
	 * Formats as year-month-day, the pattern getBirthdayFromServer parses; null gives null.
	 */
	public static String getBirthdayFromDateServerFormat(Date birthday) {
		String birthdayDate = null;
		if(birthday != null) {
			SimpleDateFormat toServerFormat = new SimpleDateFormat("yyyy-MM-dd");
			birthdayDate =  toServerFormat.format(birthday);
		}
		
		return birthdayDate;
	}
	
	/**
	 * 24-hour clock with zero padding, e.g. 9:05 pm gives "21:05". The relative labels append this
	 * after their "at" strings.
	 */
	public static String getDateTimeHour(Date date) {
	    SimpleDateFormat df = new SimpleDateFormat("HH:mm");
	    String str_date = df.format(date);
	    return str_date;
	}
	
	/**
	 * Day of month without padding: 5 gives "5" and 17 gives "17".
	 */
	public static String getDateTimeDay(Date date) {
	    SimpleDateFormat df = new SimpleDateFormat("d");
	    String str_date = df.format(date);
	    return str_date;
	}
	
	/**
	 * Weekday text: LONG gives the full name, SHORT the abbreviation, COMPLETE the full weekday
	 * plus day and short month. Selectors are compared with ==, so the argument must be one of the
	 * constant fields itself. An equal string built elsewhere, or any other value, returns null.
	 */
	public static String getDateTimeWeek(Date date, String format) {
		String str_date = null;
		if(format == LONG) {
		    SimpleDateFormat df = new SimpleDateFormat("EEEE");
		    str_date = df.format(date);
		}
		else if(format == SHORT) {
		    SimpleDateFormat df = new SimpleDateFormat("EEE");
		    str_date = df.format(date);
		}
		else if(format == COMPLETE) {
		    SimpleDateFormat df = new SimpleDateFormat("EEEE d MMM");
		    str_date = df.format(date);
		}
	    
	    return str_date;
	}
	
	/**
	 * Format selectors shared by getDateTimeWeek and getDateTimeMonth, matched by reference rather
	 * than by content. The week method accepts only LONG, SHORT and COMPLETE.
	 */
	public static String LONG = "long";
	public static String SHORT = "short";
	public static String LONG_WITH_DAY = "long_day";
	public static String SHORT_WITH_DAY = "short_day";
	public static String SHORT_WITH_YEAR = "short_year";
	public static String COMPLETE = "complete";
	
	/**
	 * Month-based text by selector: LONG "MMMM", SHORT "MMM", LONG_WITH_DAY "d MMMM",
	 * SHORT_WITH_DAY "MMM d", SHORT_WITH_YEAR "MMM yyyy", COMPLETE "d MMMM yyyy". Any unmatched
	 * selector returns null.
	 */
	public static String getDateTimeMonth(Date date, String format) {
		String str_date = null;
		if(format == LONG) {
		    SimpleDateFormat df = new SimpleDateFormat("MMMM");
		    str_date = df.format(date);
		}
		else if(format == SHORT) {
		    SimpleDateFormat df = new SimpleDateFormat("MMM");
		    str_date = df.format(date);
		}
		else if(format == LONG_WITH_DAY) {
		    SimpleDateFormat df = new SimpleDateFormat("d MMMM");
		    str_date = df.format(date);
		}
		else if(format == SHORT_WITH_DAY) {
		    SimpleDateFormat df = new SimpleDateFormat("MMM d");
		    str_date = df.format(date);
		}
		else if(format == SHORT_WITH_YEAR) {
		    SimpleDateFormat df = new SimpleDateFormat("MMM yyyy");
		    str_date = df.format(date);
		}
		else if(format == COMPLETE) {
		    SimpleDateFormat df = new SimpleDateFormat("d MMMM yyyy");
		    str_date = df.format(date);
		}
		
	    return str_date;
	}
	
	public static String getDateTimeYear(Date date) {
	    SimpleDateFormat df = new SimpleDateFormat("yyyy");
	    String str_date = df.format(date);
	    return str_date;
	}
	
	/**
	 * True when date falls on the same calendar day as now in the default time zone; the time of
	 * day is ignored.
	 */
	public static boolean isToday(Date date) {
		Locale locale = Locale.getDefault();
		Calendar now = getCalendar(new Date(), locale);
	    Calendar cal = getCalendar(date, locale);
	    
	    return now.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
	    		now.get(Calendar.MONTH) == cal.get(Calendar.MONTH) &&
	    		now.get(Calendar.DATE) == cal.get(Calendar.DATE);
	}
	
	/**
	 * Whole 24-hour periods between date and now, from the millisecond difference truncated toward
	 * zero. So 47 hours ago gives 1, 23:50 yesterday checked at 00:10 gives 0, and future dates
	 * give zero or negative values.
	 */
	public static int getDiffDays(Date date) {
		Locale locale = Locale.getDefault();
		Calendar nowCalendar = getCalendar(new Date(), locale);
	    Calendar cal = getCalendar(date, locale);
		
		return (int) ((nowCalendar.getTimeInMillis() - cal.getTimeInMillis()) / (1000 * 60 * 60 * 24));
	}
	
	/**
	 * Splits now minus date into calendar years, months and days by field subtraction with
	 * borrowing, then hands off to the int overload. Example: a date on day 20 of the last month,
	 * checked on day 5 of the first month of the next year. Year 1, month -11 becomes year 0,
	 * month 1; day -15 becomes month 0, day 16 (31 added for the month before January); that gives
	 * two_weeks_ago.
	 */
	public static String getDateTimeAgo(Date date) {
		Locale locale = Locale.getDefault();
		Calendar nowCalendar = getCalendar(new Date(), locale);
	    Calendar cal = getCalendar(date, locale);

	    int cal_year = cal.get(Calendar.YEAR);
	    int cal_month = cal.get(Calendar.MONTH);
	    int cal_day = cal.get(Calendar.DAY_OF_MONTH);
	    
	    int year = nowCalendar.get(Calendar.YEAR);
	    int month = nowCalendar.get(Calendar.MONTH);
	    int day = nowCalendar.get(Calendar.DAY_OF_MONTH);
	    
	    int diff_year = year - cal_year;
	    int diff_month = month - cal_month;
	    int diff_day = day - cal_day;
	    int diff_hour = 0;
	    int diff_minute = 0;
	    
	    // A negative month gap means the date's month comes later in its year than now's, so one
	    // year is borrowed as 12 months.
	    if(diff_month < 0) {
	    	diff_year--;
	    	diff_month += 12;
	    }
	    
	    // Borrow the length of the previous month (Calendar months are 0-based)
	    if(diff_day < 0) {
	    	diff_month--;
	    	if(month == 2)
	    		diff_day += 28;
	    	else if(month == 4 || month == 6 || month == 9 || month == 11)
	    		diff_day += 30;
	    	else if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 0)
	    		diff_day += 31;
	    }
	    
	    // Hours and minutes are compared only for gaps of zero or one calendar day; every other
	    // gap passes 0 and 0, which the overload does not read.
	    if(diff_year == 0 && diff_month == 0 && (diff_day == 0 || diff_day == 1)) {
		    int cal_hour = cal.get(Calendar.HOUR_OF_DAY);
		    int cal_minute = cal.get(Calendar.MINUTE);
		    
		    int hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
		    int minute = nowCalendar.get(Calendar.MINUTE);
		    
		    diff_hour = hour - cal_hour;
		    diff_minute = minute - cal_minute;
	    }	      
	    
		return getDateTimeAgo(diff_year, diff_month, diff_day, diff_hour, diff_minute);
	}
	
	/**
	 * Picks the label from precomputed gaps, borrowing minutes into hours itself when needed. Day
	 * gaps of 2-6 give a count plus days_ago; 7-13, 14-20 and 21-27 give the one-, two- and
	 * three-week strings; any other day value in month 0 gives four_weeks_ago. Month and year gaps
	 * of 1 use the singular string, and anything else the plural with the number in front.
	 */
	public static String getDateTimeAgo(int diff_year, int diff_month, int diff_day, int diff_hour, int diff_minute) {
		String str_date = null;
	    
	    if(diff_year == 0) {
		    if(diff_month == 0) {
		    	if(diff_day == 0 || diff_day == 1) {
		    		//Today or Yesterday
		    		if(diff_day == 1 && diff_hour < -18) {
		    			//Previous calendar day, but less than a day ago
		    			
		    			diff_hour = 24 + diff_hour;
		    			
		    			// Reached when the date is on the previous calendar day at a clock hour at
		    			// least 19 later than now's, so adding 24 leaves a 1-5 hour gap. Example:
		    			// 23:45 yesterday seen at 01:30. Hours -22 become 2; minutes -15 borrow an
		    			// hour, leaving 1 h 45, shown as 1 + h_ago.
		    			if(diff_minute < 0) {
		    				if(diff_hour <= 0) {
		    					diff_minute = 0;
		    				}
			    			else {
			    				diff_hour--;
			    				diff_minute = 60 + diff_minute;
			    			}
		    			}
		    			
		    			// Once an hour has passed, only whole hours are shown and the minute
		    			// remainder is dropped.
		    			if(diff_hour == 0) {
		    				if(diff_minute == 0)
		    					str_date = justnow;
		    				else if(diff_minute == 1) 
		        				str_date = diff_minute + minute_ago;
		        			else 
		        				str_date = diff_minute + minutes_ago;
		        		}
		    			else 
		    				str_date = diff_hour + h_ago;
		    		}
		    		else {
		    			// Same-day or ordinary-yesterday path: a negative minute gap borrows an
		    			// hour. Example: 10:50 seen at 11:20 gives hour 1, minute -30, which
		    			// becomes 0 h 30 and reads 30 + minutes_ago.
		    			if(diff_minute < 0) {
		    				diff_hour--;
		    				diff_minute = 60 + diff_minute;
		    			}
		    			
		    			// A one-day gap not caught by the late-night window, about six hours or
		    			// more across midnight, reads simply as yesterday.
		    			if(diff_day == 1) {
		    				str_date = yesterday;
		    			}
		    			else {
		    				if(diff_hour == 0) {
		    					// Zero hours and zero minutes means the same clock minute, which
		    					// reads as just now.
		    					if(diff_minute <= 0)
		    						str_date = justnow;
		    					else {
		    						if(diff_minute == 1) 
		    							str_date = diff_minute + minute_ago;
		    						else 
		    							str_date = diff_minute + minutes_ago;
		    					}
		    				}
		    				else 
		    					str_date = diff_hour + h_ago;
		    			}
		    		}
		    	}
		    	else if(diff_day > 1 && diff_day <= 6) {
	    			str_date = diff_day + days_ago;
	    		}
	    		else if(diff_day > 6 && diff_day <= 13) {
	    			str_date = one_week_ago;
	    		}
	    		else if(diff_day > 13 && diff_day <= 20) {
	    			str_date = two_weeks_ago;
	    		}
	    		else if(diff_day > 20 && diff_day <= 27) {
	    			str_date = three_weeks_ago;
	    		}
	    		else {
	    			// Day values of 28 or more in month 0 land here, e.g. 30 after borrowing from
	    			// a 31-day month.
	    			str_date = four_weeks_ago;
	    		}
		    }
		    else if(diff_month == 1) {
		    	str_date = diff_month + month_ago;
		    }
		    else {
		    	str_date = diff_month + months_ago;
		    }
		    		
	    }
	    else if(diff_year == 1) {
	    	str_date = diff_year + year_ago;
	    }
	    else {
	    	str_date = diff_year + years_ago;
	    }
	    
	    return str_date;
	}
	
	/**
	 * Card header label, upper-cased. Within a year it reuses the int overload's relative text,
	 * adding the clock time for same-day gaps of an hour or more and for 2-6 day gaps. A one-day
	 * gap outside the late-night window becomes yesterday_at plus the time, and a year or more
	 * back shows "d MMMM yyyy".
	 */
	public static String getDateTimeCards(Date date) {
		String str_date = null;
		
		Locale locale = Locale.getDefault();
		Calendar nowCalendar = getCalendar(new Date(), locale);
	    Calendar cal = getCalendar(date, locale);

	    int cal_year = cal.get(Calendar.YEAR);
	    int cal_month = cal.get(Calendar.MONTH);
	    int cal_day = cal.get(Calendar.DAY_OF_MONTH);
	    
	    int year = nowCalendar.get(Calendar.YEAR);
	    int month = nowCalendar.get(Calendar.MONTH);
	    int day = nowCalendar.get(Calendar.DAY_OF_MONTH);
	    
	    int diff_year = year - cal_year;
	    int diff_month = month - cal_month;
	    int diff_day = day - cal_day;
	    
	    if(diff_month < 0) {
	    	diff_year--;
	    	diff_month += 12;
	    }
	    
	    if(diff_day < 0) {
	    	diff_month--;
	    	if(month == 2)
	    		diff_day += 28;
	    	else if(month == 4 || month == 6 || month == 9 || month == 11)
	    		diff_day += 30;
	    	else if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 0)
	    		diff_day += 31;
	    }
	    
	    if(diff_year == 0) {
	    	if(diff_month == 0) {
	    		if(diff_day == 0 || diff_day == 1) {
	    			int cal_hour = cal.get(Calendar.HOUR_OF_DAY);
	    		    int cal_minute = cal.get(Calendar.MINUTE);
	    		    
	    		    int hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
	    		    int minute = nowCalendar.get(Calendar.MINUTE);
	    		    
	    		    int diff_hour = hour - cal_hour;
	    		    int diff_minute = minute - cal_minute;
	    		    
	    		    // Unlike the int overload, minutes are borrowed here before the previous-day
	    		    // check, and a negative minute gap with no hour to borrow from is set to 0.
	    		    // Example: 23:45 yesterday seen at 01:30. Minutes -15 become 0 and hours -22
	    		    // become 2, so the label is 2 + h_ago. Since diff_minute is no longer
	    		    // negative, the overload does no second borrow.
	    		    if(diff_minute < 0) {
	    				if(diff_hour <= 0) {
	    					diff_minute = 0;
	    				}
		    			else {
		    				diff_hour--;
		    				diff_minute = 60 + diff_minute;
		    			}
	    			}
	    		    
	    		    // Inside this window diff_day is reset to 0, so the overload takes its
	    		    // same-day path and prints hours or minutes instead of yesterday.
	    		    if(diff_day == 1 && diff_hour < -18) {
	        			//Previous calendar day, but less than a day ago
	    		    	diff_day = 0;
	        			diff_hour = 24 + diff_hour;
	        			
	        			if(diff_hour == 0) {
	                		if(diff_minute <= 0) {
	                			str_date = justnow.toUpperCase();
	                		}
	                		else {
	                			str_date = getDateTimeAgo(diff_year, diff_month, diff_day, diff_hour, diff_minute).toUpperCase();
	                		}
	    		    	}
	                	else {
	                		str_date = getDateTimeAgo(diff_year, diff_month, diff_day, diff_hour, diff_minute).toUpperCase();
	                	}
	    			}
	    		    else {
		    			if(diff_day == 1) {
		    				str_date = yesterday_at.toUpperCase() + getDateTimeHour(date).toUpperCase();
		    			}
	    				else {
	    					// Same day within the current hour gives just now or a minute count.
	    					// Older same-day entries add the clock time in parentheses, with two
	    					// spaces before the bracket.
	    					if(diff_hour == 0) {
	    						if(diff_minute <= 0)
	    							str_date = justnow.toUpperCase();
	    						else {
	    							str_date = getDateTimeAgo(diff_year, diff_month, diff_day, diff_hour, diff_minute).toUpperCase();
	    						}
	    					}
	    					else 
	    						str_date = getDateTimeAgo(diff_year, diff_month, diff_day, diff_hour, diff_minute).toUpperCase() + "  (" + at.toUpperCase() + getDateTimeHour(date).toUpperCase() + ")";
	    				}
	    		    }
	    		}
	    		else if(diff_day > 1 && diff_day <= 6) {
	    			// Two to six days back: the day count, then at and the time, e.g. 3 + days_ago
	    			// + " " + at + "14:20", all upper-cased.
	    			str_date = getDateTimeAgo(diff_year, diff_month, diff_day, 0, 0).toUpperCase() + " " + at.toUpperCase()  + getDateTimeHour(date).toUpperCase();
	    		}
	    		else {
	    			// Seven or more days within month 0, and every month gap, reuse the week or
	    			// month wording with no time.
	    			str_date = getDateTimeAgo(diff_year, diff_month, diff_day, 0, 0).toUpperCase();
	    		}
	    	}
	    	else {
	    		str_date = getDateTimeAgo(diff_year, diff_month, diff_day, 0, 0).toUpperCase();
	    	}
	    			    	    
	    }
	    else{
	    	// A year or more back shows the day, full month name and year instead of relative
	    	// text.
	    	str_date = DateTimeUtility.getDateTimeMonth(date, COMPLETE).toUpperCase();
	    }
	    
	    return str_date;
	}
	
	/**
	 * Chat timestamp label built from clock times rather than elapsed counts. Same day within an
	 * hour gives just now or the bare time, and older same-day entries give today_at plus the
	 * time. Yesterday gives yesterday_at plus the time, 2-6 days back the full weekday name, and
	 * earlier dates the day and month name, with the year added a year or more back. Only the
	 * wording is upper-cased.
	 */
	public static String getDateTimeChat(Date date) {
		String str_date = "";
		
		Locale locale = Locale.getDefault();
		Calendar nowCalendar = getCalendar(new Date(), locale);
	    Calendar cal = getCalendar(date, locale);

	    int cal_year = cal.get(Calendar.YEAR);
	    int cal_month = cal.get(Calendar.MONTH);
	    int cal_day = cal.get(Calendar.DAY_OF_MONTH);
	    
	    int year = nowCalendar.get(Calendar.YEAR);
	    int month = nowCalendar.get(Calendar.MONTH);
	    int day = nowCalendar.get(Calendar.DAY_OF_MONTH);
	    
	    int diff_year = year - cal_year;
	    int diff_month = month - cal_month;
	    int diff_day = day - cal_day;
	    
	    if(diff_month < 0) {
	    	diff_year--;
	    	diff_month += 12;
	    }
	    
	    if(diff_day < 0) {
	    	diff_month--;
	    	if(month == 2)
	    		diff_day += 28;
	    	else if(month == 4 || month == 6 || month == 9 || month == 11)
	    		diff_day += 30;
	    	else if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 0)
	    		diff_day += 31;
	    }
	    
	    if(diff_year == 0) {
	    	if(diff_month == 0) {
	    		if(diff_day == 0 || diff_day == 1) {
	    			int cal_hour = cal.get(Calendar.HOUR_OF_DAY);
	    		    int cal_minute = cal.get(Calendar.MINUTE);
	    		    
	    		    int hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
	    		    int minute = nowCalendar.get(Calendar.MINUTE);
	    		    
	    		    int diff_hour = hour - cal_hour;
	    		    int diff_minute = minute - cal_minute;
	    		    
	    		    if(diff_minute < 0) {
	    				if(diff_hour <= 0) {
	    					diff_minute = 0;
	    				}
		    			else {
		    				diff_hour--;
		    				diff_minute = 60 + diff_minute;
		    			}
	    			}
	    		    
	    		    // Inside the late-night window the label still says yesterday at, because it
	    		    // shows the clock time rather than an elapsed count.
	    		    if(diff_day == 1 && diff_hour < -18) {
	        			//Previous calendar day, but less than a day ago
	        			diff_hour = 24 + diff_hour;
	        			
	        			if(diff_hour == 0) {
	                		if(diff_minute <= 0) {
	                			str_date = justnow.toUpperCase();
	                		}
	                		else {
	                			str_date = DateTimeUtility.getDateTimeHour(date);
	                		}
	    		    	}
	                	else {
	                		str_date = yesterday_at.toUpperCase() + DateTimeUtility.getDateTimeHour(date);
	                	}
	    			}
	    		    else {
		    			if(diff_day == 1) {
		    				str_date = yesterday_at.toUpperCase() + DateTimeUtility.getDateTimeHour(date);
		    			}
	    				else {
	    					if(diff_hour == 0) {
	    						if(diff_minute <= 0)
	    							str_date = justnow.toUpperCase();
	    						else {
	    							str_date = DateTimeUtility.getDateTimeHour(date);
	    						}
	    					}
	    					else
	    						str_date = today_at.toUpperCase() + DateTimeUtility.getDateTimeHour(date);
	    				}
	    		    }
	    		}
	    		else if(diff_day > 1 && diff_day <= 6) {
	    			// Full weekday name from getDateTimeWeek(LONG), then a space, at, and HH:mm.
	    			str_date = DateTimeUtility.getDateTimeWeek(date, DateTimeUtility.LONG).toUpperCase() + " " + at.toUpperCase()  + getDateTimeHour(date);
	    		}
	    		else {
	    			str_date = DateTimeUtility.getDateTimeMonth(date, DateTimeUtility.LONG_WITH_DAY).toUpperCase() + " " + at.toUpperCase()  + getDateTimeHour(date);
	    		}
	    	}
	    	else {
	    		str_date = getDateTimeMonth(date, LONG_WITH_DAY).toUpperCase() + " " + at.toUpperCase() + getDateTimeHour(date);
	    	}
	    			    	    
	    }
	    else{
	    	str_date = DateTimeUtility.getDateTimeMonth(date, COMPLETE).toUpperCase() + " " + at.toUpperCase() + getDateTimeHour(date);
	    }
	    
	    return str_date;
	}

	/**
	 * Compact, non-upper-cased label for people lists. Within the current hour it gives just now
	 * or a count with m_ago, and older same-day entries get the bare time. Yesterday and up to six
	 * days back get the short weekday, the rest of the year "MMM d", and older dates "MMM yyyy".
	 * Here just now is read from resources on each call rather than from the cached field, using
	 * the same resource id.
	 */
	public static String getDateTimeTangledPeopleList(Date date) {
		String str_date = "";
		
		Locale locale = Locale.getDefault();
		Calendar nowCalendar = getCalendar(new Date(), locale);
	    Calendar cal = getCalendar(date, locale);

	    int cal_year = cal.get(Calendar.YEAR);
	    int cal_month = cal.get(Calendar.MONTH);
	    int cal_day = cal.get(Calendar.DAY_OF_MONTH);
	    
	    int year = nowCalendar.get(Calendar.YEAR);
	    int month = nowCalendar.get(Calendar.MONTH);
	    int day = nowCalendar.get(Calendar.DAY_OF_MONTH);
	    
	    int diff_year = year - cal_year;
	    int diff_month = month - cal_month;
	    int diff_day = day - cal_day;
	    
	    if(diff_month < 0) {
	    	diff_year--;
	    	diff_month += 12;
	    }
	    
	    if(diff_day < 0) {
	    	diff_month--;
	    	if(month == 2)
	    		diff_day += 28;
	    	else if(month == 4 || month == 6 || month == 9 || month == 11)
	    		diff_day += 30;
	    	else if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 0)
	    		diff_day += 31;
	    }
	    
	    if(diff_year == 0) {
	    	if(diff_month == 0) {
	    		if(diff_day == 0 || diff_day == 1) {
	    			int cal_hour = cal.get(Calendar.HOUR_OF_DAY);
	    		    int cal_minute = cal.get(Calendar.MINUTE);
	    		    
	    		    int hour = nowCalendar.get(Calendar.HOUR_OF_DAY);
	    		    int minute = nowCalendar.get(Calendar.MINUTE);
	    		    
	    		    int diff_hour = hour - cal_hour;
	    		    int diff_minute = minute - cal_minute;
	    		    
	    		    if(diff_minute < 0) {
	    				if(diff_hour <= 0) {
	    					diff_minute = 0;
	    				}
		    			else {
		    				diff_hour--;
		    				diff_minute = 60 + diff_minute;
		    			}
	    			}
	    		    
	    		    if(diff_day == 1 && diff_hour < -18) {
	        			//Previous calendar day, but less than a day ago
	        			diff_hour = 24 + diff_hour;
	        			
	        			if(diff_hour == 0) {
	                		if(diff_minute <= 0) {
	                			str_date = context.getString(R.string.datetime_justnow);
	                		}
	                		else {
	                			// The count and m_ago are joined directly, e.g. 7 + m_ago.
	                			str_date = diff_minute + m_ago;
	                		}
	    		    	}
	                	else {
	                		str_date = getDateTimeWeek(date, SHORT);
	                	}
	    			}
	    		    else {
		    			if(diff_day == 1) {
		    				str_date = getDateTimeWeek(date, SHORT);
		    			}
	    				else {
	    					if(diff_hour == 0) {
	    						if(diff_minute <= 0)
	    							str_date = context.getString(R.string.datetime_justnow);
	    						else {
	    							str_date = diff_minute + m_ago;
	    						}
	    					}
	    					else
	    						str_date = getDateTimeHour(date);
	    				}
	    		    }
	    		}
	    		else if(diff_day > 1 && diff_day <= 6) {
	    			str_date = getDateTimeWeek(date, SHORT);
	    		}
	    		else {
	    			str_date = getDateTimeMonth(date, SHORT_WITH_DAY);
	    		}
	    	}
	    	else {
	    		str_date = getDateTimeMonth(date, SHORT_WITH_DAY);
	    	}
	    			    	    
	    }
	    else{
	    	str_date = DateTimeUtility.getDateTimeMonth(date, SHORT_WITH_YEAR);
	    }
	    
	    return str_date;
	}


	
	
	/**
	 * Formats epoch milliseconds in the device's default zone with milliseconds and a numeric
	 * offset, e.g. a time part like "14:03:07.250+0100". Clearing the calendar afterwards does not
	 * touch the string already built.
	 */
	public static String getDateTimeZone(long timestamp) {   
		 TimeZone tz = TimeZone.getDefault();
		 Log.i(TAG, "TimeZone = " + tz.getDisplayName(false, TimeZone.SHORT));
	     SimpleDateFormat objFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
	     objFormatter.setTimeZone(tz);
	          
	     Calendar objCalendar = Calendar.getInstance(tz);
	     objCalendar.setTimeInMillis(timestamp);

	     String result = objFormatter.format(objCalendar.getTime());
	     objCalendar.clear();
	     
	     return result;
	}
	
	/**
	 * Parses year-month-day with a "yy" year. Two-digit years are placed within 80 years before
	 * and 20 after now, and longer digit runs are taken literally. On failure it returns the
	 * current time instead of null, so callers cannot tell bad input from now.
	 */
	public static Date convertStringToDate(String date) {
		SimpleDateFormat date_format = new SimpleDateFormat("yy-MM-d");
		Date dateConverted = new Date();
		try {
			dateConverted = date_format.parse(date);
		} catch (ParseException e) {
			Log.d("DATE_TIME_UTILITY", "EX");
			e.printStackTrace();
		}
		
		Log.d("DATE_TIME_UTILITY", "DATE CONVERTED: "+dateConverted.toString());
		return dateConverted;
	}
	
	/**
	 * Tries three server timestamp forms from most to least specific: with milliseconds and
	 * offset, with offset only, then with neither, read in the default zone. Each later attempt
	 * runs only if the previous one threw, and the current time is returned if all fail. The order
	 * matters: parse ignores trailing text, so the bare pattern would accept a full timestamp and
	 * drop its milliseconds and offset.
	 */
	public static Date convertStringToDateTime(String date) {
		boolean flagCatch = false;
		boolean flagCatchAgain = false;
		TimeZone tz = TimeZone.getDefault();
		SimpleDateFormat dateTime_format = new SimpleDateFormat("yy-MM-d HH:mm:ss.SSSZ");
		dateTime_format.setTimeZone(tz);
		Date dateConverted = new Date();
		try {
			dateConverted = dateTime_format.parse(date);
		} 
		catch (ParseException e) {
			Log.d(TAG, "ParseException GOT!");
			flagCatch = true;
		}
	
		if(flagCatch) {
			dateTime_format = new SimpleDateFormat("yy-MM-d HH:mm:ssZ");	
			try {
				dateConverted = dateTime_format.parse(date);
			} 
			catch (ParseException e) {
				flagCatchAgain = true;
				Log.d(TAG, "ParseException GOT AGAIN!");
					
			}	
		}
		
		if(flagCatchAgain) {
			dateTime_format = new SimpleDateFormat("yy-MM-d HH:mm:ss");	
			
			try {
				dateConverted = dateTime_format.parse(date);
			} 
			catch (ParseException e) {
				Log.d(TAG, "ParseException GOT AGAIN AGAIN!");
					
			}	
		}
		
		
		
		return dateConverted;
	}
	
	/**
	 * Four-digit year with a numeric offset, printed to standard output on success. Unparseable
	 * text returns the current time.
	 */
	public static Date convertStringToDateAndZone(String dateS) {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
		
		try {
			date = format.parse(dateS);
			System.out.println(date);
		} 
		catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * Current instant from a default-zone calendar.
	 */
	public static Date getToday() {
		Calendar c = Calendar.getInstance();
		Date today = c.getTime();
		
		return today;
	}
	
	/**
	 * Tags a calendar day (default zone) with codes: 0 today, 1 yesterday, 2 the Saturday after
	 * calculateLastFriday's Friday, 3 one to six days ago, 4 eight or more days ago. Codes can
	 * combine: yesterday gives [1, 3]. A future date gets an empty list.
	 */
	public static ArrayList<Integer> getTimeTravelConstantToChange(Date when) {
		ArrayList<Integer> what = new ArrayList<Integer>();
		LocalDate today = new LocalDate();
			 
		LocalDate date = new LocalDate(when);
		
			
		if(date.isEqual(today)) {
			what.add(0);
			Log.i(TAG, "Is TODAY");
		}
		if(date.isEqual(today.minusDays(1))) {
			what.add(1);
			Log.i(TAG, "Was YESTERDAY");
		}
			
		LocalDate now = new LocalDate();
			
		LocalDate lastFriday = calculateLastFriday(today);
			
		// Strictly after the Friday and strictly before Friday plus two leaves only the following
		// Saturday. Example on a Monday: the Friday is three days back, so only the date two days
		// ago matches, giving [2, 3].
		if(date.isAfter(lastFriday) && date.isBefore(lastFriday.plusDays(2))  ) {
			what.add(2);
			Log.i(TAG, "Was LAST WEEKEND");
		}
			
		// The else binds to this test, so 4 is checked only when 3 was not added. A date exactly
		// seven days back fails both tests.
		if(date.isBefore(today) && date.isAfter(today.minusDays(7))) {
			what.add(3);
			Log.i(TAG, "Was LAST WEEK");
		}
			
		else if(date.isBefore(today.minusDays(7))) {
			what.add(4);
			Log.i(TAG, "Was MORE than LAST WEEK");
		}
			
		Log.i(TAG, "WHAT = " + what.toString());
		
		return what;
	}

	/**
	 * Joda numbers ISO weekdays from 1 (Monday) to 7 (Sunday). The offsets in all seven cases land
	 * on the Friday of the previous Monday-to-Sunday week, so a Friday goes back 7 days rather
	 * than 0. Example: Wednesday minus 5 gives the Friday before it.
	 */
	public static LocalDate calculateLastFriday(LocalDate today) {
		LocalDate lastFriday = null;
		
		switch(today.getDayOfWeek()) {
			case 1:
				Log.i(TAG, "Was MONDAY");
				lastFriday = today.minusDays(3);
				break;
			case 2:
				Log.i(TAG, "Was TUESDAY");
				lastFriday = today.minusDays(4);
				break;
			case 3:
				Log.i(TAG, "Was WEDNESDAY");
				lastFriday = today.minusDays(5);
				break;
			case 4:
				Log.i(TAG, "Was THURSDAY");
				lastFriday = today.minusDays(6);
				break;
			case 5:
				Log.i(TAG, "Was FRIDAY");
				lastFriday = today.minusDays(7);
				break;
			case 6:
				Log.i(TAG, "Was SATURDAY");
				lastFriday = today.minusDays(8);
				break;
			case 7:
				Log.i(TAG, "Was SUNDAY");
				lastFriday = today.minusDays(9);
				break;
		}
		
		return lastFriday;
	}
	
}
