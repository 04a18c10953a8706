/*
 * Holds a list of ExtraRead entries and a base string, inherits from ErrorCode, and keeps the list
 * reference it is given rather than a copy.
 */
package com.renvevik.android.entry;

import java.util.List;

public class ExtraBase extends ErrorCode{

    private List<ExtraRead> MODELS;
    private String URLBASE;

    public List<ExtraRead> getMODELS() {
        return MODELS;
    }

    public void setMODELS(List<ExtraRead> MODELS) {
        this.MODELS = MODELS;
    }

    public String getURLBASE() {
        return URLBASE;
    }

    public void setURLBASE(String URLBASE) {
        this.URLBASE = URLBASE;
    }

}
