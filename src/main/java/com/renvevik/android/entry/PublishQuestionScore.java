/*
 * Wraps a single int total, ALLSCORRE, which starts at 0 and changes only through its setter, with
 * no range check.
 */
package com.renvevik.android.entry;

/**
 * ClassName:PublishQuestionScore
 * Function: 发布问题的分数
 */
public class PublishQuestionScore {
    /**
     * 总分数
     */
    private int ALLSCORRE;

    public int getALLSCORRE() {
        return ALLSCORRE;
    }

    public void setALLSCORRE(int ALLSCORRE) {
        this.ALLSCORRE = ALLSCORRE;
    }
}
