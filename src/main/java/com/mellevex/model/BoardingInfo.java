/*
 * Pairs a boarding mode with the code it came from; setCode derives the mode, but the two-argument
 * constructor stores both without checking that they agree.
 */
package com.mellevex.model;

public class BoardingInfo {

	public BoardingInfo() {
		mode = BoardingMode.NORMAL;
	}
	
	public BoardingInfo(BoardingMode mode, String code) {
		this.mode = mode;
		this.code = code;
	}
	
	public BoardingMode getMode() {
		return mode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		// Matching ignores case, so "r" gives REBOARDING. Any other code, such as "X", keeps the
		// current mode but is still stored. A null code throws NullPointerException here.
		if (code.equalsIgnoreCase("A")) mode = BoardingMode.ALL;
		else if (code.equalsIgnoreCase("R")) mode = BoardingMode.REBOARDING;
		else if (code.equalsIgnoreCase("N")) mode = BoardingMode.NONE;
		this.code = code;
	}

	private BoardingMode mode;
	private String code;
}
