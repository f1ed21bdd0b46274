/*
 * Holds one station's identity, names, codes, position and flags, along with its index in a
 * sequence. setBeforeOffsets and setAfterOffsets turn colon-separated offset strings into absolute
 * neighbour indices relative to that index, so the index must come from the constructor before
 * they are called. getPosition builds a Point2 from row and col, and isSub tests the type against
 * the sub-stop kinds.
 */
package com.mellevex.model;

import java.util.ArrayList;

/**
 * A container for station information.
 * 
 */

public class Station {
	private String id;
	private String lineCode;
	private String name;
	private String nameAlt;
	private String note;
	
	private String shortName;
	private String label;
	private String sign;
	private String code;
	private String zone;
	
	private float weight;
	private ArrayList connections;
	/**
	 * Only Station(int) sets index; the no-argument constructor leaves it at 0, and the offset
	 * setters then use 0 as the base.
	 */
	private int index;

	private StationType type;
	private boolean accessible;
	private boolean closed;
	private boolean hidden;
	private boolean pointer;
	private boolean exitOnly;
	private boolean transfer;
	
	private int order;
	private int row;
	private int col;
	private double lat;
	private double lng;
	
	/**
	 * Absolute indices computed by the offset setters; null until those are called.
	 */
	private int[] beforeIndices;
	private int[] afterIndices;
	
	public Station() { }
	public Station(int index) {
		this.index = index;
	}

	
	/* Getter & Setter */
	
	
	public String getLineCode() {
		return lineCode;
	}
	public void setLineCode(String lc) {
		this.lineCode = lc;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public boolean isTransfer() {
		return transfer;
	}
	public void setTransfer(boolean transferable) {
		this.transfer = transferable;
	}
	public float getWeight() {
		return weight;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public int getIndex() {
		return index;
	}
	public StationType getType() {
		return type;
	}
	public void setType(StationType type) {
		this.type = type;
	}
	public boolean isHidden() {
		return hidden;
	}
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	public boolean isClosed() {
		return closed;
	}
	public void setClosed(boolean closed) {
		this.closed = closed;
	}
	public void setOrder(int number) {
		this.order = number;
	}
	public ArrayList getConnections() {
		return connections;
	}
	public void setConnections(ArrayList connections) {
		this.connections = connections;
	}
	public String getNameAlt() {
		return nameAlt;
	}
	public void setNameAlt(String nameAlt) {
		this.nameAlt = nameAlt;
	}
	public void setRow(int r) {
		this.row = r;
	}
	public int getRow() {
		return row;
	}
	public void setCol(int c) {
		this.col = c;
	}
	public int getCol() {
		return col;
	}
	public void setLabel(String l) {
		this.label = l;
	}
	/**
	 * row becomes x and col becomes y, each widened from int to float.
	 */
	public Point2 getPosition() {
		return new Point2(row, col);
	}

	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public String getZone() {
		return zone;
	}
	public void setZone(String zone) {
		this.zone = zone;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setPointer(boolean pointer) {
		this.pointer = pointer;
	}
	public boolean isAccessible() {
		return accessible;
	}
	public void setAccessible(boolean accessible) {
		this.accessible = accessible;
	}
	public boolean isExitOnly() {
		return exitOnly;
	}
	public void setExitOnly(boolean exitOnly) {
		this.exitOnly = exitOnly;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	
	public int[] getBeforeIndices() {
		return beforeIndices;
	}
	
	/**
	 * Parses colon-separated offsets and stores index minus each offset.
	 */
	public void setBeforeOffsets(String input) {
		// split drops trailing empty strings, but an empty or non-numeric part makes parseInt
		// throw NumberFormatException. For example, index 10 with input 1:3 gives [9, 7].
		String[] before = input.split(":");
		int[] beforeIndices = new int[before.length];
		for (int i=0;i<before.length;i++){
			int offset = Integer.parseInt(before[i]);
			int indexBefore =this.index - offset;
			beforeIndices[i] = indexBefore;
		}
		// The array is replaced whole, so earlier results are discarded rather than merged.
		this.beforeIndices = beforeIndices;
	}
	
	public int[] getAfterIndices() {
		return afterIndices;
	}
	
	/**
	 * Parses colon-separated offsets and stores index plus each offset.
	 */
	public void setAfterOffsets(String input) {
		// For example, index 10 with input 2:5 gives [12, 15].
		String[] after = input.split(":"); 
		int[] afterIndices = new int[after.length];
		for (int i=0;i<after.length;i++){
			int offset = Integer.parseInt(after[i]);
			int indexAfter = this.index + offset;
			afterIndices[i] = indexAfter;
		}
		this.afterIndices = afterIndices;
	}
	
	public String toString() {
		return "[id: " + id + ", idx: " + index + ", name: " + name + ", type: "
				+ type + ", line: " + lineCode + "]";
	}
	
	/**
	 * Covers SUB, BRANCH_SUB and CIRCLE_SUB but not LOOP_SUB, which StationType.isSubStop
	 * includes. A null type gives false.
	 */
	public boolean isSub() {
		return (type == StationType.SUB || 
				type == StationType.BRANCH_SUB ||
				type == StationType.CIRCLE_SUB);
	}

}
