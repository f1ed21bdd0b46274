package com.mellevex.model;

/**
 * Section type.
 * 
 */

public enum SectionKind {
	/**
	 * Default kind for a new Section.
	 */
	NORMAL,
	EXPRESS;
	
	
}
