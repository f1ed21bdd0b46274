package com.mellevex.model;

/**
 * One row of a station layout: its kind, the floor it lies on (the group header), the floor's
 * description (the row title) and free information text, which may hold [L:line], [S:station]
 * and #italic# marks.
 */
public class LayoutEntry {

	private StopKind kind;
	private String area;
	private String name;
	private String description;

	public LayoutEntry(StopKind kind, String floor, String floorDesc, String information) {
		this.kind = kind;
		this.area = floor;
		this.name = floorDesc;
		this.description = information;
	}

	public StopKind getKind() {
		return kind;
	}

	public String getArea() {
		return area;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
