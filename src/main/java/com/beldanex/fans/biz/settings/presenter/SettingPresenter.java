/*
 * Builds the rows of four settings pages (notification, about, permission management and general)
 * as Settings objects handed to the view through onGetListInfo. Later, single rows are patched
 * through onItemUpdate when asynchronous work finishes. Rows whose status depends on device state
 * register a refresh function in dataCheck; onEnvChanged reruns them all and pushes updated rows
 * to an active view. Cache measuring and cleaning run on the io scheduler and deliver on the main
 * thread, bound to the presenter lifecycle. Page builders call mView without a null check, so a
 * view must be attached first; the asynchronous callbacks do check it.
 */
package com.beldanex.fans.biz.settings.presenter;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.core.content.ContextCompat;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.container.mvp.BasePresenterImpl;
import com.beldanex.fans.basic.listcontrol.data.IValue;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.FileUtil;
import com.beldanex.fans.biz.settings.contract.SettingInfoContract;
import com.beldanex.fans.biz.settings.list.SettingValueData;
import com.beldanex.fans.biz.settings.model.Settings;
import com.beldanex.fans.biz.update.AppUpgradeInfo;
import com.beldanex.fans.biz.update.IUpgrade;
import com.beldanex.fans.biz.update.UpgradeManager;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.util.FansPermissionUtil;
import com.beldanex.fans.util.FansToastUtil;
import com.beldanex.fans.util.NotificationUtil;
import com.beldanex.fans.util.PhoneUtil;
import com.beldanex.fans.util.StringUtil;
import com.mpaas.configservice.adapter.api.MPConfigService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class  SettingPresenter extends BasePresenterImpl<SettingInfoContract.View> implements SettingInfoContract.Presenter {

    /**
     * True while the about page shows the full version name; getAboutInfo resets it to false
     * because that page always starts with the truncated name.
     */
    boolean                                                            isFullVersionName;
    /**
     * Maps a row to the function that recomputes its tips from current device state. Entries are
     * added by the notification and permission page builders and never removed in this class, so
     * onEnvChanged refreshes rows from every such page built so far.
     */
    Map<SettingValueData, Function<SettingValueData, Boolean>> dataCheck;

    public SettingPresenter() {
        dataCheck = new ArrayMap<>();
    }

    @Override
    public void getNotificationInfo() {
        // Page with setting kind 1: a push row whose tips and tips colour reflect whether
        // notifications are enabled, plus an optional subscription row.
        Settings settings = new Settings(BaseUtil.getBaseContext().getString(R.string.setting_notification_page_title));
        List<IValue> list = new ArrayList<>();

        SettingValueData enablePush = new SettingValueData();
        enablePush.setTitle(BaseUtil.getBaseContext().getString(R.string.setting_notification_item_title));
        enablePush.setTipsRightIcon(R.drawable.right_light_icon);
        boolean isOpenPush = isNotificationEnable();
        enablePush.setTips(BaseUtil.getBaseContext().getString(isOpenPush?R.string.setting_notification_open:R.string.setting_notification_not_open));
        // tipsColor is zero_point_four_white when push is open and zero_point_eight_white when it
        // is not; every status row in this class uses the same pair.
        enablePush.putExtraData("tipsColor", isOpenPush? ContextCompat.getColor(BaseUtil.getBaseContext(),R.color.zero_point_four_white): ContextCompat.getColor(BaseUtil.getBaseContext(),R.color.zero_point_eight_white));
        enablePush.setType(1024);
        enablePush.setItemKind(1);
        SettingValueData.addToList(enablePush, list);
        // The list is stored by reference, so the optional subscription row appended below still
        // lands on this page.
        settings.setItemList(list).setSettingKind(1);

        // 上报消息开关状态
        dataCheck.put(enablePush, (Function<SettingValueData, Boolean>) settingValueData -> {
            boolean isOpenPush1 = isNotificationEnable();
            settingValueData.setTips(BaseUtil.getBaseContext().getString(isOpenPush1?R.string.setting_notification_open:R.string.setting_notification_not_open));
            enablePush.putExtraData("tipsColor", isOpenPush1? ContextCompat.getColor(BaseUtil.getBaseContext(),R.color.zero_point_four_white): ContextCompat.getColor(BaseUtil.getBaseContext(),R.color.zero_point_eight_white));
            messagePushEventTrack(isOpenPush1);
            return true;
        });


        // Forces a config load before reading the subscription flag. The row is added only when
        // the value equals "true" ignoring case, so a missing or any other value hides it.
        MPConfigService.loadConfigImmediately(0);
        String subscribeStatus = MPConfigService.getConfig("settings_salescheme_subscription_status");
        if (subscribeStatus != null && subscribeStatus.equalsIgnoreCase("true")) {
            SettingValueData subscribe = new SettingValueData();
            subscribe.setTitle(BaseUtil.getBaseContext().getString(R.string.setting_salescheme_subscribe_item_title));
            subscribe.setType(1027);
            subscribe.setItemKind(10);
            SettingValueData.addToList(subscribe, list);
            // Exposure is logged only when the subscription row is actually added.
            SpmManager.expose(this, "a2811.b35320.c96681");
        }

        // Needs an attached view; unlike the asynchronous callbacks, this call does not check
        // mView for null.
        mView.onGetListInfo(settings);
    }

    @Override
    public void getAboutInfo() {
        Settings settings = new Settings(BaseUtil.getBaseContext().getString(R.string.setting_about_page_title));
        List<IValue> list = new ArrayList<>();
        SettingValueData fansVersion = new SettingValueData();
        // Reset because the version row is rebuilt with the truncated name, so switchVersionName
        // toggles from a known state.
        isFullVersionName = false;
        fansVersion.setTitle(buildDisplayVersionName(PhoneUtil.getTruncatedVersionName( BaseUtil.getBaseContext())));
        fansVersion.setType(1025);
        fansVersion.setItemKind(0);
        SettingValueData.addToList(fansVersion, list);
        String brandScoreAppConfig = MPConfigService.getConfig("android_brand_score_app_config");
        // The score row appears only when the remote config is non-empty and contains either "*"
        // or the device's Build.BRAND as a substring, so "*" enables it on every device.
        if(!TextUtils.isEmpty(brandScoreAppConfig) && (brandScoreAppConfig.contains("*") || brandScoreAppConfig.contains(Build.BRAND))){
            SettingValueData score = new SettingValueData();
            score.setTitle(BaseUtil.getBaseContext().getString(R.string.setting_about_score));
            score.setTipsRightIcon(R.drawable.right_light_icon);
            score.setType(1024);
            score.setItemKind(2);
            SettingValueData.addToList(score, list);
        }
        SettingValueData update = new SettingValueData();
        update.setTitle(BaseUtil.getBaseContext().getString(R.string.setting_about_update));
        update.setTipsRightIcon(R.drawable.right_light_icon);
        update.setType(1024);
        update.setItemKind(3);
        //更新页面
        UpgradeManager.getInstance().checkVersionUpdate(new IUpgrade.IUpdateListener() {
            @Override
            public void onVersionUpdate(final AppUpgradeInfo updateInfo) {
                // A null info is treated the same as having no new version.
                if (updateInfo != null && updateInfo.hasNewVersion()) {
                    update.setTips(BaseUtil.getBaseContext().getString(R.string.setting_about_new_version));
                    update.setTipsLeftIcon(R.drawable.fans_setting_item_tips);
                    // Stored on the row as the updateInfo extra, only when a new version exists.
                    update.putExtraData("updateInfo",updateInfo);
                } else {
                    update.setTips(BaseUtil.getBaseContext().getString(R.string.setting_about_newest_version));
                }
                if (mView != null)
                    mView.onItemUpdate(update);
            }
        }, true);

        SettingValueData.addToList(update, list);
        //协议中心
        SettingValueData private_protocol = new SettingValueData();
        private_protocol.setTitle(BaseUtil.getBaseContext().getString(R.string.setting_about_protocol_rule_center));
        private_protocol.setTipsRightIcon(R.drawable.right_light_icon);
        private_protocol.setType(1024);
        private_protocol.setItemKind(11);
        SettingValueData.addToList(private_protocol, list);

        settings.setItemList(list).setSettingKind(2);
        // Exposure tracking is logged after the page is handed to the view, with the view passed
        // as the page object.
        mView.onGetListInfo(settings);
        aboutExposeEventTrack(mView);
    }

    @Override
    public void getPermissionManager() {
        // Page with setting kind 3: a header row followed by photo, camera and calendar rows, each
        // with a dataCheck entry that rereads its permission.
        Settings settings = new Settings(BaseUtil.getBaseContext().getString(R.string.setting_per_title));
        List<IValue> list = new ArrayList<>();
        SettingValueData permissionTitle = new SettingValueData();
        permissionTitle.setTitle(BaseUtil.getBaseContext().getString(R.string.setting_per_tips));
        permissionTitle.setType(1026);
        permissionTitle.setItemKind(0);
        SettingValueData.addToList(permissionTitle, list);

        final SettingValueData photo = new SettingValueData();
        photo.setTitle(BaseUtil.getBaseContext().getString(R.string.setting_per_photo));
        // Sets tips and colour from the current read-photo permission and always returns true, so
        // onEnvChanged redraws the row on every run. Tips are not filled at build time; they
        // appear only once onEnvChanged runs this function.
        dataCheck.put(photo, new Function<SettingValueData, Boolean>() {
            @Override
            public Boolean apply(final SettingValueData settingValueData) throws Exception {
                boolean permission = FansPermissionUtil.checkReadPhotoPermission(BaseUtil.getBaseContext());
                if(permission){
                    photo.setTips(BaseUtil.getBaseContext().getString(R.string.setting_notification_open));
                    photo.putExtraData("tipsColor", ContextCompat.getColor(BaseUtil.getBaseContext(),R.color.zero_point_four_white));
                }else{
                    photo.setTips(BaseUtil.getBaseContext().getString(R.string.setting_notification_not_open));
                    photo.putExtraData("tipsColor", ContextCompat.getColor(BaseUtil.getBaseContext(),R.color.zero_point_eight_white));
                }
                return true;
            }
        });
        photo.setTipsRightIcon(R.drawable.right_light_icon);
        photo.setType(1024);
        photo.setItemKind(6);
        SettingValueData.addToList(photo, list);

        final SettingValueData camera = new SettingValueData();
        camera.setTitle(BaseUtil.getBaseContext().getString(R.string.setting_per_camera));
        // Same pattern as the photo row, reading the camera permission instead.
        dataCheck.put(camera, new Function<SettingValueData, Boolean>() {
            @Override
            public Boolean apply(final SettingValueData settingValueData) throws Exception {
                boolean permission = FansPermissionUtil.checkCameraPermission(BaseUtil.getBaseContext());
                if(permission){
                    camera.setTips(BaseUtil.getBaseContext().getString(R.string.setting_notification_open));
                    camera.putExtraData("tipsColor", ContextCompat.getColor(BaseUtil.getBaseContext(),R.color.zero_point_four_white));
                }else{
                    camera.setTips(BaseUtil.getBaseContext().getString(R.string.setting_notification_not_open));
                    camera.putExtraData("tipsColor", ContextCompat.getColor(BaseUtil.getBaseContext(),R.color.zero_point_eight_white));
                }
                return true;
            }
        });
        camera.setTipsRightIcon(R.drawable.right_light_icon);
        camera.setType(1024);
        camera.setItemKind(5);
        SettingValueData.addToList(camera, list);

        final SettingValueData calendar = new SettingValueData();
        calendar.setTitle(BaseUtil.getBaseContext().getString(R.string.setting_per_calendar));
        // Same pattern again, reading the calendar permission.
        dataCheck.put(calendar, new Function<SettingValueData, Boolean>() {
            @Override
            public Boolean apply(final SettingValueData settingValueData) throws Exception {
                boolean permission = FansPermissionUtil.checkCalendarPermission(BaseUtil.getBaseContext());
                if(permission){
                    calendar.setTips(BaseUtil.getBaseContext().getString(R.string.setting_notification_open));
                    calendar.putExtraData("tipsColor", ContextCompat.getColor(BaseUtil.getBaseContext(),R.color.zero_point_four_white));
                }else{
                    calendar.setTips(BaseUtil.getBaseContext().getString(R.string.setting_notification_not_open));
                    calendar.putExtraData("tipsColor", ContextCompat.getColor(BaseUtil.getBaseContext(),R.color.zero_point_eight_white));
                }
                return true;
            }
        });
        calendar.setTipsRightIcon(R.drawable.right_light_icon);
        calendar.setType(1024);
        calendar.setItemKind(12);
        SettingValueData.addToList(calendar, list);

        settings.setItemList(list).setSettingKind(3);
        mView.onGetListInfo(settings);
    }

    @Override
    public void getGeneralInfo() {
        Settings settings = new Settings(BaseUtil.getBaseContext().getString(R.string.setting_common_title));
        List<IValue> list = new ArrayList<>();
        // This row takes R.string.setting_per_title as its title, with item kind 7.
        SettingValueData lan = new SettingValueData();
        lan.setTitle(BaseUtil.getBaseContext().getString(R.string.setting_per_title));
        lan.setTipsRightIcon(R.drawable.right_light_icon);
        lan.setType(1024);
        lan.setItemKind(7);
        SettingValueData.addToList(lan, list);

        final SettingValueData clean = new SettingValueData();
        clean.setTitle(BaseUtil.getBaseContext().getString(R.string.setting_clean_cache));
        clean.setTipsRightIcon(R.drawable.right_light_icon);
        clean.setType(1028);
        clean.setItemKind(8);

        SettingValueData.addToList(clean, list);

        // Cache size is computed on the io scheduler. Until it arrives, the clean row has no tips;
        // then its tips become the formatted size and the row is pushed again.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                e.onNext(FileUtil.getAppCacheSize(BaseUtil.getBaseContext()));
                e.onComplete();
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(final Integer size) throws Exception {
                        clean.setTips(StringUtil.formatCacheSize(size));
                        if (mView != null)
                            mView.onItemUpdate(clean);
                    }
                });

        settings.setItemList(list).setSettingKind(4);
        mView.onGetListInfo(settings);
    }

    @Override
    public boolean isNotificationEnable() {
        // Used both when building the notification page and by the push row's dataCheck function,
        // so both read the same source.
        return NotificationUtil.checkPushEnabled(BaseUtil.getBaseContext());
    }

    @Override
    public void cleanAppCache(final SettingValueData settingValueData) {
        SpmManager.click(this, "a2811.b35321.c90209.d186856");
        // Cleaning and measuring happen in the same io-thread task, so the tips show the size
        // measured after cleaning, not an assumed zero.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(final ObservableEmitter<Integer> e) throws Exception {
                FileUtil.cleanCacheFile(BaseUtil.getBaseContext());
                e.onNext(FileUtil.getAppCacheSize(BaseUtil.getBaseContext()));
                e.onComplete();
            }
        }).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(final Integer size) throws Exception {
                        settingValueData.setTips(StringUtil.formatCacheSize(size));
                        // The toast and the row refresh both run on the main thread after the new
                        // size arrives.
                        FansToastUtil.showShortOk(BaseUtil.getBaseContext().getString(
                                R.string.setting_clean_success));
                        if (mView != null)
                            mView.onItemUpdate(settingValueData);
                    }
                });
    }

    @Override
    public void onEnvChanged() {
       // Runs every registered check. A check that throws is skipped and the loop moves on. A row
       // is pushed only when its check returns true and the view is attached and active.
       for(SettingValueData settingValueData: dataCheck.keySet()){
            try {
                if (dataCheck.get(settingValueData).apply(settingValueData)) {
                    if (mView != null && mView.isActive())
                        mView.onItemUpdate(settingValueData);
                }
            }catch (Exception e){
            }
        }
    }

    @Override
    public void switchVersionName(SettingValueData settingValueData) {
        // Toggles between truncated and full version names: the first call after getAboutInfo sets
        // the full name and flips the flag to true, and a second restores the truncated one. This
        // method only edits the row and sends no onItemUpdate.
        if (isFullVersionName) {
            settingValueData.setTitle(buildDisplayVersionName(PhoneUtil.getTruncatedVersionName( BaseUtil.getBaseContext())));
            isFullVersionName = false;
        } else {
            settingValueData.setTitle(buildDisplayVersionName(PhoneUtil.getFullVersionName( BaseUtil.getBaseContext())));
            isFullVersionName = true;
        }
    }



    /**
     * Prefixes "V ", so a version name 1.2.0 becomes "V 1.2.0".
     */
    private String buildDisplayVersionName(String versionName) {
        return "V " + versionName;
    }


    /**
     * Logs a different exposure id for the open and the closed push state.
     */
    private void messagePushEventTrack(boolean pushIsOpen) {
        if (pushIsOpen) {
            SpmManager.expose(this, "a2811.b35320.c90208.d186853");
        } else {
            SpmManager.expose(this, "a2811.b35320.c90208.d186854");
        }
    }

    /**
     * Marks the about page as created, then logs six exposure ids against the same object.
     */
    private void aboutExposeEventTrack(Object activity) {
        //页面生成事件
        SpmManager.onPageCreate(activity, "a2811.b35323");
        SpmManager.expose(activity, "a2811.b35323.c90212.d186859");
        SpmManager.expose(activity, "a2811.b35323.c90212.d186860");
        SpmManager.expose(activity, "a2811.b35323.c90212.d186861");
        SpmManager.expose(activity, "a2811.b35323.c90212.d186862");
        SpmManager.expose(activity, "a2811.b35323.c90212.d186863");
        SpmManager.expose(activity, "a2811.b35323.c90212.d210509");
    }
}
