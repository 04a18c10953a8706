/*
 * Data holder with three int fields, one long FILE_SIZE and three strings, all with plain getters
 * and setters and no validation.
 */
package com.renvevik.android.entry;

public class TeacherFile {
	private int X_EXT_ID;
	private int F_TYPE;
	private int TIME_LENGTH;
	private long FILE_SIZE;
	private String FRONT_IMAGE;
	private String FILE_NAME;
	private String FILE_URL;
	public int getX_EXT_ID() {
		return X_EXT_ID;
	}
	public void setX_EXT_ID(int x_EXT_ID) {
		X_EXT_ID = x_EXT_ID;
	}
	public int getF_TYPE() {
		return F_TYPE;
	}
	public void setF_TYPE(int f_TYPE) {
		F_TYPE = f_TYPE;
	}
	public int getTIME_LENGTH() {
		return TIME_LENGTH;
	}
	public void setTIME_LENGTH(int tIME_LENGTH) {
		TIME_LENGTH = tIME_LENGTH;
	}
	public long getFILE_SIZE() {
		return FILE_SIZE;
	}
	/**
	 * The parameter is an int, so this widens it into the long field; any value set through here
	 * lies within the int range.
	 */
	public void setFILE_SIZE(int fILE_SIZE) {
		FILE_SIZE = fILE_SIZE;
	}
	public String getFRONT_IMAGE() {
		return FRONT_IMAGE;
	}
	public void setFRONT_IMAGE(String fRONT_IMAGE) {
		FRONT_IMAGE = fRONT_IMAGE;
	}
	public String getFILE_NAME() {
		return FILE_NAME;
	}
	public void setFILE_NAME(String fILE_NAME) {
		FILE_NAME = fILE_NAME;
	}
	public String getFILE_URL() {
		return FILE_URL;
	}
	public void setFILE_URL(String fILE_URL) {
		FILE_URL = fILE_URL;
	}
	
}
