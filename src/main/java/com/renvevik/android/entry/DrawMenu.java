/*
 * Holds a base string and a list of DrawContent entries, inherits from ErrorCode, and stores the
 * list reference it is given rather than a copy.
 */
package com.renvevik.android.entry;

import java.util.List;

public class DrawMenu extends ErrorCode {

    private String URLBASE;
    private List<DrawContent> MODELS;

    public String getURLBASE() {
        return URLBASE;
    }

    public void setURLBASE(String URLBASE) {
        this.URLBASE = URLBASE;
    }

    public List<DrawContent> getMODELS() {
        return MODELS;
    }

    public void setMODELS(List<DrawContent> MODELS) {
        this.MODELS = MODELS;
    }


}
