package com.mellevex.smrt.billing.iab;

/**
 * Kinds of ad removal.
 */
public enum AdRemoveType {
	All, Permanent, None
}
