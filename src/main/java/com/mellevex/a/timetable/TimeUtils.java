package com.mellevex.a.timetable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time helpers. Times are "HH:mm:ss" strings in the device's time zone and wrap at midnight. The
 * timetable stores its times two hours behind the wall clock, so a service day runs from 02:00
 * to 02:00 and the day type of a moment is that of the date two hours earlier.
 */

public class TimeUtils {

	public static final SimpleDateFormat TimeFormatter = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Trains run from 05:00 until 01:00 wall-clock time.
	 */
	private static final int SERVICE_START_HOUR = 5;
	private static final int SERVICE_END_HOUR = 1;

	public static Date now() {
		return new Date();
	}

	public static String currentTime() {
		return TimeFormatter.format(now());
	}

	/**
	 * Day type of the service day now: Saturday gives _SATURDAY, Sunday _HOLIDAY, any other day
	 * _COMMON.
	 */
	public static DayType currentDayType() {
		return dayTypeOf(now());
	}

	/**
	 * currentDayType as a position in a list in DayType order.
	 */
	public static int getDefaultDayType() {
		return currentDayType().ordinal();
	}

	/**
	 * The day-type suffix of the service day of date, as timetable names use it ("_COMMON",
	 * "_SATURDAY" or "_HOLIDAY").
	 */
	public static String formatDate(Date date) {
		return dayTypeOf(date).name();
	}

	/**
	 * The time of date moved by the given hours, as "HH:mm:ss".
	 */
	public static String formatDate(Date date, int hours) {
		return TimeFormatter.format(addHours(date, hours));
	}

	public static Date addHours(Date date, int hours) {
		return new Date(date.getTime() + hours * 3600000L);
	}

	/**
	 * Takes "HH:mm" or "HH:mm:ss", puts seconds in place of its seconds and adds the hours and
	 * minutes: adjustTime("08:15:20", "00", -2, 5) gives "06:20:00".
	 */
	public static String adjustTime(String time, String seconds, int hours, int minutes) {
		String[] parts = time.split(":");
		int total = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(seconds);
		return toTime(total + hours * 3600 + minutes * 60);
	}

	public static String formatTime(String time, int hours) throws ParseException {
		return toTime(toSeconds(time) + hours * 3600);
	}

	public static String offsetTime(String time, int minutes) throws ParseException {
		return toTime(toSeconds(time) + minutes * 60);
	}

	public static boolean isWithinServiceHours(String time) {
		int hour = Integer.parseInt(time.substring(0, time.indexOf(':')));
		return hour >= SERVICE_START_HOUR || hour < SERVICE_END_HOUR;
	}

	public static boolean isServiceTime() {
		return isWithinServiceHours(currentTime());
	}

	/**
	 * Minutes from one "HH:mm:ss" time to a later one, across midnight if need be; 0 when either
	 * time is empty or unreadable.
	 */
	public static int minutesBetween(String from, String to) {
		try {
			int minutes = (toSeconds(to) - toSeconds(from)) / 60;
			return minutes < 0 ? minutes + 1440 : minutes;
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Whole minutes between two moments, whichever comes first.
	 */
	public static int minutesBetween(long from, long to) {
		return (int) (Math.abs(to - from) / 60000L);
	}

	private static DayType dayTypeOf(Date date) {
		Calendar serviceDay = Calendar.getInstance();
		serviceDay.setTime(addHours(date, -2));
		switch (serviceDay.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SATURDAY:
				return DayType._SATURDAY;
			case Calendar.SUNDAY:
				return DayType._HOLIDAY;
			default:
				return DayType._COMMON;
		}
	}

	private static int toSeconds(String time) throws ParseException {
		String[] parts = time.split(":");
		if (parts.length < 2) {
			throw new ParseException(time, 0);
		}
		try {
			int seconds = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
			return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + seconds;
		} catch (NumberFormatException e) {
			throw new ParseException(time, 0);
		}
	}

	private static String toTime(int seconds) {
		int wrapped = ((seconds % 86400) + 86400) % 86400;
		return String.format("%02d:%02d:%02d", wrapped / 3600, wrapped / 60 % 60, wrapped % 60);
	}
}
