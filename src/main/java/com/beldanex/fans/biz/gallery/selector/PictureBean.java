/*
 * Carries one picked image between components as a Parcelable: a file path, a Uri and a flag
 * marking a cropped result. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, and CREATOR is what Android uses to rebuild instances.
 */
package com.beldanex.fans.biz.gallery.selector;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片选择的bean
 */

public class PictureBean implements Parcelable {

    private String path;
    private Uri uri;
    private boolean isCut;// 是否是裁剪后的图片

    public PictureBean() {

    }

    public String getPath() {
        // Callers never get null; an unset path reads as an empty string.
        return path == null ? "" : path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isCut() {
        return isCut;
    }

    public void setCut(boolean cut) {
        isCut = cut;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is path, uri, then isCut as one byte. The Parcel constructor reads them back in
        // exactly this order.
        dest.writeString(this.path);
        dest.writeParcelable(this.uri, flags);
        dest.writeByte(this.isCut ? (byte) 1 : (byte) 0);
    }

    protected PictureBean(Parcel in) {
        this.path = in.readString();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        // Any nonzero byte reads as true, matching the 1 or 0 written above.
        this.isCut = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PictureBean> CREATOR = new Parcelable.Creator<PictureBean>() {
        @Override
        public PictureBean createFromParcel(Parcel source) {
            return new PictureBean(source);
        }

        @Override
        public PictureBean[] newArray(int size) {
            return new PictureBean[size];
        }
    };
}
