/*
 * Shows one of several settings lists, picked by the "bizSettingKind" argument, and routes row
 * taps, switch toggles and a cache-clearing dialog to system screens, in-app pages or presenter
 * calls. The static initializer registers five list row types with FansHolderConfig so the adapter
 * can build their holders. onParseArguments stores the page kind, onViewInflated builds the
 * RecyclerView and asks the presenter for that kind's data, and onGetListInfo attaches the shared
 * click and switch listeners to every row before handing the rows to the adapter. onViewCreated
 * reads the calendar subscription status over RPC and copies it into the kind-10 switch rows. A
 * per-row ignore flag and a fragment-wide one keep those programmatic check changes, and reverts
 * after a failed call, from sending a subscribe or unsubscribe request.
 */
package com.beldanex.fans.biz.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BaseMvpFragment;
import com.beldanex.fans.basic.listcontrol.FansAdapter;
import com.beldanex.fans.basic.listcontrol.FansHolderConfig;
import com.beldanex.fans.basic.listcontrol.FansRecycleView;
import com.beldanex.fans.basic.listcontrol.data.IValue;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.settings.contract.SettingInfoContract;
import com.beldanex.fans.biz.settings.list.SettingValueData;
import com.beldanex.fans.biz.settings.list.model.SetItemModel;
import com.beldanex.fans.biz.settings.list.presenter.SetItemPresenter;
import com.beldanex.fans.biz.settings.list.view.SetItemView;
import com.beldanex.fans.biz.settings.list.view.SetTipsView;
import com.beldanex.fans.biz.settings.list.view.SetVersionView;
import com.beldanex.fans.biz.settings.list.view.SwitchItemView;
import com.beldanex.fans.biz.settings.model.Settings;
import com.beldanex.fans.biz.settings.presenter.SettingPresenter;
import com.beldanex.fans.biz.update.AppUpgradeInfo;
import com.beldanex.fans.biz.update.UpgradeManager;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.salescheme.QuerySubscriptionStatusResult;
import com.beldanex.fans.framework.service.network.facade.scope.salescheme.SaleSchemeService;
import com.beldanex.fans.framework.service.network.facade.scope.salescheme.SubscribeRequest;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.SettingBizActivity;
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog;
import com.beldanex.fans.uiwidget.dialog.FansDialog;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.NotificationUtil;
import com.beldanex.fans.util.PhoneUtil;
import com.beldanex.fans.util.RpcInvoker;
import com.beldanex.kui.ProgressDialog;

import java.util.Map;

/**
 * 系统设置
 *
 */
public class SettingInfoFragment extends BaseMvpFragment<SettingInfoContract.View, SettingInfoContract.Presenter> implements SettingInfoContract.View {
    /**
     * Guards init() so the static block and onCreate both call it but the five row types are
     * registered only once per process.
     */
    private static boolean hasInit = false;
    // 页面类型
    protected int pageKind;
    /**
     * 列表适配器
     */
    protected FansAdapter mContentAdapter;
    // 设置条目
    protected Settings settings;
    /**
     * 列表区域
     */
    protected FansRecycleView mListView;
    // dialog
    private ProgressDialog progressDialog;

    /**
     * Tip taps on rows marked isIgnoreClick are dropped; other rows go to dealItemClick with
     * isTips set to true.
     */
    protected SettingValueData.ItemClickListener tipsClick = (view, data) -> {
        if (data.isIgnoreClick()) {
            return;
        }
        dealItemClick(view, data, true);
    };

    /**
     * Same as tipsClick but for a tap on the row body, so dealItemClick gets false as isTips.
     */
    protected SettingValueData.ItemClickListener itemClick = (view, data) -> {
        if (data.isIgnoreClick()) {
            return;
        }
        dealItemClick(view, data, false);
    };

    /**
     * Dispatches on the row's item kind. Kinds 5, 6 and 12 all open the system app-settings screen
     * and differ only in the spm code they log; any kind without a case, such as 4 or 10, does
     * nothing here.
     */
    protected void dealItemClick(View view, SettingValueData data, boolean isTips) {
        switch (data.getItemKind()) {
            case 1:
                NotificationUtil.openNotificationSetting(getContext());
                break;
            case 2:
                try {
                    // Opens this app's store page through the market scheme; when no installed app
                    // handles that scheme the exception is swallowed, and the click is still
                    // logged below.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getApplicationInfo().packageName)));
                } catch (ActivityNotFoundException e) {
                    // No app store is installed to open the link.
                }
                SpmManager.click(view, "a2811.b35323.c90212.d186859");
                break;
            case 3:
                // goUpdate returns quietly when the row carries no AppUpgradeInfo, but the click
                // is logged either way.
                goUpdate(data);
                SpmManager.click(view, "a2811.b35323.c90212.d186860");
                break;
            case 5:
                SpmManager.click(this, "a2811.b35322.c90211.d186858");
                PhoneUtil.goToAppSetting(BaseUtil.getBaseContext());
                break;
            case 6:
                SpmManager.click(this, "a2811.b35322.c90211.d186857");
                PhoneUtil.goToAppSetting(BaseUtil.getBaseContext());
                break;
            case 7:
                gotoPermissionManager();
                break;
            case 8:
                //清理缓存
                cleanAppCache(data);
                break;
            case 9:
                // The presenter switches the version text on the row first, then the row is
                // redrawn in place through onItemUpdate.
                mPresenter.switchVersionName(data);
                onItemUpdate(data);
                break;
            case 11:
                goProtocolRuleCenter();
                break;
            case 12:
                SpmManager.click(this, "a2811.b35322.c90211.d214367");
                PhoneUtil.goToAppSetting(BaseUtil.getBaseContext());
                break;
            default:
                break;
        }

    }

    /**
     * The click event is logged with the new state before handleSwitchCheckedChange runs, so it is
     * logged even for changes that handler ignores.
     */
    protected SettingValueData.SwitchCheckedChangeListener switchCheckedChangeListener = (view, isChecked, data) -> {
        calenderSubscribeClickEventTrack(isChecked);
        handleSwitchCheckedChange(view, isChecked, data);
    };

    static {
        init();
    }

    /**
     * 注册类型
     */
    private static void init() {
        if (hasInit) { //只初始化一次
            return;
        }
        hasInit = true;
        // Each FansHolderConfig ties a presenter, view, model class and layout to a view type id.
        // Types 1024 and 1028 use the same view and layout; onItemUpdate treats 1028 differently
        // by dismissing the cache progress dialog.
        FansHolderConfig holderCfg = new FansHolderConfig();
        holderCfg.pClass = SetItemPresenter.class;
        holderCfg.vClass = SetItemView.class;
        holderCfg.mClass = SetItemModel.class;
        holderCfg.resLayout = R.layout.setting_item_layout;
        FansHolderConfig.registerType(1024, holderCfg);

        holderCfg = new FansHolderConfig();
        holderCfg.pClass = SetItemPresenter.class;
        holderCfg.vClass = SetVersionView.class;
        holderCfg.mClass = SetItemModel.class;
        holderCfg.resLayout = R.layout.setting_version_layout;
        FansHolderConfig.registerType(1025, holderCfg);

        holderCfg = new FansHolderConfig();
        holderCfg.pClass = SetItemPresenter.class;
        holderCfg.vClass = SetTipsView.class;
        holderCfg.mClass = SetItemModel.class;
        holderCfg.resLayout = R.layout.setting_tips_layout;
        FansHolderConfig.registerType(1026, holderCfg);

        holderCfg = new FansHolderConfig();
        holderCfg.pClass = SetItemPresenter.class;
        holderCfg.vClass = SwitchItemView.class;
        holderCfg.mClass = SetItemModel.class;
        holderCfg.resLayout = R.layout.settings_item_switch;
        FansHolderConfig.registerType(1027, holderCfg);

        holderCfg = new FansHolderConfig();
        holderCfg.pClass = SetItemPresenter.class;
        holderCfg.vClass = SetItemView.class;
        holderCfg.mClass = SetItemModel.class;
        holderCfg.resLayout = R.layout.setting_item_layout;
        FansHolderConfig.registerType(1028, holderCfg);

    }


    // 初始化
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Calls init() again as a safeguard; after the static block has run, this only returns
        // early.
        init();
        super.onCreate(savedInstanceState);
    }

    // 初始化
    @Override
    public void onViewInflated(View contentView, Bundle savedInstanceState) {
        mListView = contentView.findViewById(R.id.main_list);
        initContent();
        initData();

        // spm
        SpmManager.expose(contentView, "a2811.b35323.c90212");
    }

    // 解析参数
    @Override
    public void onParseArguments(Bundle arguments) {
        super.onParseArguments(arguments);
        // A missing argument falls back to kind 2, which loads the about info and the legal links
        // in initData.
        pageKind = arguments.getInt("bizSettingKind", 2);
    }

    @Override
    public SettingInfoContract.Presenter onCreatePresenter() {
        return new SettingPresenter();
    }

    protected void initContent() {
        if (mListView == null) {
            return;
        }
        mContentAdapter = new FansAdapter();
        mListView.setAdapter(mContentAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(manager);

        // item divider
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), manager.getOrientation());
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fans_setting_item_divider));
        mListView.addItemDecoration(decoration);
    }


    protected void initData() {
        // Each page kind maps to one presenter request whose result comes back through
        // onGetListInfo. Kinds 3 and 4 also log exposure events first, and kind 2 inflates the
        // legal links. Any other value leaves the list empty.
        switch (pageKind) {
            case 1:
                mPresenter.getNotificationInfo();
                break;
            case 3:
                systemPermissionEventTrack();
                mPresenter.getPermissionManager();
                break;
            case 4:
                commonSettingEventTrack();
                mPresenter.getGeneralInfo();
                break;
            case 2:
                mPresenter.getAboutInfo();
                initLawInfo();
                break;
            default:
                break;
        }
    }

    private void initLawInfo() {
        // A ViewStub is replaced once it is inflated, so the null check skips the block when the
        // stub is not found rather than inflating it twice.
        ViewStub viewStub = mContentView.findViewById(R.id.vs_setting_law);
        if (viewStub != null) {
            View root = viewStub.inflate();
            if (root != null) {
                // Both legal rows open their pages through PageRouteManager using the host
                // activity.
                root.findViewById(R.id.item_user_profile).setOnClickListener(v -> PageRouteManager.gotoUseProfile(requireActivity()));
                root.findViewById(R.id.item_app_private).setOnClickListener(v -> PageRouteManager.gotoPrivateInfo(requireActivity()));
            }
        }
    }

    @Override
    public void onGetListInfo(Settings setts) {
        // A null result leaves the previous list and title untouched.
        if (setts == null) {
            return;
        }
        // Kept so fetchData can later find the kind-10 subscription rows in the same item list.
        settings = setts;
        setTitle(setts.getPageTitle());
        for (IValue iValue : setts.getItemList()) {
            // Every item must be a SettingValueData; any other IValue makes this cast throw.
            SettingValueData data = (SettingValueData) iValue;
            data.setItemClick(itemClick);
            data.setTipsClick(tipsClick);
            data.setSwitchCheckedChangeListener(switchCheckedChangeListener);
        }
        // The adapter gets the same list instance the listeners were attached to, and the whole
        // list is redrawn.
        mContentAdapter.setAdapterData(setts.getItemList());
        mContentAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemUpdate(IValue item) {
        // The row index is read from the item itself; an index outside the adapter, such as 5 when
        // there are 5 rows, is ignored.
        int pos = ((SettingValueData) item).getPosition();
        if (pos < 0 || pos >= mContentAdapter.getItemCount()) {
            return;
        }

        // For a type-1028 row the loading dialog that cleanAppCache opened is closed before the
        // row redraws; every other type only redraws.
        if (1028 == mContentAdapter.getItemViewType(pos)) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            mContentAdapter.notifyItemChanged(pos);
        }else {
            mContentAdapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        fetchData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Has the presenter re-evaluate the environment on each return to the foreground, for
        // example after the user comes back from the system settings screen opened by
        // dealItemClick.
        mPresenter.onEnvChanged();

        // Logs the page view for the current kind; the about page (kind 2) logs nothing here.
        switch (pageKind) {
            case 2:
                break;
            case 1:
                SpmManager.onPageResume(this, "a2811.b35320");
                SpmManager.expose(this, "a2811.b35320.c90208");
                break;
            case 3:
                SpmManager.click(this, "a2811.b35321.c90209.d186855");
                break;
            case 4:
                SpmManager.expose(this, "a2811.b35322.c90211");
                break;
        }
    }


    /**
     * 清理缓存
     */
    private void cleanAppCache(SettingValueData data) {
        // The builder can return null, in which case no dialog appears and nothing is logged.
        FansConfirmDialog dialog = new FansDialog
                .FansDialogBuilder<>(FansConfirmDialog.class, getActivity())
                .setPageName("CleanCache")
                .setTag("CleanCache")
                .build();
        if (dialog != null) {
            dialog.setTitle(R.string.setting_clean_dialog_title)
                    .setDes(R.string.setting_clean_dialog_des)
                    .setCancelText(R.string.cancel)
                    .setConfirmText(R.string.setting_clean_confirm)
                    .setCancelClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            SpmManager.click(view, "a2811.b35321.c113126.d234360");
                        }
                    })
                    .setConfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stored in the field so onItemUpdate can dismiss it when the
                            // presenter reports that the row has been updated.
                            progressDialog = new ProgressDialog(requireActivity(),
                                    requireContext().getResources().getString(R.string.loading_clean_cache));
                            progressDialog.show();
                            // The confirm dialog is closed right after the clean request starts,
                            // while the progress dialog stays up until onItemUpdate.
                            mPresenter.cleanAppCache(data);
                            dialog.dismiss();
                            SpmManager.click(view, "a2811.b35321.c113126.d234361");
                        }
                    })
                    .show();

            // Exposure for the dialog and both of its buttons is logged once the dialog is shown.
            SpmManager.expose(dialog, "a2811.b35321.c113126");
            SpmManager.expose(dialog, "a2811.b35321.c113126.d234360");
            SpmManager.expose(dialog, "a2811.b35321.c113126.d234361");
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.setting_main_fragment;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public SettingInfoContract.View getBaseView() {
        return this;
    }

    private void goUpdate(SettingValueData data) {
        // The row must carry an AppUpgradeInfo under "updateInfo" in extraData; a missing map,
        // missing key or other type ends the call silently.
        if (data.extraData == null) {
            return;
        }

        Object info = data.extraData.get("updateInfo");
        if (info == null || !(info instanceof AppUpgradeInfo)) {
            return;
        }

        UpgradeManager.getInstance().showUpdateGuide((AppUpgradeInfo) info);
    }

    // 去权限管理界面
    private void gotoPermissionManager() {
        // Opens SettingBizActivity again with kind 3, so a new fragment instance builds the
        // permission list.
        Intent intent = new Intent(getActivity(), SettingBizActivity.class);
        intent.putExtra("bizSettingKind", 3);
        startActivity(intent);

    }

    // 去协议中心
    private void goProtocolRuleCenter() {
        PageRouteManager.gotoProtocolRuleCenter(requireActivity());
    }

    // 授权变化
    @Override
    public void onPermissionResult(Map<String, Boolean> requestPermissions) {
        // After a permission request returns, the presenter re-evaluates the environment so the
        // permission rows can refresh.
        super.onPermissionResult(requestPermissions);
        //刷新权限页
        mPresenter.onEnvChanged();
    }

    //处理toggle点击事件
    private boolean ignoresSwitchCheckedChange = false;

    /**
     * Skipped when either the fragment flag (set while reverting after a failure) or the row's own
     * flag (set by fetchData) is on. The row flag is cleared here, so it swallows one change only.
     * Otherwise the new state is sent to SaleSchemeService.
     */
    private void handleSwitchCheckedChange(Switch view, boolean isChecked, SettingValueData data) {
        if (ignoresSwitchCheckedChange || data.isIgnoresSwitchCheckedChange()) {
            data.setIgnoresSwitchCheckedChange(false);
            return;
        }
        RpcInvoker invoker = new RpcInvoker(getActivity());
        SaleSchemeService service = invoker.getService(SaleSchemeService.class);
        // Without the service the toggle stays as the user set it and no request is sent.
        if (null == service) {
            return;
        }

        invoker.invoke(0, new RpcInvoker.Executor() {

            @Override
            public MobileBaseResult run() {
                SubscribeRequest request = new SubscribeRequest();
                // Turning the switch on subscribes and turning it off unsubscribes, in both cases
                // with an empty SubscribeRequest.
                return isChecked ? service.subscribe(request) : service.unsubscribe(request);
            }
        });
        invoker.completion(new Runnable() {

            @Override
            public void run() {
                // On failure the switch is flipped back with the fragment flag set, so that change
                // is not sent again, and the service's message is shown as a toast.
                if (!invoker.isSuccessful()) {
                    ignoresSwitchCheckedChange = true;
                    view.setChecked(!view.isChecked());
                    ignoresSwitchCheckedChange = false;
                    FansToastUtil.showBizFailed(invoker.getMessage());
                }
            }
        });
    }


    /**
     * Reads the subscription status once and copies it into every kind-10 row.
     */
    private void fetchData() {
        RpcInvoker invoker = new RpcInvoker(getActivity());
        SaleSchemeService service = invoker.getService(SaleSchemeService.class);
        if (null == service) {
            return;
        }

        invoker.invoke(1, new RpcInvoker.Executor() {

            @Override
            public MobileBaseResult run() {
                SubscribeRequest request = new SubscribeRequest();
                return service.querySubscriptionStatus(request);
            }
        });
        invoker.completion(new Runnable() {

            @Override
            public void run() {
                if (invoker.isSuccessful()) {
                    // A successful call whose result is not a QuerySubscriptionStatusResult
                    // changes nothing.
                    if (!(invoker.getResult() instanceof QuerySubscriptionStatusResult)) {
                        return;
                    }
                    QuerySubscriptionStatusResult result = (QuerySubscriptionStatusResult) invoker.getResult();
                    for (IValue iValue : settings.getItemList()) {
                        SettingValueData data = (SettingValueData) iValue;
                        // Kind-10 rows are the subscription switches. Setting the row flag along
                        // with the checked state makes handleSwitchCheckedChange consume the next
                        // change the row reports instead of sending a request.
                        if (data.getItemKind() == 10) {
                            calenderSubscribeExposeEventTrack(result.subscribed);
                            data.setChecked(result.subscribed);
                            data.setIgnoresSwitchCheckedChange(true);
                            onItemUpdate(data);
                        }
                    }
                }
            }
        });
    }

    //日历暴光spm埋点
    private void calenderSubscribeExposeEventTrack(boolean isSubscribed) {
        // Logs exposure of the subscribed or unsubscribed state using the same codes that the
        // click tracking below uses.
        if (isSubscribed) {
            SpmManager.expose(this, "a2811.b35320.c96681.d199684");
        } else {
            SpmManager.expose(this, "a2811.b35320.c96681.d199685");
        }
    }

    //日历点击spm埋点
    private void calenderSubscribeClickEventTrack(boolean isSubscribed) {
        // Logs a click with the code for the state the switch was turned to.
        if (isSubscribed) {
            SpmManager.click(this, "a2811.b35320.c96681.d199684");
        } else {
            SpmManager.click(this, "a2811.b35320.c96681.d199685");
        }
    }

    /**
     * Exposure events for the general settings page, logged before its data is requested.
     */
    private void commonSettingEventTrack() {
        SpmManager.expose(this, "a2811.b35321.c90209.d186855");
        SpmManager.expose(this, "a2811.b35321.c90209.d186856");
    }

    /**
     * Exposure events for the permission page, logged before its data is requested.
     */
    private void systemPermissionEventTrack() {
        SpmManager.expose(this, "a2811.b35322.c90211.d186857");
        SpmManager.expose(this, "a2811.b35322.c90211.d186858");
    }

}
