/*
 * Message kinds whose ordinal() is used as Message.what, so reordering the constants changes those
 * codes.
 */
package com.mellevex.smrt.fragment.tablet;

public enum ArrivalMessage {

	START,
	UPDATE,
	DONE,
	ERROR
}
