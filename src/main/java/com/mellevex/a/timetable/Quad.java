/*
 * Package-private holder of four ints, set once in the constructor and read through getters.
 */
package com.mellevex.a.timetable;

/**
 * 
 * Tuple of four integer values.
 *
 */

class Quad {
	
	private int first;
	private int second, third, fourth;
	
	Quad(int a, int b, int c, int d) {
		this.first = a;
		this.second = b;
		this.third = c;
		this.fourth = d;
	}

	public int getSecond() {
		return second;
	}

	public int getThird() {
		return third;
	}

	public int getFourth() {
		return fourth;
	}
	
	/**
	 * Only the first three values appear in the text; fourth is left out.
	 */
	public String toString() {
		return first + " " + second + " " + third;
	}
	
}
