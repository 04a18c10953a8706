/*
 * Holds four int fields plus its own errorCode field; it does not extend ErrorCode, so that value
 * lives here and is read through getErrorCode.
 */
package com.renvevik.android.entry;

public class TotalScore {
	private int ID;
	private int USER_ID;
	private int USER_SCORE;
	private int ALLSCORRE;
	/**
	 * Reads 0 until setErrorCode is called, like the other int fields.
	 */
	private int errorCode;
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getUSER_ID() {
		return USER_ID;
	}
	public void setUSER_ID(int uSER_ID) {
		USER_ID = uSER_ID;
	}
	public int getUSER_SCORE() {
		return USER_SCORE;
	}
	public void setUSER_SCORE(int uSER_SCORE) {
		USER_SCORE = uSER_SCORE;
	}
	public int getALLSCORRE() {
		return ALLSCORRE;
	}
	public void setALLSCORRE(int aLLSCORRE) {
		ALLSCORRE = aLLSCORRE;
	}
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

}
