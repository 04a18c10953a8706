/*
 * Data holder with three int fields and three strings; the HTML_PATH accessors come first but
 * behave like the rest, storing and returning values unchecked.
 */
package com.renvevik.android.entry;

public class VoiceFile {
	private int ID;
	private int FILE_PARENT;
	/**
	 * FILE_ISEIRECTORY is an int here, while XPointInfo declares a field of the same name as a
	 * String, so values cannot be moved between the two without conversion.
	 */
	private int FILE_ISEIRECTORY;
	private String FILE_NAME;
	private String FILE_PATH;
	private String HTML_PATH;
	public String getHTML_PATH() {
		return HTML_PATH;
	}
	public void setHTML_PATH(String hTML_PATH) {
		HTML_PATH = hTML_PATH;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getFILE_PARENT() {
		return FILE_PARENT;
	}
	public void setFILE_PARENT(int fILE_PARENT) {
		FILE_PARENT = fILE_PARENT;
	}
	public int getFILE_ISEIRECTORY() {
		return FILE_ISEIRECTORY;
	}
	public void setFILE_ISEIRECTORY(int fILE_ISEIRECTORY) {
		FILE_ISEIRECTORY = fILE_ISEIRECTORY;
	}
	public String getFILE_NAME() {
		return FILE_NAME;
	}
	public void setFILE_NAME(String fILE_NAME) {
		FILE_NAME = fILE_NAME;
	}
	public String getFILE_PATH() {
		return FILE_PATH;
	}
	public void setFILE_PATH(String fILE_PATH) {
		FILE_PATH = fILE_PATH;
	}
	
}
