// Stand-in for the H5 container's session: the stack of pages opened from one start, with its parameters.
package com.alipay.mobile.h5container.api;

import android.os.Bundle;

import java.util.Stack;

public interface H5Session {

    String getId();

    Bundle getParams();

    Stack<H5Page> getPages();

    void addPage(H5Page page);

    boolean removePage(H5Page page);

    H5Page getTopPage();

    /** Closes every page of the session. */
    boolean exitSession();

    Object getWebProvider();
}
