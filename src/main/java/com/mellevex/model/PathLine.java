/*
 * Collects the sections of one leg of a found path into two lists, a normal route and an express
 * route, together with start and end node indices and direction flags. addSections sorts a list of
 * sections between the two lists, and addSection appends one section to both. The copy constructor
 * rebuilds each list from Section copies, so the copy's lists and Section fields can change apart
 * from the source, while each Section's path and timeline stay shared. PathResult.setResult reads
 * expressFlag to choose which list to use.
 */
package com.mellevex.model;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Timetable information aggregation container for find-path result node.
 * 
 *
 */

public class PathLine {
	
	/**
	 * hasExpress records that some section reached the express list; expressFlag is what selects
	 * that list in PathResult.setResult.
	 */
	private boolean hasExpress = false;
	private boolean expressFlag = false;
	private boolean circular = false;
	private boolean reverse = false;
	
	private ArrayList normalSections;
	private ArrayList expressSections;
	private int startIndex;
	private int endIndex;
	
	public PathLine() {
		normalSections = new ArrayList();
		expressSections = new ArrayList();
	}
	
	/**
	 * endIndex stays 0 until setEndIndex is called.
	 */
	public PathLine(int index) {
		normalSections = new ArrayList();
		expressSections = new ArrayList();
		this.startIndex = index;
	}
	
	public PathLine(PathLine other) {
		// Copy the property.

		this.startIndex = other.getStartIndex();
		this.endIndex = other.getEndIndex();
		
		this.hasExpress = other.hasExpress();
		this.expressFlag = other.isExpressFlag();
		this.normalSections = copySections(other.getNormalSections());
		this.expressSections = copySections(other.getExpressSections());
		
		this.circular = other.isCircular();
		this.reverse = other.isReverse();
		
	}
	
	/**
	 * Each element is copied with the Section copy constructor; the new list holds new Section
	 * objects in the same order.
	 */
	private ArrayList copySections(ArrayList others) {
		ArrayList res = new ArrayList();

		Iterator iter = others.iterator();
		while (iter.hasNext()) {
			Section s = new Section((Section) iter.next());
			res.add(s);
		}
		return res;
	}
	
	public void addSections(ArrayList list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Section s = (Section) list.get(i);
				// The first section always goes to the normal list. A later one goes there only if
				// it is a BRANCH section of NORMAL kind, otherwise it goes to express. For
				// example, branch/kind pairs NORMAL/NORMAL, NORMAL/NORMAL, BRANCH/NORMAL go to
				// normal, express, normal, and hasExpress becomes true. A null list adds nothing.
				if (i == 0 || (s.getBranch() == SectionBranch.BRANCH && s.getKind() == SectionKind.NORMAL)) {
					normalSections.add(s);
				} else {
					expressSections.add(s);
					hasExpress = true;
				}
			}
		}
	}

	/**
	 * Both branches add sec to both lists, so the two routes share this section. override also
	 * sets hasExpress and expressFlag, so the express list is chosen later. A null sec is ignored.
	 */
	public void addSection(Section sec, boolean override) {
		if (sec != null) {
			if (!override) {
				normalSections.add(sec);
				expressSections.add(sec);
			} else {
				normalSections.add(sec);
				expressSections.add(sec);
				hasExpress = true;
				expressFlag = true;
			}
		}
	}
	
	/**
	 * Throws IndexOutOfBoundsException when the list is empty; the same holds for getLastExpress.
	 */
	public Section getLastNormal() {
		return (Section) normalSections.get(normalSections.size()-1);
	}
	
	public Section getLastExpress() {
		return (Section) expressSections.get(expressSections.size()-1);
	}

	
	/**
	 * Replaces the list rather than clearing it, so a list fetched earlier through
	 * getExpressSections keeps its contents. hasExpress and expressFlag are not changed.
	 */
	public void clearExpress() {
		this.expressSections = new ArrayList();
	}
	
	public String toString() {
		return "[Normal: " + normalSections.toString() + " / Express: " + expressSections.toString() + "]";
	}

	
	/* Getter & Setter */
	
	/**
	 * Returns the starting node index.
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * Returns the ending node index.
	 */
	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public boolean hasExpress() {
		return hasExpress;
	}

	public boolean isExpressFlag() {
		return expressFlag;
	}
	
	public void setExpressFlag(boolean flag) {
		this.expressFlag = flag;
	}

	/**
	 * Returns the live list, so changes to it show in this PathLine.
	 */
	public ArrayList getNormalSections() {
		return normalSections;
	}
	public void setNormalSections(ArrayList data) {
		this.normalSections = data;
	}
	
	public int normalCount() {
		return normalSections.size();
	}
	
	public int expressCount() {
		return expressSections.size();
	}

	public ArrayList getExpressSections() {
		return expressSections;
	}

	public void setExpressSections(ArrayList data) {
		this.expressSections = data;
	}

	public boolean isCircular() {
		return circular;
	}

	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

}
