// Stand-in for the H5 container's bridge of a page: sends native events to the web page.
package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

public interface H5Bridge {

    void sendDataWarpToWeb(String eventName, JSONObject data, H5CallBack callBack);
}
