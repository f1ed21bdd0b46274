/*
 * Station kinds, with helpers that parse an ordinal string and group kinds as mainline, circle or
 * sub stops.
 */
package com.mellevex.model;

/**
 * Station scope type.
 * 
 */

public enum StationType {
	NORMAL,
	LOWER_END,
	UPPER_END,
	BRANCH_POST,
	BRANCH_SUB,
	CIRCLE_SUB,
	CIRCLE_POST,
	SUB,
	LOOP_L,
	LOOP_R,
	LOOP_L_POST,
	LOOP_R_POST,
	LOOP_SUB,
	TRANSFER,
	END;
	
	public static StationType fromIndex(String i) {
		// Parses the string as an ordinal, so 7 gives SUB; a non-numeric or out-of-range value
		// throws.
		return StationType.values()[Integer.parseInt(i)];
	}
	
	public static boolean isMainline(StationType st) {
		// Mainline excludes three sub kinds but keeps LOOP_SUB, which isSubStop counts as a sub
		// stop.
		return (st != SUB && st != BRANCH_SUB && st != CIRCLE_SUB);
	}
	
	public static boolean isCircleStop(StationType st) {
		return (st == CIRCLE_POST || st == CIRCLE_SUB);
	}
	
	public static boolean isSubStop(StationType st) {
		return (st == SUB || st == BRANCH_SUB || st == CIRCLE_SUB || st == LOOP_SUB);
	}
	
	
}
