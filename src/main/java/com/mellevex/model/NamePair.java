/*
 * Holds two strings fixed at construction and read through getFirst and getSecond.
 */
package com.mellevex.model;

/**
 * 
 * Container for a pair of names.
 * 
 */

public class NamePair {
	
	private String first;
	private String second;
	
	public NamePair(String a, String b) {
		this.first = a;
		this.second = b;
	}
	
	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}

}
