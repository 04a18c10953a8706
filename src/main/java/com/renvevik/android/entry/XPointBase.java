/*
 * Extends ErrorCode and pairs a urlBase string with a list of XPoints entries, each held and
 * returned as the same reference.
 */
package com.renvevik.android.entry;

import java.util.List;

public class XPointBase extends ErrorCode {
	private String urlBase;
	private List<XPoints> xPoints;

	public List<XPoints> getxPoints() {
		return xPoints;
	}

	public void setxPoints(List<XPoints> xPoints) {
		this.xPoints = xPoints;
	}

	public String getUrlBase() {
		return urlBase;
	}

	public void setUrlBase(String urlBase) {
		this.urlBase = urlBase;
	}

}
