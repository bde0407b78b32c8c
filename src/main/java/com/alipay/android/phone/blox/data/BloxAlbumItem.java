/*
 * Describes one album entry, a video or a photo, for the native engine: an id, a file path, a
 * type, an optional playback offset and duration, and a crop rectangle that native code reads
 * through getCropRectObject. The four constructors differ only in which optional values they take,
 * and anything left out keeps its default.
 */
package com.alipay.android.phone.blox.data;

import com.alipay.android.phone.blox.framework.InvokeByNative;

public class BloxAlbumItem {
    public static int TYPE_VIDEO = 0;
    public static int TYPE_PHOTO = 1;
    String id;
    String path;
    int offset = 0; //播放起始时间
    int duration = 0; //播放时间
    int type = TYPE_VIDEO;
    /**
     * Defaults to the full frame, corners (0,0) and (1,1). A null crop passed to a constructor
     * keeps this default instead of storing null.
     */
    CropRect crop_rect = new CropRect();

    public BloxAlbumItem(String id, String path, int type) {
        this.id = id;
        this.path = path;
        this.type = type;
    }

    public BloxAlbumItem(String id, String path, int type, int offset, int duration) {
        this.id = id;
        this.path = path;
        this.type = type;
        this.offset = offset;
        this.duration = duration;
    }

    public BloxAlbumItem(String id, String path, int type, BloxAlbumItem.CropRect c) {
        this.id = id;
        this.path = path;
        this.type = type;
        if (c != null) {
            this.crop_rect = c;
        }
    }

    public BloxAlbumItem(String id, String path, int type, int offset, int duration, BloxAlbumItem.CropRect c) {
        this.id = id;
        this.path = path;
        this.type = type;
        this.offset = offset;
        this.duration = duration;
        if (c != null) {
            this.crop_rect = c;
        }
    }

    /**
     * Returned as Object for the native caller. It is never null, because constructors only
     * replace the default with a non-null rect.
     */
    @InvokeByNative
    public Object getCropRectObject() {
        return crop_rect;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public static class CropRect {
        public float left_top_x = 0f;
        public float left_top_y = 0f;
        public float right_bottom_x = 1f;
        public float right_bottom_y = 1f;

        public CropRect() {

        }

        public CropRect(float x1, float y1, float x2, float y2) {
            this.left_top_x = x1;
            this.left_top_y = y1;
            this.right_bottom_x = x2;
            this.right_bottom_y = y2;
        }
    }

}
