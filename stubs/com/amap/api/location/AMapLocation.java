// Stand-in for the AMap location SDK's fix (not on Maven Central). The SDK is not rebuilt: no fix
// is ever produced.
package com.amap.api.location;

public class AMapLocation {
}
