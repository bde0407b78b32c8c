// Stand-in for the H5 container's page fragment: shows one page (title bar from the app's view provider, then the
// page's WebView, inside the provider's content view if it gives one, under the app's loading view while it loads)
// made from the fragment's arguments.
package com.alipay.mobile.nebulacore.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.provider.H5ViewProvider;
import com.alipay.mobile.nebula.view.H5TitleView;
import com.alipay.mobile.nebula.view.H5WebContentView;
import com.alipay.mobile.nebulacore.Nebula;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.core.H5ServiceImpl;

public class H5Fragment extends Fragment {

    private H5Page h5Page;

    public H5Page getH5Page() {
        return h5Page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(getArguments() != null ? new Bundle(getArguments()) : new Bundle());
        h5Page = H5ServiceImpl.getInstance().createPage(requireActivity(), bundle);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        H5ViewProvider viewProvider = Nebula.getViewProvider();
        H5TitleView titleView = viewProvider != null ? viewProvider.createTitleView(requireActivity()) : null;
        if (titleView != null && titleView.getContentView() != null) {
            ((H5PageImpl) h5Page).setH5TitleBar(titleView);
            layout.addView(titleView.getContentView(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View pageView = h5Page.getContentView();
        H5WebContentView contentView = viewProvider != null ? viewProvider.createWebContentView(requireActivity()) : null;
        if (contentView != null && contentView.getContentView() instanceof ViewGroup) {
            ((ViewGroup) contentView.getContentView()).addView(pageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pageView = contentView.getContentView();
        }
        FrameLayout frame = new FrameLayout(requireContext());
        frame.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        ((H5PageImpl) h5Page).showLoadingView(frame);
        layout.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (h5Page != null) {
            h5Page.setHandler(null);
            h5Page.exitPage();
        }
    }
}
