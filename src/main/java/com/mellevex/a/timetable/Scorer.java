package com.mellevex.a.timetable;

import java.util.ArrayList;

/**
 * Scorer interface.
 * 
 *
 */

public interface Scorer {
	/**
	 * Scores the given list.
	 */
	public int score(ArrayList list, float value);
}
