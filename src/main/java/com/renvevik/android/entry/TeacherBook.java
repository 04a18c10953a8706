/*
 * Plain data holder with two int ids and two strings, each read and written through an unchecked
 * getter and setter; it extends nothing and declares no constructor, so the fields start at 0 and
 * null.
 */
package com.renvevik.android.entry;

public class TeacherBook {
	private int BOOK_ID;
	private int THIRD_BOOK_ID;
	private String BOOK_NAME;
	private String BOOK_REMOTE_IMAGE;
	public int getBOOK_ID() {
		return BOOK_ID;
	}
	public void setBOOK_ID(int bOOK_ID) {
		BOOK_ID = bOOK_ID;
	}
	public int getTHIRD_BOOK_ID() {
		return THIRD_BOOK_ID;
	}
	public void setTHIRD_BOOK_ID(int tHIRD_BOOK_ID) {
		THIRD_BOOK_ID = tHIRD_BOOK_ID;
	}
	public String getBOOK_NAME() {
		return BOOK_NAME;
	}
	public void setBOOK_NAME(String bOOK_NAME) {
		BOOK_NAME = bOOK_NAME;
	}
	public String getBOOK_REMOTE_IMAGE() {
		return BOOK_REMOTE_IMAGE;
	}
	public void setBOOK_REMOTE_IMAGE(String bOOK_REMOTE_IMAGE) {
		BOOK_REMOTE_IMAGE = bOOK_REMOTE_IMAGE;
	}
	
}
