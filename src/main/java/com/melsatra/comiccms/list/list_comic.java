package com.melsatra.comiccms.list;

/**
 * A comic row of a list from the server (name, serialize, pic, id, content).
 */
public class list_comic {
    private String title;
    private String serialize;
    private String pic;
    private String id;
    private String content;

    /**
     * title takes the server's name field. serialize is stored but has no getter here.
     */
    public list_comic(String title, String serialize, String pic, String id, String content) {
        this.title = title;
        this.serialize = serialize;
        this.pic = pic;
        this.id = id;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
