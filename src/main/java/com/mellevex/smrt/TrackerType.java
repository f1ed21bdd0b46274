/*
 * Keys for SmrtExpress's tracker map; each one selects a tracker configuration in getTracker.
 */
package com.mellevex.smrt;

public enum TrackerType {
	APP_TRACKER,
	GLOBAL_TRACKER,
	ECOMMERCE_TRACKER
}
