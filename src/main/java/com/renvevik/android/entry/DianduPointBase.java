/*
 * Pairs a base string with a list of DianduPoint records and inherits from ErrorCode; the list is
 * stored and returned as the same reference.
 */
package com.renvevik.android.entry;

import java.util.List;

public class DianduPointBase extends ErrorCode{
    private String urlBase;
    private List<DianduPoint> points;

    public List<DianduPoint> getPoints() {
        return points;
    }

    public void setPoints(List<DianduPoint> points) {
        this.points = points;
    }

    public String getUrlBase() {
        return urlBase;
    }

    public void setUrlBase(String urlBase) {
        this.urlBase = urlBase;
    }
}
