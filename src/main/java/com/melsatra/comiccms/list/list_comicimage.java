package com.melsatra.comiccms.list;

/**
 * One page of a chapter: an image URL, or a file path when read offline.
 */
public class list_comicimage {
    private String imageurl;

    /**
     * The same field holds either a URL or a local path.
     */
    public list_comicimage(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getImageurl() {
        return imageurl;
    }
}
