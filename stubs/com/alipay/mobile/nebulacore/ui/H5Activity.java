// Stand-in for the H5 container's page screen: a plain activity showing one H5Fragment for the URL in its extras.
// Declared by the app's manifest.
package com.alipay.mobile.nebulacore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alipay.mobile.framework.permission.RequestPermissionsResultCallback;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.activity.H5ActivityResultManager;
import com.alipay.mobile.nebula.webview.APWebView;

public class H5Activity extends FragmentActivity {

    private H5Fragment fragment;
    private final android.util.SparseArray<RequestPermissionsResultCallback> permissionCallbacks = new android.util.SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        fragment = new H5Fragment();
        Bundle extras = getIntent().getExtras();
        fragment.setArguments(extras != null ? extras : new Bundle());
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitNow();
    }

    public Fragment getCurrentFragment() {
        return fragment;
    }

    public H5Page getH5Page() {
        return fragment != null ? fragment.getH5Page() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        H5ActivityResultManager.getInstance().sendResult(requestCode, resultCode, data);
    }

    /** Back goes back in the page's history first, then closes the page (if its handler lets it). */
    @Override
    public void onBackPressed() {
        H5Page page = getH5Page();
        APWebView webView = page != null ? page.getWebView() : null;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (page == null || page.exitPage()) {
            super.onBackPressed();
        }
    }

    /** Asks for the permissions; the answer goes to the callback kept for this request code. */
    public void requestPermissions(String[] permissions, int requestCode, RequestPermissionsResultCallback callback) {
        permissionCallbacks.put(requestCode, callback);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        RequestPermissionsResultCallback callback = permissionCallbacks.get(requestCode);
        if (callback != null) {
            permissionCallbacks.remove(requestCode);
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
