/*
 * Enumerates three holiday kinds, plus NONE for no holiday.
 */
package com.mellevex.a.timetable;

/**
 * 
 * Holiday kinds.
 * 
 */

public enum Holiday {
	NEW_YEAR,
	BUDDHA,
	FULL_MOON,
	NONE;
}
