// Stand-in for the mPaaS page-tracking contract: a page tells the SPM monitor its id, whether it is
// tracked and the extra params sent with its page-end record.
package com.alipay.mobile.monitor.track;

import java.util.HashMap;

public interface TrackPageConfig {
    String getPageSpmId();

    boolean isTrackPage();

    HashMap<String, String> getExtParam();
}
