package com.renvevik.android.entry;

/**
 * One choice of the book filter: the value sent to the server and the name shown.
 */
public class KeyItem {
    /**
     * The value the server filters by; itemName is only what the user sees.
     */
    private String keyValue;
    private String itemName;

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
