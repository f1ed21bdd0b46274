/*
 * A plain itinerary record of code, title, remark and state. The state is NORMAL unless a state is
 * passed to the one-argument constructor.
 */
package com.mellevex.model;

public class Itinerary {

	public Itinerary() {
		state = ItineraryState.NORMAL;
	}
	
	public Itinerary(ItineraryState state) {
		this.state = state;
	}
	
	public Itinerary(String code, String title) {
		state = ItineraryState.NORMAL;
		this.code = code;
		this.title = title;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	@Override
	public String toString(){
		// Renders the title followed by the code in parentheses, for example "East (E1)"; an unset
		// field prints as null.
		return title + " (" + code + ")";
	}
	
	private String code;
	private String title;
	private String remark;
	private ItineraryState state;
}
