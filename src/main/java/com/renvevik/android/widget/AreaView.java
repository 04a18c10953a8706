/*
 * A view that draws nothing itself and carries the data of one tap area: an id, a position and
 * size, a recording path and a translation. Callers set these values and read back the id, the
 * path and the text.
 */
package com.renvevik.android.widget;

import android.content.Context;
import android.view.View;

/**
 * A sentence's tap area on a book page, with the sentence's recording and translation.
 */
public class AreaView extends View {
    private int pid;
    /**
     * Position and size are kept exactly as given, as doubles, with no scaling or range check
     * here.
     */
    private double pX;
    private double pY;
    private double pW;
    private double pH;
    private String voicePath;
    private String chinese;

    public AreaView(Context context) {
        super(context);
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setpX(double pX) {
        this.pX = pX;
    }

    public void setpY(double pY) {
        this.pY = pY;
    }

    public void setpW(double pW) {
        this.pW = pW;
    }

    public void setpH(double pH) {
        this.pH = pH;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }
}
