/*
 * Data holder for one entry with two ints and a name; the setters store values unchecked, and an
 * unset object reads 0, 0 and null.
 */
package com.renvevik.android.entry;

public class TeacherDir {
	private int FOLDER_ID;
	private int F_TYPE;
	private String FOLDER_NAME;
	public int getFOLDER_ID() {
		return FOLDER_ID;
	}
	public void setFOLDER_ID(int fOLDER_ID) {
		FOLDER_ID = fOLDER_ID;
	}
	public int getF_TYPE() {
		return F_TYPE;
	}
	public void setF_TYPE(int f_TYPE) {
		F_TYPE = f_TYPE;
	}
	public String getFOLDER_NAME() {
		return FOLDER_NAME;
	}
	public void setFOLDER_NAME(String fOLDER_NAME) {
		FOLDER_NAME = fOLDER_NAME;
	}
	
}
