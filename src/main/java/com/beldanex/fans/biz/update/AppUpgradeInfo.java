/*
 * Holds one upgrade check result in a form shared by different server sources: a type, a version,
 * prompt texts, a download URL and a local APK path. The type drives the derived queries.
 * FORCED_UPGRADE also sets the force flag, needShowGuide covers the remind and forced types, and
 * hasNewVersion covers every type except INVALID and NO_UPGRADE. The class is Parcelable so it can
 * be passed between Android components, and the parcel constructor must read fields in exactly the
 * order writeToParcel writes them. Setters return this so calls can be chained.
 */
package com.beldanex.fans.biz.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 统一各家的升级检测结果
 */
public class AppUpgradeInfo implements Parcelable {
    /**
     * Both public constructors set it. writeToParcel calls name() on it, and the parcel
     * constructor restores it with valueOf.
     */
    private UPGRADE_TYPE upgradeType;
    private String versionCode; // 版本号

    // 是否强制升级
    private boolean isForceUpdate; // 默认非强制升级

    // 用户升级信息
    private String updateMsg; // 升级提示信息
    private String updateCover; // 升级弹框封面
    private String appUrl; // 待更新的app文件地址
    private String updateTitle; // 升级弹框标题
    private String localPath; // Apk保存本地的路径
    private String appId; // the H5 package an H5 upgrade is for

    /**
     * A default object starts as INVALID, so hasNewVersion and needShowGuide both return false.
     */
    public AppUpgradeInfo() {
        this.setUpgradeType(UPGRADE_TYPE.INVALID);
    }

    public AppUpgradeInfo(UPGRADE_TYPE upgradeType) {
        this.setUpgradeType(upgradeType);
    }

    /**
     * Only FORCED_UPGRADE changes the force flag, setting it to true. Any other type leaves the
     * flag as it was, so switching from forced to another type keeps isForceUpdate true.
     */
    public void setUpgradeType(UPGRADE_TYPE upgradeType) {
        this.upgradeType = upgradeType;
        if (UPGRADE_TYPE.FORCED_UPGRADE.equals(upgradeType)) {
            this.isForceUpdate = true;
        }
    }

    public static enum UPGRADE_TYPE {
        INVALID, // 无效状态
        NO_UPGRADE, // 没有升级
        DETECT_UPGRADE, // 发现版本，一键升级
        REMIND_UPGRADE, // 发现版本，提示升级
        FORCED_UPGRADE // 发现版本，强制升级
    }

    protected AppUpgradeInfo(Parcel in) {
        // Reads in the same order writeToParcel writes: the type name, the version, the force
        // byte, then the six remaining strings. Changing one side without the other shifts every
        // later field.
        upgradeType = UPGRADE_TYPE.valueOf(in.readString());
        versionCode = in.readString();
        isForceUpdate = in.readByte() != 0;
        updateMsg = in.readString();
        updateCover = in.readString();
        appUrl = in.readString();
        updateTitle = in.readString();
        localPath = in.readString();
        appId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(upgradeType.name());
        dest.writeString(versionCode);
        // The boolean is written as a single byte, 1 or 0, and read back as true for any non-zero
        // byte.
        dest.writeByte((byte) (isForceUpdate ? 1 : 0));
        dest.writeString(updateMsg);
        dest.writeString(updateCover);
        dest.writeString(appUrl);
        dest.writeString(updateTitle);
        dest.writeString(localPath);
        dest.writeString(appId);
    }

    public static final Creator<AppUpgradeInfo> CREATOR = new Creator<AppUpgradeInfo>() {
        @Override
        public AppUpgradeInfo createFromParcel(Parcel in) {
            return new AppUpgradeInfo(in);
        }

        @Override
        public AppUpgradeInfo[] newArray(int size) {
            return new AppUpgradeInfo[size];
        }
    };

    public String getVersionCode() {
        return versionCode;
    }

    public AppUpgradeInfo setVersionCode(String versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public AppUpgradeInfo setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
        return this;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public AppUpgradeInfo setAppUrl(String appUrl) {
        this.appUrl = appUrl;
        return this;
    }

    public String getUpdateCover() {
        return updateCover;
    }

    public AppUpgradeInfo setUpdateCover(String updateCover) {
        this.updateCover = updateCover;
        return this;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public AppUpgradeInfo setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
        return this;
    }

    public String getLocalPath() {
        return localPath;
    }

    public AppUpgradeInfo setLocalPath(String localPath) {
        this.localPath = localPath;
        return this;
    }

    public AppUpgradeInfo setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * True only for REMIND_UPGRADE and FORCED_UPGRADE; DETECT_UPGRADE reports a new version but
     * shows no guide.
     */
    public boolean needShowGuide() {
        return UPGRADE_TYPE.REMIND_UPGRADE.equals(upgradeType)
                || UPGRADE_TYPE.FORCED_UPGRADE.equals(upgradeType);
    }

    public boolean hasNewVersion() {
        return UPGRADE_TYPE.DETECT_UPGRADE.equals(upgradeType)
                || UPGRADE_TYPE.REMIND_UPGRADE.equals(upgradeType)
                || UPGRADE_TYPE.FORCED_UPGRADE.equals(upgradeType);
    }

    public UPGRADE_TYPE getUpgradeType() {
        return upgradeType;
    }

    @Override
    public String toString() {
        // Lists every field except appId.
        return "AppUpgradeInfo{" +
                "upgradeType=" + upgradeType +
                ", versionCode='" + versionCode + '\'' +
                ", isForceUpdate=" + isForceUpdate +
                ", updateMsg='" + updateMsg + '\'' +
                ", updateCover='" + updateCover + '\'' +
                ", appUrl='" + appUrl + '\'' +
                ", updateTitle='" + updateTitle + '\'' +
                ", localPath='" + localPath + '\'' +
                '}';
    }
}
