// Stand-in for the H5 container's callback of an asynchronously created page.
package com.alipay.mobile.h5container.api;

public interface H5PageReadyListener {
    void getH5Page(H5Page h5Page);
}
