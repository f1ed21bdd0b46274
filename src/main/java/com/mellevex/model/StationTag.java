/*
 * Holds a stop's label, id and index; only toString reads them.
 */
package com.mellevex.model;

/**
 * Stopover tag model.
 * 
 * 
 */
public class StationTag {
	private int index;
	private String id;
	private String label;
	
	public String toString() {
		return String.format("[%s, id: %s, index: %d]", label, id, index);
	}
	
}
