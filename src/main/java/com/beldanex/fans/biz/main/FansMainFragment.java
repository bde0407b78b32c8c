/*
 * Hosts the main screen: a ViewPager2 of tab pages driven by a bottom HomeTabBar. The presenter
 * fetches the tab list. onTabsInfo hands that list to ViewPagerFragmentAdapter and the bar, and
 * the adapter builds each page, by default a FansWebFragment H5 page. The launch intent and later
 * new intents pick the tab, can send the home or discovery H5 page to a sub-location, and can
 * reload pages of an upgraded package. As an app-status listener it fires foreground and
 * background app events. On going to the background it refreshes H5 packages, removes expired
 * cached resources, and may end the process when the main package or an online config value has
 * changed.
 */
package com.beldanex.fans.biz.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BaseMvpFragment;
import com.beldanex.fans.basic.event.AppEvent;
import com.beldanex.fans.basic.event.AppEventManager;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.ForegroundMonitor;
import com.beldanex.fans.biz.main.bottom.HomeBottomTabView;
import com.beldanex.fans.biz.main.bottom.HomeTabBar;
import com.beldanex.fans.biz.main.bottom.TabUgcGuideManager;
import com.beldanex.fans.biz.main.contract.FansMainContract;
import com.beldanex.fans.biz.main.presenter.FansMainPresenter;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.member.MemberService;
import com.beldanex.fans.framework.service.member.MemberServiceListener;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.nebula.EventObserverManager;
import com.beldanex.fans.nebula.Util;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.remas.cache.DefaultResourceCache;
import com.beldanex.fans.util.H5AppUtil;
import com.beldanex.fans.util.HotPatchFix;
import com.beldanex.fans.util.OnlineConfigUtil;
import com.mpaas.mas.adapter.api.MPLogger;
import com.mpaas.nebula.adapter.api.MPNebula;
import com.mpaas.nebula.adapter.api.MpaasNebulaUpdateCallback;

import java.util.ArrayList;
import java.util.List;

public class FansMainFragment extends BaseMvpFragment<FansMainContract.View, FansMainContract.Presenter> implements FansMainContract.View, ForegroundMonitor.AppStatusListener {


    protected HomeTabBar bottomLayout;
    protected ViewPagerFragmentAdapter fragmentAdapter;
    protected ViewPager2 mainContent;

    /**
     * Set by the update callback when a new main package arrives while the app is in the
     * foreground. onAppBackground reads it. It is volatile so that a write made on another thread
     * is seen there.
     */
    protected volatile boolean needReload;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a launch intent with tab=calendar waits for the /www/index.html event. The observer
        // removes itself before posting, so the calendar jump runs once, 1000 ms after the event,
        // on mainContent's handler.
        if (needJumpCalendar(requireActivity().getIntent())) {
            EventObserverManager.addObserver("/www/index.html", new Runnable() {
                @Override
                public void run() {
                    EventObserverManager.removeObserver("/www/index.html");
                    FansMainFragment.this.mainContent.postDelayed(() -> FansMainFragment.this.jump2Calendar(), 1000L);
                }
            });
        }

        // This registration is paired with the unregister in onDestroy.
        ForegroundMonitor.getInstance().registerAppStatusListener(this);
        // The post-launch tasks wait for the home page's page-finished broadcast (or a tab other
        // than the first).
        HomeTaskManager.INSTANCE.registerReceiver();
        // The tabs' pages report when they finish loading (the UGC guide and the tab reloads wait
        // for them).
        PageLoadFinishedWatcher.INSTANCE.registerReceiver();
        // Reports the current user now and subscribes memberServiceListener for later login and
        // logout changes.
        reportUserLogin();
        keepAlive();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ForegroundMonitor.getInstance().unregisterAppStatusListener(this);
        PageLoadFinishedWatcher.INSTANCE.unregisterReceiver();
    }

    @Override
    public void onViewInflated(View rootView, @Nullable Bundle savedInstanceState) {
        initUI(rootView);

        Intent intent = requireActivity().getIntent();
        // home_tab_id chooses the tab on a cold start too; without it the home tab is selected.
        if (intent !=null && intent.hasExtra("home_tab_id")) {
            String tabId = intent.getStringExtra("home_tab_id");
            bottomLayout.setPageSelected(tabId);
        } else {
            bottomLayout.setPageSelected("ID_HOME");
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.home_main_layout;
    }

    @Override
    public FansMainContract.View getBaseView() {
        return this;
    }

    /**
     * The bar is bound to the pager before initFansBiz creates the adapter and requests tabs. So
     * when the presenter answers in onTabsInfo, both fragmentAdapter and bottomLayout exist.
     */
    protected void initUI(View rootView) {
        mainContent = rootView.findViewById(R.id.home_biz_container);
        bottomLayout = rootView.findViewById(R.id.home_bottom_nav);
        bottomLayout.bindViewPage2(mainContent);
        // The UGC guide pops up above the tab bar once the home page has loaded.
        new TabUgcGuideManager(getViewLifecycleOwner().getLifecycle(), bottomLayout).initPopGuide();
        if (mainContent != null) {
            // Tabs change only through the bar; swiping between pages is turned off.
            mainContent.setUserInputEnabled(false);
        }

        initFansBiz();
    }

    @Override
    public FansMainContract.Presenter onCreatePresenter() {
        return new FansMainPresenter();
    }

    @Override
    public void onTabsInfo(List<HomeBottomTabView.HomeTabModel> tabModels) {
        // The models reach the adapter before notifyDataSetChanged, so getItemCount and
        // createFragment see the new list.
        fragmentAdapter.setHomeTabModels(tabModels);
        bottomLayout.bindData(tabModels);
        fragmentAdapter.notifyDataSetChanged();
    }

    private void initFansBiz() {
        fragmentAdapter = new ViewPagerFragmentAdapter(this);
        mainContent.setAdapter(fragmentAdapter);
        mPresenter.getHomeTabs();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Before the view is inflated there is no bar to drive, so the intent is ignored.
        if (bottomLayout == null) {
            return;
        }

        if (intent == null) {
            bottomLayout.setPageSelected("ID_HOME");
            return;
        }

        // home_tab_id selects the tab first. The calendar and favorite extras then override that
        // choice, and calendar is checked first. For example, an intent with both tab=calendar and
        // activeTab=favorite only opens the calendar.
        String tabId = intent.getStringExtra("home_tab_id");
        bottomLayout.setPageSelected(tabId);

        if (needJumpCalendar(intent)) {
            bottomLayout.setPageSelected("ID_HOME");
            jump2Calendar();
        } else if (needJumpFavorite(intent)) {
            bottomLayout.setPageSelected("ID_DISCOVERY");
            jump2Favorite();
        }

        // An upgraded H5 package (the H5 upgrade prompt) asks for the tab pages built on it to load
        // again.
        String refreshAppId = intent.getStringExtra("refreshH5Page");
        if (refreshAppId != null) {
            // Pages are matched by the appId argument they were created with. Tab pages the
            // adapter has not built yet are not in the list and are not reloaded.
            for (FansWebFragment webFragment : getWebFragments()) {
                Bundle args = webFragment.getArguments();
                if (args != null && refreshAppId.equals(args.getString("appId"))) {
                    webFragment.reload();
                }
            }
        }
    }

    /**
     * The page of the tab with this id, or null when there is no such tab or its page is not built
     * yet.
     */
    public Fragment findTabFragment(String tabId) {
        // Finds the model whose identifier matches, then looks up the page by that model's tab
        // index rather than by its place in the list.
        List<HomeBottomTabView.HomeTabModel> models = fragmentAdapter != null ? fragmentAdapter.homeTabModels : null;
        if (models != null) {
            for (HomeBottomTabView.HomeTabModel model : models) {
                if (model.getIdentifier().equals(tabId)) {
                    return fragmentAdapter.getCurrentFragment(model.getTabIndex());
                }
            }
        }
        return null;
    }

    /**
     * The page built at this tab position, or null.
     */
    public Fragment getFragmentAt(int position) {
        return fragmentAdapter != null ? fragmentAdapter.getCurrentFragment(position) : null;
    }

    /**
     * The H5 pages of the tabs built so far, in tab order.
     */
    public List<FansWebFragment> getWebFragments() {
        List<FansWebFragment> webFragments = new ArrayList<>();
        int count = fragmentAdapter != null ? fragmentAdapter.getItemCount() : 0;
        // Positions whose page was never created give null, and the instanceof check skips them
        // along with non-H5 pages.
        for (int i = 0; i < count; i++) {
            Fragment fragment = fragmentAdapter.getCurrentFragment(i);
            if (fragment instanceof FansWebFragment) {
                webFragments.add((FansWebFragment) fragment);
            }
        }
        return webFragments;
    }

    /**
     * Moves the home tab's H5 page to its calendar location through PageRouteManager. If no page
     * has been created at the home tab's position, it only logs.
     */
    private void jump2Calendar() {
        int calendarIndex = bottomLayout.getPositionById("ID_HOME");
        FansWebFragment fansBaseFragment = (FansWebFragment) fragmentAdapter.getCurrentFragment(calendarIndex);
        if (fansBaseFragment != null) {
            String url = "/www/index.html?tab=calendar";
            PageRouteManager.notifyH5PageLocation(url, fansBaseFragment.getH5Page());
        } else {
            Log.e("FansMainFragment", "fragment is null");
        }
    }

    /**
     * Same as jump2Calendar, but for the discovery tab's favorite view.
     */
    private void jump2Favorite() {
        int favoriteIndex = bottomLayout.getPositionById("ID_DISCOVERY");
        FansWebFragment fansBaseFragment = (FansWebFragment) fragmentAdapter.getCurrentFragment(favoriteIndex);
        if (fansBaseFragment != null) {
            String url = "/www/discovery.html?activeTab=favorite";
            PageRouteManager.notifyH5PageLocation(url, fansBaseFragment.getH5Page());
        } else {
            Log.e("FansMainFragment", "fragment is null");
        }
    }

    /**
     * True only when the tab extra is exactly "calendar", case-sensitive. A null intent or a
     * missing extra gives false.
     */
    private static boolean needJumpCalendar(Intent intent) {
        if (intent == null) {
            return false;
        }
        String tab = intent.getStringExtra("tab");
        if ("calendar".equals(tab)) {
            return true;
        }
        return false;
    }

    /**
     * True only when the activeTab extra is exactly "favorite", case-sensitive.
     */
    private static boolean needJumpFavorite(Intent intent) {
        if (intent == null) {
            return false;
        }
        String tab = intent.getStringExtra("activeTab");
        if ("favorite".equals(tab)) {
            return true;
        }
        return false;
    }

    /**
     * Both stamps start at 0. So the first foreground always fires hotStartup, and the first
     * background always runs the full package update, because the time since 0 exceeds 300000 ms.
     */
    private long lastAppBackground = 0;
    private long lastHotStartUp = 0;

    @Override
    public void onAppForeground() {
        ForegroundMonitor.AppStatusListener.super.onAppForeground();
        AppEventManager.getInstance().fireAppEvent(AppEvent.Kind.becomeActive);

        // 间隔超过5分钟，触发热启动事件
        if (System.currentTimeMillis() - lastHotStartUp > 300000L) {
            AppEventManager.getInstance().fireAppEvent(AppEvent.Kind.hotStartup);
            // The stamp is set only when hotStartup fires. After one fires, returns at 2 and 4
            // minutes fire only becomeActive, and a return at 6 minutes fires hotStartup again.
            lastHotStartUp = System.currentTimeMillis();
        }
    }

    /**
     * 用户点击home键或其它任务把activity切到后台，判断是否要更新H5资源
     */
    @Override
    public void onAppBackground() {
        MPLogger.event("onAppBackground");
        HotPatchFix.logger();
        // This can end the process right here, in which case none of the later steps run.
        checkDiscoveryOnlineConfig();
        // This runs on every background, unlike the throttled update below. When that update
        // reports an updated package, its callback calls this again, so the new version is
        // compared too.
        updateH5App();

        // lastAppBackground is stamped on every background, not only when this block runs. For
        // backgrounds at 0, 3 and 7 minutes, only the first runs the update: the second is 3
        // minutes after the first, and the third is 4 minutes after the second.
        if (System.currentTimeMillis() - lastAppBackground > 300000L) {
            // 更新H5资源
            MPNebula.updateAllApp(new MpaasNebulaUpdateCallback() {
                @Override
                public void onResult(boolean packageUpdated, boolean presetPackageUpdated) {
                    super.onResult(packageUpdated, presetPackageUpdated);
                    if (packageUpdated) {
                        updateH5App();
                    }
                }
            }, false);

            // 移除过期缓存
            new DefaultResourceCache().removeExpired();
        }

        // A reload deferred while the app was in the foreground happens now. reloadH5Page ends the
        // process, so the flag reset and the enterBackground event below are not reached in that
        // case.
        if (needReload) {
            reloadH5Page();
            needReload = false;
        }

        lastAppBackground = System.currentTimeMillis();

        AppEventManager.getInstance().fireAppEvent(AppEvent.Kind.enterBackground);
    }

    /**
     * Compares the online value of home_tab_discovery_disabled with the flag kept in the
     * online_config preferences. Only "true", in any case, counts as disabled, and a missing
     * preference store counts as false. Any mismatch ends the process.
     */
    private void checkDiscoveryOnlineConfig() {
        String discoveryConfig = OnlineConfigUtil.getValue("home_tab_discovery_disabled", "");
        boolean disabled = "true".equalsIgnoreCase(discoveryConfig);
        APSharedPreferences sharedPreferences = SharedPreferencesManager.getInstance(getContext(), "online_config");
        boolean disabledInSp = sharedPreferences != null && sharedPreferences.getBoolean("home_tab_discovery_disabled", false);
        if (disabled != disabledInSp) {
            exit();
        }
    }

    /**
     * Does nothing when Util reports an empty version for package 68687967, or the same version it
     * has recorded as the main package. Otherwise it clears H5 apps and updates all packages. On
     * an update it records the new main version, then ends the process at once if the app is in
     * the background, or sets needReload so the next onAppBackground does it.
     */
    private void updateH5App() {
        String mainPackageVersion = Util.getMainPackageVersion(requireActivity());
        String appVersion = Util.getH5PackageVersion("68687967");
        if (!TextUtils.isEmpty(appVersion) && !appVersion.equals(mainPackageVersion)) {
            H5AppUtil.clearH5App(BaseUtil.getBaseContext());
            MPNebula.updateAllApp(new MpaasNebulaUpdateCallback() {
                @Override
                public void onResult(boolean packageUpdated, boolean presetPackageUpdated) {
                    super.onResult(packageUpdated, presetPackageUpdated);
                    if (packageUpdated) {
                        Util.setMainPackageVersion(requireActivity());
                        if (!ForegroundMonitor.getInstance().isForeground()) {
                            // 在后台直接reload h5
                            reloadH5Page();
                        } else {
                            // 在前台先等待，移到后台时再reload h5
                            needReload = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * Reloading is done by ending the whole process through exit.
     */
    private void reloadH5Page() {
        exit();
    }

    private void exit() {
        System.exit(0);
    }

    /**
     * Asks the member service to keep the session alive, with no callback. If the service is not
     * found, nothing happens.
     */
    private void keepAlive() {
        MemberService service = (MemberService) MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
        if (service != null) {
            service.keepAlive(null);
        }
    }

    private void reportUserLogin() {
        MemberService service = (MemberService) MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER);
        if (service != null) {
            User user = service.getCurrentUserInfo();
            if (user != null) {
                MPLogger.reportUserLogin(user.getUserIdentifier());
            }
            service.registerListener(memberServiceListener);
        }
    }

    /**
     * Login reports the user's identifier to MPLogger. Logout and account unsubscribe both clear
     * the logged user id.
     */
    private final MemberServiceListener memberServiceListener = new MemberServiceListener() {
        @Override
        public void onLogin(User user) {
            if (user != null) {
                MPLogger.reportUserLogin(user.getUserIdentifier());
            }
        }

        @Override
        public void onLogout(User user) {
            MPLogger.setUserId(null);
        }

        @Override
        public void onConfirmUnsubscribeAccount(User user) {
            MPLogger.setUserId(null);
        }
    };
}
