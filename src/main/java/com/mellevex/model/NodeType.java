package com.mellevex.model;

/**
 * Node type.
 * 
 */

public enum NodeType {
	NORMAL,
	CIRCLE,
	LOOP,
	SUB,
	BRANCH_SUB;
	
	/**
	 * Takes the ordinal as text, for example "2" gives LOOP; a non-numeric or out-of-range value
	 * throws.
	 */
	public static NodeType fromIndex(String index) {
		return NodeType.values()[Integer.parseInt(index)];
	}
	
	/**
	 * Returns {@code true} if the type is sub-stop, {@code false} otherwise.
	 *  
	 * @param type Node type
	 * @return Boolean value.
	 */
	public static boolean isSubType(NodeType type) {
		// Only SUB and BRANCH_SUB count here; NORMAL, CIRCLE and LOOP do not.
		return (type == SUB || type == BRANCH_SUB);
	}
}
