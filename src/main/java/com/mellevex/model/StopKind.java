package com.mellevex.model;

/**
 * Stopover type.
 * 
 */

public enum StopKind {
	NORMAL,
	PLATFORM;
}
