// Stand-in for the mPaaS map SDK's reverse-geocoding result, parcelable with the fix it belongs to.
// Reverse geocoding is not rebuilt: the result carries only its address text.
package com.alipay.mobile.map.model.geocode;

import android.os.Parcel;
import android.os.Parcelable;

public class ReGeocodeResult implements Parcelable {
    private final String formatAddress;

    public ReGeocodeResult(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(formatAddress);
    }

    public static final Creator<ReGeocodeResult> CREATOR = new Creator<ReGeocodeResult>() {
        @Override
        public ReGeocodeResult createFromParcel(Parcel in) {
            return new ReGeocodeResult(in.readString());
        }

        @Override
        public ReGeocodeResult[] newArray(int size) {
            return new ReGeocodeResult[size];
        }
    };
}
