/*
 * The values an Itinerary's state field can hold; NORMAL is the default its constructors use.
 */
package com.mellevex.model;

public enum ItineraryState {
	NORMAL,
	READY,
	OVER
}
