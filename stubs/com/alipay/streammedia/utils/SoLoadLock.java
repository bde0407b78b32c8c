// Stand-in for the streammedia SDK's SoLoadLock: the class whose monitor serialises loading
// of the media engine's native libraries.
package com.alipay.streammedia.utils;

public final class SoLoadLock {
    private SoLoadLock() {
    }
}
