/*
 * A Parcelable holder for one chosen picture: a file path, a content Uri and a cut flag.
 * writeToParcel and the Parcel constructor must handle the three fields in the same order (path,
 * uri, flag). CREATOR is what Android uses to rebuild instances from a Parcel, including arrays.
 */
package com.beldanex.fans.biz.exhibition.selector;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PictureBean implements Parcelable {

    private String path;
    private Uri uri;
    private boolean isCut;

    public String getPath() {
        // 为空时返回空字符串，不修改字段
        String path = this.path;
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
        dest.writeString(this.path);
        dest.writeParcelable(this.uri, flags);
        // The flag travels as a single byte, 1 or 0. On reading, any nonzero byte becomes true.
        dest.writeByte(this.isCut ? (byte) 1 : (byte) 0);
    }

    public PictureBean() {
    }

    protected PictureBean(Parcel in) {
        this.path = in.readString();
        // Uri's class loader is passed so the Parcel can instantiate the concrete Uri subclass
        // that was written.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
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
