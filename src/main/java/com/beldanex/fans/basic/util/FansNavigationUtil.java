/*
 * Reports the navigation bar height in dp only for GalleryDrawerWebViewActivity, and only when the
 * device has a navigation bar. Any other activity, or a null activity, gets 0.
 */
package com.beldanex.fans.basic.util;

import android.app.Activity;

import com.alipay.mobile.nebulacore.util.NavigationBarUtil;
import com.beldanex.fans.uicontroller.gallery.GalleryDrawerWebViewActivity;
import com.beldanex.fans.util.DimenUtil;

public class FansNavigationUtil {

    /*
     *  导航栏高度
     * */
    public static int getNavigationBarHeight(Activity activity) {
        if (null != activity) {
            int height;
            NavigationBarUtil navigationBarUtil = new NavigationBarUtil(activity);
            //获取原始高度
            height = navigationBarUtil.getNavigationBarHeight();
            //转换成dp
            height = DimenUtil.px2dp(BaseUtil.getBaseContext(), height);
            if (navigationBarUtil.hasNavigationBar()) {
                if (activity instanceof GalleryDrawerWebViewActivity) {//作品详情相关高度
                    height = Math.max(height, 0);
                    return height;
                }
            }
        }
        return 0;
    }

}
