// Stand-in for the mPaaS dynamic-release entity: one released resource (id and release version),
// parcelable for the release service.
package com.alipay.android.phone.mobilecommon.dynamicrelease.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DynamicReleaseEntity implements Parcelable {
    public String resId;
    private String dynamicReleaseVersion;

    public DynamicReleaseEntity(String resId, String dynamicReleaseVersion) {
        this.resId = resId;
        this.dynamicReleaseVersion = dynamicReleaseVersion;
    }

    public String getDynamicReleaseVersion() {
        return dynamicReleaseVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resId);
        dest.writeString(dynamicReleaseVersion);
    }

    public static final Creator<DynamicReleaseEntity> CREATOR = new Creator<DynamicReleaseEntity>() {
        @Override
        public DynamicReleaseEntity createFromParcel(Parcel in) {
            return new DynamicReleaseEntity(in.readString(), in.readString());
        }

        @Override
        public DynamicReleaseEntity[] newArray(int size) {
            return new DynamicReleaseEntity[size];
        }
    };

    @Override
    public String toString() {
        return "DynamicReleaseEntity{" + resId + "@" + dynamicReleaseVersion + "}";
    }
}
