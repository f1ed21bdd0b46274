/*
 * Holds the up and down direction suffix strings, each ending in a space.
 */
package com.mellevex.a.timetable;

/**
 * DirectionSuffix - XYZ_UP/XYZ_DOWN
 * 
 */

public class DirectionSuffix {

	public static final String[] SUFFIXES = { "_UP ", "_DOWN " };
	
}
