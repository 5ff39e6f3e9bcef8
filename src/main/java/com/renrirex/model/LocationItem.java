/*
 * Plain data holder for a location's id, name and list of SchoolItem objects.
 */
package com.renrirex.model;

import java.util.List;

public class LocationItem {
	private int id;
	private String location;
	private List<SchoolItem> SchoolItems;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public List<SchoolItem> getSchoolItems() {
		return SchoolItems;
	}
	/**
	 * Keeps the given list itself, not a copy, so later changes by the caller show through
	 * getSchoolItems.
	 */
	public void setSchoolItems(List<SchoolItem> schoolItems) {
		SchoolItems = schoolItems;
	}
	public LocationItem(int id, String location, List<SchoolItem> schoolItems) {
		this.id = id;
		this.location = location;
		SchoolItems = schoolItems;
	}
	@Override
	public String toString() {
		return "LocationItem [id=" + id + ", location=" + location
				+ ", SchoolItems=" + SchoolItems + "]";
	}
	
}
