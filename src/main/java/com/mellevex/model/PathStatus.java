/*
 * Outcome states of a path search; setResult upgrades NORMAL to STATIC.
 */
package com.mellevex.model;

/**
 * Pathfinding status.
 * 
 */

public enum PathStatus {
	NORMAL,
	TIME_OVER,
	PARTIAL_TIME_OVER,
	DB_NOT_LOADED,
	STATIC;
	
}
