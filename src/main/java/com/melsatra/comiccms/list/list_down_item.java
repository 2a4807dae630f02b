package com.melsatra.comiccms.list;

/**
 * A cached comic: its folder name (bt) and how many chapters it holds (js).
 */
public class list_down_item {
    private String bt;
    /**
     * The chapter count, held as text.
     */
    private String js;

    public list_down_item(String bt, String js) {
        this.bt = bt;
        this.js = js;
    }

    public String getBt() {
        return bt;
    }

    public String getJs() {
        return js;
    }
}
