/*
 * Holds one record of an int id and two strings, a prompt and an answer, each with a get and set
 * pair that stores values unchanged; nothing here compares the two strings.
 */
package com.renvevik.android.entry;

public class GuessContent {

    private int WORD_ID;
    private String WORD_PROMPT;
    private String WORD_ANSWER;

    public int getWORD_ID() {
        return WORD_ID;
    }

    public void setWORD_ID(int WORD_ID) {
        this.WORD_ID = WORD_ID;
    }

    public String getWORD_PROMPT() {
        return WORD_PROMPT;
    }

    public void setWORD_PROMPT(String WORD_PROMPT) {
        this.WORD_PROMPT = WORD_PROMPT;
    }

    public String getWORD_ANSWER() {
        return WORD_ANSWER;
    }

    public void setWORD_ANSWER(String WORD_ANSWER) {
        this.WORD_ANSWER = WORD_ANSWER;
    }

}
