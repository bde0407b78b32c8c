// Stand-in for the H5 container's service: creates pages (for embedding or for the page screen), keeps the live
// pages and sessions, and holds the provider registry.
package com.alipay.mobile.nebulacore.core;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PageReadyListener;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.provider.H5ProviderManager;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.appcenter.H5AppProviderImpl;
import com.alipay.mobile.nebulacore.appcenter.center.H5AppCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class H5ServiceImpl extends H5Service {

    private static final H5ServiceImpl INSTANCE = new H5ServiceImpl();

    private final H5ProviderManager providerManager = new H5ProviderManager();
    private final List<H5Page> pages = new ArrayList<>();
    private final Map<String, H5SessionImpl> sessions = new HashMap<>();

    private H5ServiceImpl() {
        providerManager.setProvider(H5AppProvider.class.getName(), H5AppProviderImpl.getInstance());
    }

    public static H5ServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public H5Page createPage(Activity activity, H5Bundle bundle) {
        if (activity == null) {
            return null;
        }
        H5Utils.setContext(activity);
        Bundle params = bundle != null ? bundle.getParams() : new Bundle();
        H5AppCenter.setupPage(params, false, false);
        return new H5PageImpl(activity, params, sessionFor(params));
    }

    @Override
    public void createPageAsync(final Activity activity, final H5Bundle bundle, final H5PageReadyListener listener) {
        H5Utils.runOnMain(() -> {
            H5Page page = createPage(activity, bundle);
            if (listener != null) {
                listener.getH5Page(page);
            }
        });
    }

    @Override
    public synchronized H5Page getTopH5Page() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    @Override
    public H5ProviderManager getProviderManager() {
        return providerManager;
    }

    /** The session the params name (sessionId), or a new one written into them. */
    public synchronized H5SessionImpl sessionFor(Bundle params) {
        String id = params.getString("sessionId");
        H5SessionImpl session = id != null ? sessions.get(id) : null;
        if (session == null) {
            id = id != null ? id : UUID.randomUUID().toString();
            session = new H5SessionImpl(id, params);
            sessions.put(id, session);
            params.putString("sessionId", id);
        }
        return session;
    }

    synchronized void removeSession(String id) {
        sessions.remove(id);
    }

    synchronized void onPageCreated(H5Page page) {
        pages.add(page);
    }

    synchronized void onPageExited(H5Page page) {
        pages.remove(page);
    }
}
