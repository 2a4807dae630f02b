package com.melsatra.comiccms.list;

/**
 * A comic on the shelf or in the history: a book/ or ls/ .comic file; thisposition is the zero-based chapter read last.
 */
public class list_book {
    private String title;
    private String pic;
    private String uptext;
    private String id;
    /**
     * thisposition and count stay as the decimal strings from the .comic file, for example "2" and
     * "40". Parse them before doing arithmetic.
     */
    private String thisposition;
    private String count;

    public list_book(String title, String pic, String uptext, String id, String thisposition, String count) {
        this.title = title;
        this.pic = pic;
        this.uptext = uptext;
        this.id = id;
        this.thisposition = thisposition;
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getUptext() {
        return uptext;
    }

    public String getId() {
        return id;
    }

    public String getThisposition() {
        return thisposition;
    }

    public String getCount() {
        return count;
    }
}
