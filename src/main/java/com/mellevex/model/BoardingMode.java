/*
 * The modes a BoardingInfo can hold; NORMAL is the value its no-argument constructor sets.
 */
package com.mellevex.model;

public enum BoardingMode {
	NORMAL,
	ALL,
	REBOARDING,
	NONE
}
