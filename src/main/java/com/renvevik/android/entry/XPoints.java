/*
 * Data holder for one entry with six int fields, four double fields and a FILE_URL string, each
 * behind a plain getter and setter.
 */
package com.renvevik.android.entry;

public class XPoints {
	/**
	 * THIRD_BOOK_ID and X_EXT_ID carry the same names and int type as fields in TeacherBook and
	 * TeacherFile.
	 */
	private int THIRD_BOOK_ID;
	private int PAGE_ID;
	private int P_ID;
	private String FILE_URL;
	/**
	 * P_X, P_Y, P_W and P_H are doubles, so fractional values are stored as set; unset, they read
	 * 0.0.
	 */
	private double P_X;
	private double P_Y;
	private double P_W;
	private double P_H;
	private int X_TYPE;
	private int X_EXT_ID;
	private int USER_ID;


	public String getFILE_URL() {
		return FILE_URL;
	}

	public void setFILE_URL(String fILE_URL) {
		FILE_URL = fILE_URL;
	}

	public int getTHIRD_BOOK_ID() {
		return THIRD_BOOK_ID;
	}

	public void setTHIRD_BOOK_ID(int tHIRD_BOOK_ID) {
		THIRD_BOOK_ID = tHIRD_BOOK_ID;
	}

	public int getPAGE_ID() {
		return PAGE_ID;
	}

	public void setPAGE_ID(int pAGE_ID) {
		PAGE_ID = pAGE_ID;
	}

	public int getP_ID() {
		return P_ID;
	}

	public void setP_ID(int p_ID) {
		P_ID = p_ID;
	}

	public double getP_X() {
		return P_X;
	}

	public void setP_X(double p_X) {
		P_X = p_X;
	}

	public double getP_Y() {
		return P_Y;
	}

	public void setP_Y(double p_Y) {
		P_Y = p_Y;
	}

	public double getP_W() {
		return P_W;
	}

	public void setP_W(double p_W) {
		P_W = p_W;
	}

	public double getP_H() {
		return P_H;
	}

	public void setP_H(double p_H) {
		P_H = p_H;
	}

	public int getX_TYPE() {
		return X_TYPE;
	}

	public void setX_TYPE(int x_TYPE) {
		X_TYPE = x_TYPE;
	}

	public int getX_EXT_ID() {
		return X_EXT_ID;
	}

	public void setX_EXT_ID(int x_EXT_ID) {
		X_EXT_ID = x_EXT_ID;
	}

	public int getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(int uSER_ID) {
		USER_ID = uSER_ID;
	}

}
