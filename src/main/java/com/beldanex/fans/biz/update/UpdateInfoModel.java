/*
 * Holds the result of an app update check as a Parcelable value that can be passed between Android
 * components. The numeric update code drives the rest of the object. setUpdateCode raises the
 * force flag for the force code. needShowGuide and hasNewVersion sort the code into the no-update,
 * silent, recommended and forced cases. The other fields are chained setters. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.beldanex.fans.biz.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 更新信息
 */

@SuppressWarnings("unused")
public class UpdateInfoModel implements Parcelable {

    /**
     * 无更新版本
     */
    private final static int UPDATE_CODE_DEFAULT = 20301;
    /**
     * 静默更新
     */
    private final static int UPDATE_CODE_SILENT = 20302;
    /**
     * 强制更新
     */
    private final static int UPDATE_CODE_FORCE = 20304;

    /**
     * 推荐更新
     */
    private final static int UPDATE_CODE_RECOMMEND = 20303;

    /**
     * Compared against the four code constants above; a value matching none of them makes both
     * needShowGuide and hasNewVersion return false.
     */
    private int updateCode;
    private String versionCode;     // 版本号
    /**
     * Has no public setter; it is set only by setUpdateCode or restored from a Parcel.
     */
    private boolean isForceUpdate;  // true 强制更新
    private String updateMsg;       // 更新msg
    private String updateCover;     // 更新内容图片
    private String appUrl;          // 更新包路径
    private String localPath;       // 更新包本地路径
    private String updateTitle;


    /**
     * Starts with the no-update code, so hasNewVersion is false until another code is given.
     */
    public UpdateInfoModel() {
        setUpdateCode(UPDATE_CODE_DEFAULT);
    }

    public UpdateInfoModel(int updateCode) {
        setUpdateCode(updateCode);
    }

    /**
     * Only ever raises isForceUpdate: 20304 sets it true, while any other code leaves the flag as
     * it was, so a later call with 20303 keeps an earlier forced model forced.
     */
    protected UpdateInfoModel setUpdateCode(int updateCode) {
        if (UPDATE_CODE_FORCE == updateCode) {
            this.isForceUpdate = true;
        }
        this.updateCode = updateCode;
        return this;
    }

    /**
     * Reads in the same order writeToParcel writes, including updateTitle before localPath;
     * changing one side alone shifts each later string into the wrong field.
     */
    protected UpdateInfoModel(Parcel in) {
        updateCode = in.readInt();
        versionCode = in.readString();
        isForceUpdate = in.readByte() != 0;
        updateMsg = in.readString();
        updateCover = in.readString();
        appUrl = in.readString();
        updateTitle = in.readString();
        localPath = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates the array and
     * fills no slots.
     */
    public static final Creator<UpdateInfoModel> CREATOR = new Creator<UpdateInfoModel>() {
        @Override
        public UpdateInfoModel createFromParcel(Parcel in) {
            return new UpdateInfoModel(in);
        }

        @Override
        public UpdateInfoModel[] newArray(int size) {
            return new UpdateInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(updateCode);
        dest.writeString(versionCode);
        // The flag travels as one byte, 1 or 0, and the Parcel constructor turns any non-zero byte
        // back into true.
        dest.writeByte((byte) (isForceUpdate ? 1 : 0));
        dest.writeString(updateMsg);
        dest.writeString(updateCover);
        dest.writeString(appUrl);
        dest.writeString(updateTitle);
        dest.writeString(localPath);
    }

    public int getUpdateCode() {
        return updateCode;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public UpdateInfoModel setVersionCode(String versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public UpdateInfoModel setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
        return this;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public UpdateInfoModel setAppUrl(String appUrl) {
        this.appUrl = appUrl;
        return this;
    }

    public String getUpdateCover() {
        return updateCover;
    }

    public UpdateInfoModel setUpdateCover(String updateCover) {
        this.updateCover = updateCover;
        return this;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public UpdateInfoModel setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
        return this;
    }

    public String getLocalPath() {
        return localPath;
    }

    public UpdateInfoModel setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    /**
     * True for the recommended and force codes only; for example 20302 (silent) gives false here
     * but true from hasNewVersion.
     */
    public boolean needShowGuide() {
        return UPDATE_CODE_RECOMMEND == updateCode
                || UPDATE_CODE_FORCE == updateCode;
    }

    public boolean hasNewVersion() {
        return UPDATE_CODE_SILENT == updateCode
                || UPDATE_CODE_RECOMMEND == updateCode
                || UPDATE_CODE_FORCE == updateCode;
    }
}
