package com.mellevex.a.timetable;

/**
 * 
 * Contains the information about the day.
 * 
 */

public enum DayType {
	_COMMON,
	_SATURDAY,
	_HOLIDAY;
	
	/**
	 * Index 0..2 maps to _COMMON, _SATURDAY, _HOLIDAY; other values throw.
	 */
	public static DayType fromIndex(int i) {
		return DayType.values()[i];
	}
}
