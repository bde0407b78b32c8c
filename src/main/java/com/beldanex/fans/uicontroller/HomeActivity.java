package com.beldanex.fans.uicontroller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.beldanex.fans.basic.FansBaseActivity;
import com.beldanex.fans.basic.event.AppEvent;
import com.beldanex.fans.basic.event.AppEventManager;
import com.beldanex.fans.biz.ads.AdsManager;
import com.beldanex.fans.biz.ads.AdsPageActivity;
import com.beldanex.fans.biz.main.FansMainFragment;
import com.beldanex.fans.pagerouter.NFCRouter;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.util.H5OnlineManager;

import kotlin.Unit;

/**
 * The launcher screen. It hosts FansMainFragment, the bottom tabs with their H5 pages. The extra
 * home_tab_id (ID_HOME, ID_DISCOVERY, ID_COLLECTION, ID_MY) chooses the tab, on a cold start as on
 * a new intent: PageRouteManager.goHome's single-top and clear-top flags bring this screen back
 * instead of stacking another one.
 */
public class HomeActivity extends FansBaseActivity<FansMainFragment> {

    @Override
    public Class<? extends FansMainFragment> getFragmentClass() {
        return FansMainFragment.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        H5OnlineManager.INSTANCE.onActivityCreate(this);
        // On a cold start the launch ad cached on the device, if one passes its checks in time,
        // shows over home; then the ad list is pulled for the next start.
        if (savedInstanceState == null) {
            // Until the user agrees to the privacy terms, the consent asks on each cold start;
            // agreeing lets the parts that wait for it (Preload) go on.
            PageRouteManager.showUserAgreeDialog(this,
                () -> AppEventManager.getInstance().fireAppEvent(AppEvent.Kind.agreeUserPrivacy));
            AdsManager adsManager = new AdsManager();
            adsManager.displayAdsTimeLimit(adsItem -> {
                if (adsItem != null) {
                    AdsPageActivity.Launcher.start(this, adsItem);
                }
                adsManager.tryPullData();
                return Unit.INSTANCE;
            });
            routeLink(getIntent());
        }
    }

    /**
     * A link the screen was opened with (tapped, or read from an NFC tag) goes to its page; a tag's
     * nfcBizCode is first looked up as a campaign address.
     */
    private void routeLink(Intent intent) {
        Uri link = intent.getData();
        if (link == null) {
            return;
        }
        NFCRouter router = new NFCRouter(link);
        router.route(this, uri -> {
            if (uri != null) {
                PageRouteManager.gotoPage(this, uri);
            }
            router.reportRoute(uri != null);
        });
    }

    @Override
    protected void onDestroy() {
        H5OnlineManager.INSTANCE.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Kept as the current intent, so a recreated screen opens the tab asked for last.
        setIntent(intent);
        super.onNewIntent(intent);
        routeLink(intent);
    }

    /**
     * The id of the view that holds FansMainFragment, for findFragmentById.
     */
    public int getMainFragmentId() {
        return getFragmentContainerId();
    }
}
