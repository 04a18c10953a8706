/*
 * Holds two ints and a boolean flag, each with a get and set pair.
 */
package com.renvevik.android.entry;

public class LevelItem {
    private int GAME_LEVEL;
    private int GAME_GATE_WAY;
    /**
     * The boolean getter is named isISPASS, the usual is-prefix form for a boolean field, and the
     * flag reads false until set.
     */
    private boolean ISPASS;

    public int getGAME_GATE_WAY() {
        return GAME_GATE_WAY;
    }

    public void setGAME_GATE_WAY(int GAME_GATE_WAY) {
        this.GAME_GATE_WAY = GAME_GATE_WAY;
    }

    public int getGAME_LEVEL() {
        return GAME_LEVEL;
    }

    public void setGAME_LEVEL(int GAME_LEVEL) {
        this.GAME_LEVEL = GAME_LEVEL;
    }

    public boolean isISPASS() {
        return ISPASS;
    }

    public void setISPASS(boolean ISPASS) {
        this.ISPASS = ISPASS;
    }


}
