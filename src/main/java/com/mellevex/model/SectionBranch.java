package com.mellevex.model;

/**
 * Section branch type.
 * 
 */

public enum SectionBranch {
	/**
	 * PathLine.addSections treats a BRANCH section of NORMAL kind as a normal section.
	 */
	NORMAL,
	BRANCH;
}
