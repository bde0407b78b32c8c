/*
 * String values for the photo page's sourceType extra and its result URI key.
 */
package com.beldanex.fans.biz.photo;

public interface PhotoConstants {

    String CAMERA = "camera";

    String ALBUM = "album";

    String INTENT_URI = "intentUri";
}
