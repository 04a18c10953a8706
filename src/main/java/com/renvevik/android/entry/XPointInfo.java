/*
 * Has the same six field names as VoiceFile, but FILE_ISEIRECTORY is a String here, and its
 * accessors keep that type throughout.
 */
package com.renvevik.android.entry;

public class XPointInfo {
	private int ID;
	private String FILE_NAME;
	private int FILE_PARENT;
	/**
	 * Because the type is String, an unset value reads null rather than the 0 an int field would
	 * give.
	 */
	private String FILE_ISEIRECTORY;
	private String FILE_PATH;
	private String HTML_PATH;
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getFILE_NAME() {
		return FILE_NAME;
	}
	public void setFILE_NAME(String fILE_NAME) {
		FILE_NAME = fILE_NAME;
	}
	public int getFILE_PARENT() {
		return FILE_PARENT;
	}
	public void setFILE_PARENT(int fILE_PARENT) {
		FILE_PARENT = fILE_PARENT;
	}
	public String getFILE_ISEIRECTORY() {
		return FILE_ISEIRECTORY;
	}
	public void setFILE_ISEIRECTORY(String fILE_ISEIRECTORY) {
		FILE_ISEIRECTORY = fILE_ISEIRECTORY;
	}
	public String getFILE_PATH() {
		return FILE_PATH;
	}
	public void setFILE_PATH(String fILE_PATH) {
		FILE_PATH = fILE_PATH;
	}
	public String getHTML_PATH() {
		return HTML_PATH;
	}
	public void setHTML_PATH(String hTML_PATH) {
		HTML_PATH = hTML_PATH;
	}
	
}
