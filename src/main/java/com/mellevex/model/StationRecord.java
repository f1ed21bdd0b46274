package com.mellevex.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Meta information record.
 * 
 */

public class StationRecord {
	
	/**
	 * Every field defaults to null, false or 0 until its setter runs; the class does no
	 * validation.
	 */
	private String name;
	private String nameEn;
	private NodeType type;
	private String startCode;
	private String endCode;
	private String destination;
	/**
	 * Raw lists, so element types are set by whoever fills them.
	 */
	private ArrayList normalPath;
	private ArrayList expressPath;
	private String color;
	private boolean stopsAll;
	private boolean reverse;
	private boolean loop;
	private boolean hidden;
	/**
	 * Must be set before getStationIds runs, otherwise that call throws NullPointerException.
	 */
	private String[] stationCodes;
	/**
	 * Write-only here: no getter reads sequence.
	 */
	private int sequence;
	private String note;
	
	/**
	 * Returns the name.
	 * 
	 * @return Name
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns the english name.
	 * 
	 * @return Name, english
	 */
	public String getNameEn() {
		return nameEn;
	}
	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}
	/**
	 * Returns the type.
	 * 
	 * @return Type (NodeType)
	 */
	public NodeType getType() {
		return type;
	}
	public void setType(NodeType type) {
		this.type = type;
	}
	/**
	 * Returns the start code.
	 * 
	 * @return Start code
	 */
	public String getStartCode() {
		return startCode;
	}
	public void setStartCode(String startCode) {
		this.startCode = startCode;
	}
	/**
	 * Returns the end code.
	 * 
	 * @return End code
	 */
	public String getEndCode() {
		return endCode;
	}
	public void setEndCode(String endCode) {
		this.endCode = endCode;
	}
	/**
	 * Returns the destination.
	 * 
	 * @return Destination
	 */
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	/**
	 * Returns the normal path.
	 * 
	 * @return Normal path
	 */
	public ArrayList getNormalPath() {
		return normalPath;
	}
	public void setNormalPath(ArrayList normalPath) {
		this.normalPath = normalPath;
	}
	/**
	 * Returns the express path.
	 * 
	 * @return Express path
	 */
	public ArrayList getExpressPath() {
		return expressPath;
	}
	public void setExpressPath(ArrayList expressPath) {
		this.expressPath = expressPath;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}

	public boolean isStopsAll() {
		return stopsAll;
	}
	public void setStopsAll(boolean stopsAll) {
		this.stopsAll = stopsAll;
	}
	public boolean isReverse() {
		return reverse;
	}
	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}
	public boolean isLoop() {
		return loop;
	}
	public void setLoop(boolean loop) {
		this.loop = loop;
	}
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public void setSequence(int seq) {
		this.sequence = seq;
	}

	/**
	 * Parses the station codes, skipping -1 entries.
	 */
	public List getStationIds() {
		// Each code must parse as an int or NumberFormatException propagates. For example
		// {"3","-1","7"} yields [3, 7], keeping the original order and any duplicates.
		List stations = new ArrayList();
		
		for (int i = 0; i < stationCodes.length; i++) {
			Integer code = Integer.parseInt(stationCodes[i]);
			// code is boxed, so this compares by unboxing against the int -1.
			if (code != -1) {
				stations.add(code);
			}
		}
		
		return stations;
	}
	
	public void setStationCodes(String[] codes) {
		stationCodes = codes;
	}
	
	public void setNote(String n) {
		this.note = n;
	}

	public String getNote() {
		return note;
	}
	
	/**
	 * reverse is printed under the label "Direction".
	 */
	public String toString() {
		return "[" + name + ", " + type 
				+ "[" + startCode + "/" + endCode + "]"
				+ " Direction: " + reverse + ", " + destination + "]";
	}
	
}
