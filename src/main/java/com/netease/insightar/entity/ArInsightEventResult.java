/*
 * Data object for one AR event resource: id, size, update time, name, version, description, image
 * URLs, screen orientation, local path and a freshness flag, with plain getters and setters. It
 * implements Parcelable so it can be passed between Android components. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, and CREATOR rebuilds instances
 * from that stream. Only eight fields go through the Parcel: the cloud recognition image list, the
 * up-to-date flag and the local resource path are not written, so a rebuilt copy has them as null
 * or false.
 */
package com.netease.insightar.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ArInsightEventResult implements Parcelable {

    /**
     * Parcelable requires this public static field named CREATOR; newArray only allocates an array
     * of nulls.
     */
    public static final Creator<ArInsightEventResult> CREATOR = new Creator<ArInsightEventResult>() {
        @Override
        public ArInsightEventResult createFromParcel(Parcel source) {
            return new ArInsightEventResult(source);
        }

        @Override
        public ArInsightEventResult[] newArray(int size) {
            return new ArInsightEventResult[size];
        }
    };
    private List<String> mCloudRecoImgUrl;
    /*当前被选中的是否是最新版本*/
    private boolean mIsUpToDate;
    /*资源的屏幕方向*/
    private ScreenOrientation mEventOrientation;
    /*event资源的本地路径*/
    private String mLocalResourcePath;
    /**
     * event的id
     */
    private String mEventId;
    /**
     * event的size
     */
    private long mEventSize;
    /**
     * event的更新时间
     */
    private long mUpdateTime;
    /**
     * event的名字
     */
    private String mEventName;
    /**
     * event的当前版本
     */
    private String mEventCurVersion;
    /**
     * event的描述
     */
    private String mEventFuncDescription;
    /**
     * 图片的url
     */
    @SuppressWarnings("CanBeFinal")
    private List<String> mEventImgUrl;

    public ArInsightEventResult() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a field added or moved in one method
     * must be matched in the other. The image list is created empty first because readStringList
     * fills an existing list.
     */
    protected ArInsightEventResult(Parcel in) {
        this.mEventId = in.readString();
        this.mEventSize = in.readLong();
        this.mUpdateTime = in.readLong();
        this.mEventName = in.readString();
        this.mEventCurVersion = in.readString();
        this.mEventFuncDescription = in.readString();
        this.mEventImgUrl = new ArrayList<>();
        in.readStringList(this.mEventImgUrl);
        int tmpMode = in.readInt();
        // Reverses the ordinal written by writeToParcel: 0 gives PORTRAIT, 1 gives LANDSCAPE, and
        // the -1 written for null, or any other value, gives null.
        this.mEventOrientation = tmpMode == 0 ? ScreenOrientation.PORTRAIT : tmpMode == 1 ? ScreenOrientation.LANDSCAPE : null;
    }

    /**
     * 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 云端识别列表
     *
     * @return cloud imgs
     */
    public List<String> getCloudRecoImgUrl() {
        return mCloudRecoImgUrl;
    }

    public String getEventCurVersion() {
        return mEventCurVersion;
    }

    public String getEventFuncDescription() {
        return mEventFuncDescription;
    }

    public String getEventId() {
        return mEventId;
    }

    /**
     * 列表展现图片
     *
     * @return list imgs
     */
    public List<String> getEventImgUrl() {
        return mEventImgUrl;
    }

    public String getEventName() {
        return mEventName;
    }

    public ScreenOrientation getEventOrientation() {
        return mEventOrientation;
    }

    public long getEventSize() {
        return mEventSize;
    }

    public String getLocalResourcePath() {
        return mLocalResourcePath;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * 当前内容是否是最新的
     *
     * @return 返回true表示当前是最新的
     */
    public boolean isUpToDate() {
        return mIsUpToDate;
    }

    public void setCloudRecoImgUrl(List<String> cloudRecoImgUrl) {
        mCloudRecoImgUrl = cloudRecoImgUrl;
    }

    public void setEventCurVersion(String eventCurVersion) {
        mEventCurVersion = eventCurVersion;
    }

    public void setEventFuncDescription(String eventFuncDescription) {
        mEventFuncDescription = eventFuncDescription;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void setEventImgUrl(List<String> eventImgUrl) {
        mEventImgUrl = eventImgUrl;
    }

    public void setEventName(String eventName) {
        mEventName = eventName;
    }

    public void setEventOrientation(ScreenOrientation eventOrientation) {
        mEventOrientation = eventOrientation;
    }

    public void setEventSize(long eventSize) {
        mEventSize = eventSize;
    }

    public void setLocalResourcePath(String localResourcePath) {
        mLocalResourcePath = localResourcePath;
    }

    /**
     * 设置当前内容是否是最新的
     *
     * @param upToDate true表示当前内容是最新的
     */
    public void setUpToDate(boolean upToDate) {
        mIsUpToDate = upToDate;
    }

    public void setUpdateTime(long updateTime) {
        this.mUpdateTime = updateTime;
    }

    /**
     * The image URL lists are left out of this text.
     */
    @Override
    public String toString() {
        String id = "mEventId: " + mEventId;
        String size = ", mEventSize: " + mEventSize;
        String name = ", mEventName: " + mEventName;
        String upToDate = ", mIsUpToDate: " + mIsUpToDate;
        String orientation = ", mEventOrientation: " + mEventOrientation;
        String updateTime = ", mUpdateTime: " + mUpdateTime;
        String localResourcePath = ", mLocalResourcePath: " + mLocalResourcePath;
        String currentVersion = ", mEventVersion: " + mEventCurVersion;
        String funcDescription = ", mFuncDescription: " + mEventFuncDescription;
        return id + size + name + upToDate + orientation + updateTime + localResourcePath + currentVersion + funcDescription;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mEventId);
        dest.writeLong(this.mEventSize);
        dest.writeLong(this.mUpdateTime);
        dest.writeString(this.mEventName);
        dest.writeString(this.mEventCurVersion);
        dest.writeString(this.mEventFuncDescription);
        dest.writeStringList(this.mEventImgUrl);
        // The orientation goes out as its enum ordinal, with -1 standing for null, so the order of
        // the enum constants is part of the parcel format.
        dest.writeInt(this.mEventOrientation == null ? -1 : this.mEventOrientation.ordinal());
    }

    /**
     * Reordering these constants changes their ordinals and so how already-written parcels are
     * read back.
     */
    public enum ScreenOrientation {
        PORTRAIT, LANDSCAPE
    }
}
