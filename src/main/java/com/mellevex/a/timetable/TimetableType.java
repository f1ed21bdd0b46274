/*
 * Timetable and info kinds, with helpers that map an ordinal back to a value and derive a suffix
 * and an express flag from the name.
 */
package com.mellevex.a.timetable;

/**
 * 
 * Representation of a timetable type.
 * 
 */

public enum TimetableType {
	COMMON_TIMETABLE,
	SATURDAY_TIMETABLE,
	HOLIDAY_TIMETABLE,
	COMMON_EXPRESS_TIMETABLE,
	SATURDAY_EXPRESS_TIMETABLE,
	LAST_TRAIN_INFO,
	EXIT_INFO,
	BUS_INFO;
	
	public static TimetableType fromIndex(int i) {
		return TimetableType.values()[i];
	}
	
	public String getSuffix() {
		// For example, SATURDAY_EXPRESS_TIMETABLE gives _SATURDAY, while LAST_TRAIN_INFO keeps its
		// name as _LAST_TRAIN_INFO.
		return "_" + this.name().toString().replace("_TIMETABLE", "").replace("_EXPRESS", "");
	}
	
	public boolean isExpress() {
		return this.name().toString().indexOf("EXPRESS") != -1;
	}
	
}
