/*
 * Serializable record of an image URL, an integer type and a three-state status; the one-argument
 * constructor sets only the URL.
 */
package com.beldanex.fans.biz.gallery.adapter;

import java.io.Serializable;

/**
 * 藏品
 */
public class GalleryItem implements Serializable {

    enum Status {
        UNCHECKED,
        CHECKED,
        THREE
    }

    public Status status;
    public String url;
    public int type;

    public GalleryItem() {
    }

    public GalleryItem(String url) {
        this.url = url;
    }
}
