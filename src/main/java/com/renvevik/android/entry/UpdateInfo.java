/*
 * Extends ErrorCode and carries five string fields and one int VERSION_CODE, each set and read
 * without checks.
 */
package com.renvevik.android.entry;

public class UpdateInfo extends ErrorCode {
	private String VERSION_NAME;
	private String VERSION_DETAIL;
	/**
	 * UPDATE_TIME is kept as a String, so no date parsing happens here; callers get back the exact
	 * text that was set.
	 */
	private String UPDATE_TIME;
	private String CHANNEL_ID;
	private String APP_LOCATION;
	/**
	 * VERSION_CODE is the only numeric field, so it is the one a caller can compare with < or >;
	 * it starts at 0 if never set.
	 */
	private int VERSION_CODE;
	public String getVERSION_NAME() {
		return VERSION_NAME;
	}
	public void setVERSION_NAME(String vERSION_NAME) {
		VERSION_NAME = vERSION_NAME;
	}
	public String getVERSION_DETAIL() {
		return VERSION_DETAIL;
	}
	public void setVERSION_DETAIL(String vERSION_DETAIL) {
		VERSION_DETAIL = vERSION_DETAIL;
	}
	public String getUPDATE_TIME() {
		return UPDATE_TIME;
	}
	public void setUPDATE_TIME(String uPDATE_TIME) {
		UPDATE_TIME = uPDATE_TIME;
	}
	public String getCHANNEL_ID() {
		return CHANNEL_ID;
	}
	public void setCHANNEL_ID(String cHANNEL_ID) {
		CHANNEL_ID = cHANNEL_ID;
	}
	public String getAPP_LOCATION() {
		return APP_LOCATION;
	}
	public void setAPP_LOCATION(String aPP_LOCATION) {
		APP_LOCATION = aPP_LOCATION;
	}
	public int getVERSION_CODE() {
		return VERSION_CODE;
	}
	public void setVERSION_CODE(int vERSION_CODE) {
		VERSION_CODE = vERSION_CODE;
	}
	
}
