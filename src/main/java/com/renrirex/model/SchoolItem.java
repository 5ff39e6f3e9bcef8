/*
 * Holds a school's id, kept as a string, and its display name.
 */
package com.renrirex.model;

/**
 * One school of a province.
 */
public class SchoolItem {
	private String id;
	private String school;

	public SchoolItem(String id, String school) {
		this.id = id;
		this.school = school;
	}

	public String getId() {
		return id;
	}

	public String getSchool() {
		return school;
	}

	@Override
	public String toString() {
		// The adapters show getSchool() rather than this text.
		return "SchoolItem [id=" + id + ", school=" + school + "]";
	}
}
