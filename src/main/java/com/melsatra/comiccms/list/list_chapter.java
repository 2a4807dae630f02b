package com.melsatra.comiccms.list;

/**
 * A chapter: its name (bt), update time and id; offline chapters have only a name.
 */
public class list_chapter {
    private String bt;
    private String time;
    private String id;

    public list_chapter(String bt, String time, String id) {
        this.bt = bt;
        this.time = time;
        this.id = id;
    }

    public String getBt() {
        return bt;
    }

    public String getTime() {
        return time;
    }

    public String getId() {
        return id;
    }

    /**
     * The cache adapter writes download status into the name through this setter. That is why
     * vwcomic gives the cache list its own rows.
     */
    public void setBt(String bt) {
        this.bt = bt;
    }
}
