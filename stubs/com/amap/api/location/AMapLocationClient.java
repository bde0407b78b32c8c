// Stand-in for the AMap location SDK's client (not on Maven Central). Location is not rebuilt: it
// knows no last location.
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {

    public AMapLocationClient(Context context) {
    }

    public AMapLocation getLastKnownLocation() {
        return null;
    }

    public void onDestroy() {
    }
}
