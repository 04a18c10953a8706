/*
 * Data holder with four int and three String fields, built either empty or with all seven values
 * at once, and printable through toString. It carries its own errorCode rather than extending
 * ErrorCode.
 */
package com.renvevik.android.entry;

/***
 * 听力类
 */
public class VoiceBook {
	// 书ID
	private int BOOK_ID;
	// 错误码
	private int errorCode;
	// 资源类型
	private int BOOK_RES_TYPE;
	// 教材类型
	private int BOOK_ENCH_TYPE;
	// 教材名称
	private String BOOK_NAME;
	// 教材图片
	private String BOOK_IMAGE;
	// 教材下载地址
	private String DOWNLOAD_URL;

	/**
	 * Assigns each argument to the field of the same name; the parameter order is BOOK_ID,
	 * errorCode, then the two int types, then the three strings, so swapping the two int type
	 * arguments still compiles.
	 */
	public VoiceBook(int bOOK_ID, int errorCode, int bOOK_RES_TYPE,
			int bOOK_ENCH_TYPE, String bOOK_NAME, String bOOK_IMAGE,
			String dOWNLOAD_URL) {
		super();
		BOOK_ID = bOOK_ID;
		this.errorCode = errorCode;
		BOOK_RES_TYPE = bOOK_RES_TYPE;
		BOOK_ENCH_TYPE = bOOK_ENCH_TYPE;
		BOOK_NAME = bOOK_NAME;
		BOOK_IMAGE = bOOK_IMAGE;
		DOWNLOAD_URL = dOWNLOAD_URL;
	}

	/**
	 * Leaves every int at 0 and every String at null, for filling through the setters.
	 */
	public VoiceBook() {
		super();
	}

	public int getBOOK_ID() {
		return BOOK_ID;
	}

	public void setBOOK_ID(int bOOK_ID) {
		BOOK_ID = bOOK_ID;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getBOOK_RES_TYPE() {
		return BOOK_RES_TYPE;
	}

	public void setBOOK_RES_TYPE(int bOOK_RES_TYPE) {
		BOOK_RES_TYPE = bOOK_RES_TYPE;
	}

	public int getBOOK_ENCH_TYPE() {
		return BOOK_ENCH_TYPE;
	}

	public void setBOOK_ENCH_TYPE(int bOOK_ENCH_TYPE) {
		BOOK_ENCH_TYPE = bOOK_ENCH_TYPE;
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

	/**
	 * Builds a single line such as VoiceBook{BOOK_ID=2, errorCode=0, ..., BOOK_NAME='x', ...}; the
	 * strings are wrapped in single quotes, and a null one prints as 'null'.
	 */
	@Override
	public String toString() {
		return "VoiceBook{" +
				"BOOK_ID=" + BOOK_ID +
				", errorCode=" + errorCode +
				", BOOK_RES_TYPE=" + BOOK_RES_TYPE +
				", BOOK_ENCH_TYPE=" + BOOK_ENCH_TYPE +
				", BOOK_NAME='" + BOOK_NAME + '\'' +
				", BOOK_IMAGE='" + BOOK_IMAGE + '\'' +
				", DOWNLOAD_URL='" + DOWNLOAD_URL + '\'' +
				'}';
	}
}
