/*
 * Holds the text of one emoji, built through static factories from a code point, a single char or
 * a ready string; the constructor is private. fromCodePoint uses Character.toChars, so a code
 * point above U+FFFF becomes a two-char surrogate pair.
 */
package com.renvevik.android.emojicon.emoji;

/**
 * One emoji, as the text that shows it.
 */
public class Emojicon {
    private final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    public static Emojicon fromChar(char ch) {
        return new Emojicon(Character.toString(ch));
    }

    public static Emojicon fromChars(String chars) {
        return new Emojicon(chars);
    }
}
