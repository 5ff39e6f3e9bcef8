/*
 * Holds, unchanged, the department and thumbnail URL given to the constructor.
 */
package com.renrirex.model;

/**
 * One billboard entry: the department and the thumbnail URL.
 */
public class FaceItem {
	private String department;
	private String img;

	public FaceItem(String department, String img) {
		this.department = department;
		this.img = img;
	}

	public String getDepartment() {
		return department;
	}

	public String getImg() {
		return img;
	}
}
