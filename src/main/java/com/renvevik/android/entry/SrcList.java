/*
 * Holds one response record: it inherits from ErrorCode and adds two int ids, three strings and a
 * list of SrcContent entries, each exposed by a plain getter and setter with no checks.
 */
package com.renvevik.android.entry;

import java.util.List;

public class SrcList extends ErrorCode {
	/**
	 * "BOOK_ID": 2,// "BOOK_MP3_ID": 1,// mp3ID
	 * "BOOK_NAME": "",// "BOOK_IMAGE": "",// "mp3List":[]
	 * */
	private int BOOK_ID;
	private int BOOK_MP3_ID;
	private String BOOK_NAME;
	private String BOOK_IMAGE;
	private String mp3AndHtmlBase;
	private List<SrcContent> mp3List;

	public int getBOOK_ID() {
		return BOOK_ID;
	}

	public void setBOOK_ID(int bOOK_ID) {
		BOOK_ID = bOOK_ID;
	}

	public int getBOOK_MP3_ID() {
		return BOOK_MP3_ID;
	}

	public void setBOOK_MP3_ID(int bOOK_MP3_ID) {
		BOOK_MP3_ID = bOOK_MP3_ID;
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

	public String getMp3AndHtmlBase() {
		return mp3AndHtmlBase;
	}

	public void setMp3AndHtmlBase(String mp3AndHtmlBase) {
		this.mp3AndHtmlBase = mp3AndHtmlBase;
	}

	public List<SrcContent> getMp3List() {
		return mp3List;
	}

	/**
	 * Stores the given list reference as is, so later changes to the caller's list show through
	 * getMp3List; null is accepted.
	 */
	public void setMp3List(List<SrcContent> mp3List) {
		this.mp3List = mp3List;
	}

}
