/*
 * Extends ErrorCode and adds one book's data: an int BOOK_ID, four strings and an int
 * bookCodeType, each behind an unchecked getter and setter.
 */
package com.renvevik.android.entry;

public class TextBookDetail extends ErrorCode {
	private int BOOK_ID;
	private String BOOK_NAME;
	private String BOOK_IMAGE;
	private String DOWNLOAD_URL;
	private String BOOK_DESCRIPTION;
	/**
	 * Unlike the uppercase fields above, this one is in camel case, so any mapping by field name
	 * must use the key bookCodeType for it.
	 */
	private int bookCodeType;
	public int getBOOK_ID() {
		return BOOK_ID;
	}
	public void setBOOK_ID(int bOOK_ID) {
		BOOK_ID = bOOK_ID;
	}
	public String getBOOK_NAME() {
		return BOOK_NAME;
	}
	public void setBOOK_NAME(String bOOK_NAME) {
		BOOK_NAME = bOOK_NAME;
	}
	public String getBOOK_IMAGE() {
		return BOOK_IMAGE;
	}
	public void setBOOK_IMAGE(String bOOK_IMAGE) {
		BOOK_IMAGE = bOOK_IMAGE;
	}
	public String getDOWNLOAD_URL() {
		return DOWNLOAD_URL;
	}
	public void setDOWNLOAD_URL(String dOWNLOAD_URL) {
		DOWNLOAD_URL = dOWNLOAD_URL;
	}
	public String getBOOK_DESCRIPTION() {
		return BOOK_DESCRIPTION;
	}
	public void setBOOK_DESCRIPTION(String bOOK_DESCRIPTION) {
		BOOK_DESCRIPTION = bOOK_DESCRIPTION;
	}
	public int getBookCodeType() {
		return bookCodeType;
	}
	public void setBookCodeType(int bookCodeType) {
		this.bookCodeType = bookCodeType;
	}
}
