package com.mellevex.a.timetable;

/**
 * String helpers for station names and train numbers.
 * 
 */

public class StringUtils {

	/**
	 * Search key for a station name: lower case, with every character that is neither a letter
	 * nor a digit turned into a space, so "Dhoby Ghaut" and "dhoby-ghaut" match alike.
	 */
	public static String toDisplayName(String name) {
		StringBuilder key = new StringBuilder(name.length());
		for (char c : name.toLowerCase().toCharArray()) {
			key.append(Character.isLetterOrDigit(c) ? c : ' ');
		}
		return key.toString();
	}

	/**
	 * Sum of the decimal digits in s; other characters are skipped ("113R" gives 5).
	 */
	public static int digitSum(String s) {
		int sum = 0;
		for (char c : s.toCharArray()) {
			if (Character.isDigit(c)) {
				sum += c - '0';
			}
		}
		return sum;
	}

	/**
	 * The number formed by the digits of a train number ("113R" gives 113).
	 */
	public static int toTrainNumber(String trainNo) {
		return Integer.parseInt(trainNo.replaceAll("\\D", ""));
	}
}
