package com.beldanex.fans.biz.main;

import androidx.fragment.app.Fragment;

import com.beldanex.fans.uicontroller.HomeActivity;

/**
 * The tab chosen on the home screen.
 */
public class HomeTabHelper {

    /**
     * The id of the home screen's chosen tab, or null while its main fragment or tabs are not
     * there.
     */
    public static String getSelectedTabId(HomeActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(activity.getMainFragmentId());
        if (fragment instanceof FansMainFragment && ((FansMainFragment) fragment).bottomLayout != null) {
            return ((FansMainFragment) fragment).bottomLayout.getCurrentTabId();
        }
        return null;
    }
}
