/*
 * Holds one question record as mutable fields with one getter and setter per field and no
 * validation. Every value, including the status and flag codes, is stored exactly as the caller
 * supplies it. It is Serializable and every field is a primitive or a String, so the whole record
 * serializes without extra handling. QuestionCustomMessage repeats its ID, Q_TITLE and Q_SCORE
 * fields, and SubmitQuesiton repeats every field except IMAGES_SMALL.
 */
package com.taobao.openimui.entity;

import java.io.Serializable;

/**
 * 问题对象
 */
public class CustomQuestion implements Serializable {

	/**
	 * Independent of IMAGES_LARGE: the two are separate Strings and nothing here keeps their
	 * contents in step.
	 */
	private String IMAGES_SMALL; // 小图列表
	private String Q_CONTENT;// 问题描述
	private String SUBJECT_NAME;// 科目name
	private int SUBJECT_ID;// 科目id
	private boolean CAN_ANSWER;// 是否还能回答
	private String USER_PHOTO;

	/**
	 * The int default of 0 matches the unanswered code, so a record whose status is never set
	 * reads as unanswered.
	 */
	private int Q_STATUS;// 0未回答 1已回答

	private int GRADE_ID;
	private String GRADE_NAME;
	private String IMAGES_LARGE;
	private int USER_ID;
	private String USER_NAME;
	private String CREATE_TIME;
	/**
	 * Unlike the numeric IDs in this class, this one is a String, so it is held as text and is
	 * null when unset.
	 */
	private String CHANNEL_ID;
	private int ID;
	private String Q_TITLE;
	private int Q_SCORE;
	private int IS_MYSELF;// 是否是自己发布的问题(0否,1是)
	private int REPLY_COUNT;

	public String getIMAGES_SMALL() {
		return IMAGES_SMALL;
	}

	public void setIMAGES_SMALL(String iMAGES_SMALL) {
		IMAGES_SMALL = iMAGES_SMALL;
	}

	public String getQ_CONTENT() {
		return Q_CONTENT;
	}

	public void setQ_CONTENT(String q_CONTENT) {
		Q_CONTENT = q_CONTENT;
	}

	public String getSUBJECT_NAME() {
		return SUBJECT_NAME;
	}

	public void setSUBJECT_NAME(String sUBJECT_NAME) {
		SUBJECT_NAME = sUBJECT_NAME;
	}

	public int getSUBJECT_ID() {
		return SUBJECT_ID;
	}

	public void setSUBJECT_ID(int sUBJECT_ID) {
		SUBJECT_ID = sUBJECT_ID;
	}

	/**
	 * The boolean getter uses the is-prefix of JavaBeans naming, and an unset value reads as
	 * false.
	 */
	public boolean isCAN_ANSWER() {
		return CAN_ANSWER;
	}

	public void setCAN_ANSWER(boolean cAN_ANSWER) {
		CAN_ANSWER = cAN_ANSWER;
	}

	public String getUSER_PHOTO() {
		return USER_PHOTO;
	}

	public void setUSER_PHOTO(String uSER_PHOTO) {
		USER_PHOTO = uSER_PHOTO;
	}

	public int getQ_STATUS() {
		return Q_STATUS;
	}

	public void setQ_STATUS(int q_STATUS) {
		Q_STATUS = q_STATUS;
	}

	public int getGRADE_ID() {
		return GRADE_ID;
	}

	public void setGRADE_ID(int gRADE_ID) {
		GRADE_ID = gRADE_ID;
	}

	public String getGRADE_NAME() {
		return GRADE_NAME;
	}

	public void setGRADE_NAME(String gRADE_NAME) {
		GRADE_NAME = gRADE_NAME;
	}

	public String getIMAGES_LARGE() {
		return IMAGES_LARGE;
	}

	public void setIMAGES_LARGE(String iMAGES_LARGE) {
		IMAGES_LARGE = iMAGES_LARGE;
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

	public String getCREATE_TIME() {
		return CREATE_TIME;
	}

	public void setCREATE_TIME(String cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}

	public String getCHANNEL_ID() {
		return CHANNEL_ID;
	}

	public void setCHANNEL_ID(String cHANNEL_ID) {
		CHANNEL_ID = cHANNEL_ID;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getQ_TITLE() {
		return Q_TITLE;
	}

	public void setQ_TITLE(String q_TITLE) {
		Q_TITLE = q_TITLE;
	}

	public int getQ_SCORE() {
		return Q_SCORE;
	}

	public void setQ_SCORE(int q_SCORE) {
		Q_SCORE = q_SCORE;
	}

	public int getIS_MYSELF() {
		return IS_MYSELF;
	}

	public void setIS_MYSELF(int iS_MYSELF) {
		IS_MYSELF = iS_MYSELF;
	}

	public int getREPLY_COUNT() {
		return REPLY_COUNT;
	}

	public void setREPLY_COUNT(int rEPLY_COUNT) {
		REPLY_COUNT = rEPLY_COUNT;
	}
}
