/*
 * Holds one answer record as plain mutable fields. Each field is read and written only through its
 * matching getter and setter, with no checks or conversion. Being Serializable, an instance can go
 * through Java object serialization, since every field is a primitive or a String.
 */
package com.taobao.openimui.entity;

import java.io.Serializable;

public class CustomAnswer implements Serializable {
	
	private String AT_USER_NAME;
	private int ID;
	private int Q_ID;
	private int USER_ID;
	private String USER_NAME;
	/**
	 * Stored as a bare int next to AT_USER_NAME, and nothing here keeps the two consistent, so a
	 * caller changing one should change the other.
	 */
	private int AT_USER_ID;
	private String USER_PHOTO;
	private String A_CONTENT;
	private int IS_MYSELF;
	private String IMAGES_LARGE;// 回答内容笔记或图片
	private int A_STATUS;
	/**
	 * Kept as a String exactly as set; no date parsing or formatting happens in this class.
	 */
	private String CREATE_TIME;

	public String getAT_USER_NAME() {
		return AT_USER_NAME;
	}

	public void setAT_USER_NAME(String aT_USER_NAME) {
		AT_USER_NAME = aT_USER_NAME;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getQ_ID() {
		return Q_ID;
	}
	public void setQ_ID(int q_ID) {
		Q_ID = q_ID;
	}
	public int getUSER_ID() {
		return USER_ID;
	}
	public void setUSER_ID(int uSER_ID) {
		USER_ID = uSER_ID;
	}
	public String getUSER_NAME() {
		return USER_NAME;
	}
	public void setUSER_NAME(String uSER_NAME) {
		USER_NAME = uSER_NAME;
	}
	public int getAT_USER_ID() {
		return AT_USER_ID;
	}
	public void setAT_USER_ID(int aT_USER_ID) {
		AT_USER_ID = aT_USER_ID;
	}
	public String getUSER_PHOTO() {
		return USER_PHOTO;
	}
	public void setUSER_PHOTO(String uSER_PHOTO) {
		USER_PHOTO = uSER_PHOTO;
	}
	public String getA_CONTENT() {
		return A_CONTENT;
	}
	public void setA_CONTENT(String a_CONTENT) {
		A_CONTENT = a_CONTENT;
	}
	public int getIS_MYSELF() {
		return IS_MYSELF;
	}
	public void setIS_MYSELF(int iS_MYSELF) {
		IS_MYSELF = iS_MYSELF;
	}
	public String getIMAGES_LARGE() {
		return IMAGES_LARGE;
	}
	public void setIMAGES_LARGE(String iMAGES_LARGE) {
		IMAGES_LARGE = iMAGES_LARGE;
	}
	public int getA_STATUS() {
		return A_STATUS;
	}
	public void setA_STATUS(int a_STATUS) {
		A_STATUS = a_STATUS;
	}
	public String getCREATE_TIME() {
		return CREATE_TIME;
	}
	public void setCREATE_TIME(String cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}
}
