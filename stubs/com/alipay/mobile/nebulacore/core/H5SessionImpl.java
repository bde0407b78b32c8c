// Stand-in for the H5 container's session: the pages opened from one start, newest on top.
package com.alipay.mobile.nebulacore.core;

import android.os.Bundle;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Session;

import java.util.ArrayList;
import java.util.Stack;

public class H5SessionImpl implements H5Session {

    private final String id;
    private final Bundle params;
    private final Stack<H5Page> pages = new Stack<>();
    private final H5ContentProviderImpl webProvider;

    public H5SessionImpl(String id, Bundle params) {
        this.id = id;
        this.params = params;
        this.webProvider = new H5ContentProviderImpl(params);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Bundle getParams() {
        return params;
    }

    @Override
    public Stack<H5Page> getPages() {
        return pages;
    }

    @Override
    public void addPage(H5Page page) {
        pages.push(page);
    }

    @Override
    public boolean removePage(H5Page page) {
        return pages.remove(page);
    }

    @Override
    public H5Page getTopPage() {
        return pages.isEmpty() ? null : pages.peek();
    }

    @Override
    public boolean exitSession() {
        for (H5Page page : new ArrayList<>(pages)) {
            page.exitPage();
        }
        pages.clear();
        H5ServiceImpl.getInstance().removeSession(id);
        return true;
    }

    @Override
    public Object getWebProvider() {
        return webProvider;
    }
}
