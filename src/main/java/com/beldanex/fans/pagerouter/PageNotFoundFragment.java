/*
 * Shows a page-not-found screen with a title and a button that sends the user home through
 * PageRouteManager.goHome.
 */
package com.beldanex.fans.pagerouter;

import android.os.Bundle;
import android.view.View;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.FansUTFragment;

public class PageNotFoundFragment extends FansUTFragment {
    private View goHomeView;

    @Override
    public int getLayoutResId() {
        return R.layout.fallback_page_not_found_layout;
    }

    @Override
    public void onViewInflated(View view, Bundle savedInstanceState) {
        setTitle(requireActivity().getString(R.string.fallback_page_not_found_title));
        // The button is looked up in mContentView, not in the view parameter.
        goHomeView = mContentView.findViewById(R.id.go_home_btn);
        goHomeView.setOnClickListener(v-> PageRouteManager.goHome(requireActivity()));
    }
}
