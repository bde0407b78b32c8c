/*
 * Integer codes for a picture-source choice: cancel, camera or album.
 */
package com.beldanex.fans.biz.gallery.selector;

public class Constant {
    public static final int CANCEL = 0;
    public static final int CAMERA = 1;
    public static final int ALBUM = 2;
}
