/*
 * Checks whether a newer app build is offered and drives its download through a bound
 * UpgradeService. A check is throttled by a request interval, then fetches upgrade info on an IO
 * thread either from the mPaaS upgrade SDK or from the app's own backend, picked by an online
 * config flag, and hands the result to an IUpdateListener on the main thread. Downloads go over a
 * Messenger: tryUpdateApp binds the service when needed and parks the info until
 * onServiceConnected registers a reply Messenger, whose ManagerHandler turns service codes 0 to 4
 * into isDownLoading changes and status listener calls. The automatic-check listener decides when
 * to open the guide screen, persists when and for which version it last did, and retries after a
 * network change when no info arrives.
 */
package com.beldanex.fans.biz.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alipay.mobile.beehive.util.NetworkUtil;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.foundation.upgrade.UpgradeAppInfoRequest;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult;
import com.beldanex.fans.framework.service.network.facade.scope.user.result.AppVersionInfoResult;
import com.beldanex.fans.framework.service.storage.ConfigStorageInterface;
import com.beldanex.fans.uicontroller.UpgradeActivity;
import com.beldanex.fans.util.OnlineConfigUtil;
import com.beldanex.fans.util.PhoneUtil;
import com.mpaas.configservice.adapter.api.MPConfigService;
import com.mpaas.mpaasadapter.api.upgrade.MPUpgrade;
import com.mpaas.opensdk.util.ThreadExecutor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpgradeManager implements IUpgrade {

    /**
     * Channel to the service; null until onServiceConnected runs, and reset on disconnect or on a
     * failed send, so tryUpdateApp only sends while it is set.
     */
    private Messenger msgController = null;

    /**
     * Mirrors the return value of bindService, so a refused bind leaves it false and the next
     * request tries again; cleared after the unbind on download completion.
     */
    private boolean isServiceBind;
    /**
     * Changed only by replies from the service in ManagerHandler; while true, both
     * checkVersionUpdate and tryUpdateApp return at once.
     */
    private boolean isDownLoading;
    /**
     * Upgrade requested before the service connected; replayed once in onServiceConnected, and a
     * second request before then overwrites it.
     */
    private AppUpgradeInfo needDownLoadInfo;
    /**
     * At most one retry listener is kept registered with NetworkUtil; each new one replaces and
     * unregisters the previous.
     */
    private NetworkUtil.NetworkListener networkListener;


    private static final String S_UPDATE_SHOW_TIMESTAMP_KEY = "lastGuideShow";
    private static final String S_REMIND_VERSION_KEY = "lastRemindVersion";

    /**
     * Created lazily by getInstance.
     */
    private static UpgradeManager S_UPGRADE_MANAGER;

    /**
     * Copy-on-write, so the handler loops run over a snapshot and listeners added or removed
     * meanwhile cannot break the iteration.
     */
    List<IUpdateStatusListener> statusListenerList = new CopyOnWriteArrayList<>();

    private long lastShowTime;
    private String lastRemindVersion;
    /**
     * Earliest time in milliseconds at which a non-forced check may go out.
     */
    private long latestCanRequestTime;

    private UpgradeManager() {
        //自动检查升级时间控制相关
        lastShowTime = MicroContextFactory.getInstance().getService(ConfigStorageInterface.class).getConfig(S_UPDATE_SHOW_TIMESTAMP_KEY, 0L, Long.class);
        lastRemindVersion = MicroContextFactory.getInstance().getService(ConfigStorageInterface.class).getConfig(S_REMIND_VERSION_KEY, "0", String.class);
        // Set to now so the very first check is never throttled.
        latestCanRequestTime = System.currentTimeMillis();
    }

    public static IUpgrade getInstance() {
        if (S_UPGRADE_MANAGER == null) {
            synchronized (UpgradeManager.class) {
                if (S_UPGRADE_MANAGER == null) {
                    S_UPGRADE_MANAGER = new UpgradeManager();
                }
            }
        }
        return S_UPGRADE_MANAGER;
    }

    /**
     * 升级请求频率控制，默认60秒，可通过动态配置修改
     */
    private static long getRequestInterval() {
        // Seconds; a config of "120" yields 120000 ms, while an empty or non-numeric value keeps
        // 60 and yields 60000 ms.
        long interval = 60;
        String intervalStr = MPConfigService.getConfig("updater_request_interval");
        if (!TextUtils.isEmpty(intervalStr)) {
            try {
                interval = Integer.parseInt(intervalStr);
            } catch (Exception ignore) {
            }
        }
        return interval * 1000;
    }

    /**
     * 强提频率控制，默认30天，可通过动态配置修改
     */
    private static long getAlertInterval() {
        long interval = 30;
        String intervalStr = MPConfigService.getConfig("updater_alert_interval");
        if (!TextUtils.isEmpty(intervalStr)) {
            try {
                interval = Integer.parseInt(intervalStr);
            } catch (Exception ignore) {
            }
        }
        // Converts days to milliseconds in long arithmetic, since interval is a long; the default
        // 30 gives 2,592,000,000 ms.
        return interval * 1000 * 60 * 60 * 24;
    }


    @Override
    public void stopUpdateApp() {

    }

    /**
     * Synchronized so two callers cannot both see isServiceBind false and bind twice.
     */
    private synchronized void bindUpgradeService() {
        if (!isServiceBind) {
            Intent intent = new Intent(BaseUtil.getBaseContext(), UpgradeService.class);
            isServiceBind = BaseUtil.getBaseContext().bindService(intent, mServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public synchronized void autoCheckVersionUpdate() {
        checkVersionUpdate(autoCheckListener, false);
    }

    @Override
    public void checkVersionUpdate(IUpdateListener listener, boolean forceUpdate) {
        // These cases return without ever calling the listener.
        if (isDownLoading || listener == null) {
            return;
        }
        long curTimeStamp = System.currentTimeMillis();
        // Throttle example: a check at t=0 moves the window to 60000; an automatic check at
        // t=30000 returns here, while a forced one passes and pushes the window to 90000.
        if (curTimeStamp < latestCanRequestTime && forceUpdate == false) {
            return;
        }
        latestCanRequestTime = curTimeStamp + getRequestInterval();
        // Only the exact string "true" selects the mPaaS source; anything else, including the
        // empty default, uses the app's own backend.
        String useMPaasUpgrade = OnlineConfigUtil.getValue("android_upgrade_with_mpaas", "");
        if ("true".equals(useMPaasUpgrade)) {
            getUpgradeInfoFromMPass(listener);
        } else {
            getUpgradeInfoFromMobileProd(listener);
        }
    }

    private void getUpgradeInfoFromMobileProd(IUpdateListener updateListener) {
        Observable.create(new ObservableOnSubscribe<AppUpgradeInfo>() {
            @Override
            public void subscribe(ObservableEmitter<AppUpgradeInfo> emitter) throws Exception {
                // The request callback emits exactly one item, so the subscriber runs once per
                // check.
                UpgradeAppInfoRequest.newInstance(String.valueOf(Build.VERSION.RELEASE), PhoneUtil.getFullVersionName(BaseUtil.getBaseContext())).request((MobileBaseResult result) -> {
                    MobileProdAppUpgradeInfo appInfo = null;
                    if (result != null && result instanceof AppVersionInfoResult) {
                        AppVersionInfoResult versionInfoResult = (AppVersionInfoResult) result;
                        appInfo = new MobileProdAppUpgradeInfo(versionInfoResult.bizStatusCode);
                        // With a package URL the full version details are copied; without one the
                        // upgrade code is set to 0 and the other fields stay unset.
                        if (!TextUtils.isEmpty(versionInfoResult.packageUrl)) {
                            appInfo.setVersionCode(versionInfoResult.latestVersion)
                                    .setUpdateCover(versionInfoResult.updateCover)
                                    .setUpdateMsg(versionInfoResult.updateDescription)
                                    .setAppUrl(versionInfoResult.packageUrl);
                        } else {
                            appInfo.setUpgradeCode(0);
                        }
                    } else {
                        // A null result or another result type still emits a default info object
                        // rather than an error.
                        appInfo = new MobileProdAppUpgradeInfo();
                    }
                    emitter.onNext(appInfo);
                    emitter.onComplete();
                });
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AppUpgradeInfo>() {

                    @Override
                    public void accept(AppUpgradeInfo appUpgradeInfo) throws Exception {
                        // An INVALID type is reported as null, which the automatic-check listener
                        // treats as "no info" and answers by waiting for a network change.
                        if (AppUpgradeInfo.UPGRADE_TYPE.INVALID.equals(appUpgradeInfo.getUpgradeType())) {
                            updateListener.onVersionUpdate(null);
                        } else {
                            updateListener.onVersionUpdate(appUpgradeInfo);
                        }
                    }
                });
    }


    private void getUpgradeInfoFromMPass(IUpdateListener updateListener) {
        Observable.create(new ObservableOnSubscribe<AppUpgradeInfo>() {
            @Override
            public void subscribe(ObservableEmitter<AppUpgradeInfo> emitter) throws Exception {
                MPUpgrade upgrade = new MPUpgrade();
                try {
                    // Blocking SDK call, kept off the main thread by subscribeOn below.
                    ClientUpgradeRes upgradeRes = upgrade.fastGetClientUpgradeRes();
                    MPaasAppUpgradeInfo appInfo = new MPaasAppUpgradeInfo(upgradeRes.resultStatus);
                    appInfo.setAppUrl(upgradeRes.downloadURL);
                    appInfo.setUpdateTitle(upgradeRes.guideMemo);
                    appInfo.setUpdateMsg(upgradeRes.memo);
                    appInfo.setVersionCode(upgradeRes.newestVersion);
                    emitter.onNext(appInfo);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onNext(new AppUpgradeInfo());
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())//将生产切换到子线程中
                .observeOn(AndroidSchedulers.mainThread()) //将消费切换到主线程中
                .subscribe(new Consumer<AppUpgradeInfo>() {

                    @Override
                    public void accept(AppUpgradeInfo appUpgradeInfo) throws Exception {
                        if (AppUpgradeInfo.UPGRADE_TYPE.INVALID.equals(appUpgradeInfo.getUpgradeType())) {
                            updateListener.onVersionUpdate(null);
                        } else {
                            updateListener.onVersionUpdate(appUpgradeInfo);
                        }
                    }
                });

    }

    @Override
    public void tryUpdateApp(AppUpgradeInfo info) {
        if (isDownLoading) {
            return;
        }
        // Sends only when bound and connected; otherwise the request is parked and resent from
        // onServiceConnected.
        if (isServiceBind && msgController != null) {
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putParcelable("upgradeInfo", info);
            message.setData(bundle);
            // 通知服务开始下载
            message.what = 1;
            try {
                msgController.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
                msgController = null;
                for (IUpdateStatusListener listener : statusListenerList) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        } else {
            bindUpgradeService();
            needDownLoadInfo = info;
        }
    }

    /**
     * Registers with the service as soon as it connects, then replays any parked download.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            msgController = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                msgController = new Messenger(service);
                // 向服务注册回调
                Message msg = Message.obtain(null, 0);
                msg.replyTo =
                        new Messenger(new ManagerHandler(BaseUtil.getBaseContext().getMainLooper()));
                if (msgController != null) {
                    msgController.send(msg);
                }
                // Replayed after registration so the service already has somewhere to send
                // progress.
                if (needDownLoadInfo != null) {
                    tryUpdateApp(needDownLoadInfo);
                    needDownLoadInfo = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Maps service replies onto state: 0 registration, 1 start, 2 progress, 3 finished, 4 failed.
     */
    class ManagerHandler extends Handler {
        public ManagerHandler(Looper baseLooper) {
            super(baseLooper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // 注册结果，arg1 表示是否正在下载
                case 0:
                    // Any non-zero arg1 means the service is mid-download, which blocks new checks
                    // and requests.
                    isDownLoading = message.arg1 == 0 ? false : true;
                    break;
                // 开始下载
                case 1:
                    isDownLoading = true;
                    for (IUpdateStatusListener listener : statusListenerList) {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                    break;
                // 下载进度
                case 2:
                    isDownLoading = true;
                    for (IUpdateStatusListener listener : statusListenerList) {
                        if (listener != null) {
                            // arg1 carries the progress value passed through unchanged.
                            listener.onProgress(message.arg1);
                        }
                    }
                    break;
                // 下载完成
                case 3:
                    isDownLoading = false;
                    for (IUpdateStatusListener listener : statusListenerList) {
                        // Each listener receives the local path from the info bundled by the
                        // service; a missing bundle or info skips the callback.
                        if (listener != null && message.getData() != null) {
                            AppUpgradeInfo upgradeInfo =
                                    message.getData().getParcelable("upgradeInfo");
                            if (upgradeInfo != null) {
                                listener.onSuccess(upgradeInfo.getLocalPath());
                            }
                        }
                    }
                    // Unbinding resets isServiceBind, so the next tryUpdateApp binds afresh.
                    if (isServiceBind) {
                        BaseUtil.getBaseContext().unbindService(mServiceConnection);
                        isServiceBind = false;
                    }
                    if (message.getData() != null) {
                        AppUpgradeInfo upgradeInfo =
                                message.getData().getParcelable("upgradeInfo");
                        // Only non-forced upgrades open the guide screen here after the download
                        // finishes.
                        if (upgradeInfo != null && !upgradeInfo.isForceUpdate()) {
                            upgradeInfo.setLocalPath(upgradeInfo.getLocalPath());
                            showUpdateGuide(upgradeInfo);
                        }
                    }
                    break;
                // 下载失败
                case 4:
                    isDownLoading = false;
                    for (IUpdateStatusListener listener : statusListenerList) {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void showUpdateGuide(AppUpgradeInfo info) {
        if (info != null) {
            Intent intent = new Intent();
            intent.putExtra("upgradeInfo", info);
            intent.setClass(BaseUtil.getBaseContext(), UpgradeActivity.class);
            // Needed because the activity is started from the base context rather than from an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseUtil.getBaseContext().startActivity(intent);
        }
    }

    @Override
    public void addDownLoadStatus(IUpdateStatusListener statusListener) {
        // Null is ignored; the same listener added twice is called twice.
        if (statusListener == null) {
            return;
        }
        statusListenerList.add(statusListener);
    }

    @Override
    public void removeDownLoadStatus(IUpdateStatusListener statusListener) {
        if (statusListener == null) {
            return;
        }
        // List.remove drops only the first matching entry.
        statusListenerList.remove(statusListener);
    }

    @Override
    public void testApi() {
        // Runs the ordinary automatic check, so it is subject to the same throttle.
        autoCheckVersionUpdate();

    }

    /**
     * 更新通知栏下载进度
     */
    public static void updateUpdateNotificationInfo(Notification notification, String content, int progress) {
        if (notification == null) {
            return;
        }
        // Assumes contentView is the RemoteViews set by generateUpdateNotification.
        RemoteViews notificationView = notification.contentView;
        // The progress value is formatted into the downloading string resource and shown as the
        // subtitle.
        notificationView.setTextViewText(R.id.update_sub_title, String.format(BaseUtil.getBaseContext().getString(R.string.update_notification_downloading), progress));
        notificationView.setTextViewText(R.id.update_title, content);
    }

    /**
     * 生成系统通知栏
     *
     * @param intent 用于通知栏点击跳转
     */
    public static Notification generateUpdateNotification(Context context, Intent intent) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a channel id is used; here it is the package name.
            builder.setChannelId(context.getPackageName());
        }
        RemoteViews mRemoteViews =
                new RemoteViews(context.getPackageName(), R.layout.upgrade_notification_layout);
        builder.setContent(mRemoteViews);
        builder.setWhen(System.currentTimeMillis());
        // Ongoing keeps the notification from being swiped away.
        builder.setOngoing(true);
        Notification notification = builder.build();
        if (intent != null) {
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = pendingIntent;
            // Plain assignment leaves auto-cancel as the only flag, so a tap on the notification
            // dismisses it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        }
        return notification;
    }

    /**
     * Result handler for automatic checks; it decides when to show the guide and when to retry on
     * network changes.
     */
    private IUpdateListener autoCheckListener = new IUpdateListener() {
        @Override
        public void onVersionUpdate(AppUpgradeInfo appInfo) {
            if (appInfo != null) {
                // Info arrived, so any pending network retry is cancelled.
                if (networkListener != null) {
                    NetworkUtil.getInstance().removeListener(networkListener);
                    networkListener = null;
                }
                if (appInfo.needShowGuide()) {
                    long currentTime = System.currentTimeMillis();

                    // Shows when the update is forced, when compareAppVersion ranks the offered
                    // version above the last reminded one, or when the alert interval has passed;
                    // for example, a same-version reminder shown 10 days ago waits until 30 days
                    // have passed.
                    if (appInfo.isForceUpdate() || BaseUtil.compareAppVersion(appInfo.getVersionCode(), lastRemindVersion) > 0 || lastShowTime + getAlertInterval() < currentTime) {
                        showUpdateGuide(appInfo);
                        lastShowTime = currentTime;
                        // Time and version are persisted so the reminder limits survive restarts
                        // and are reloaded by the constructor.
                        MicroContextFactory.getInstance().getService(ConfigStorageInterface.class).putConfig(S_UPDATE_SHOW_TIMESTAMP_KEY, currentTime, Long.class);

                        lastRemindVersion = appInfo.getVersionCode();
                        MicroContextFactory.getInstance().getService(ConfigStorageInterface.class).putConfig(S_REMIND_VERSION_KEY, appInfo.getVersionCode(), String.class);
                    }
                }
            } else {
                //未获取到升级信息时监听网络状态，网络变化后重新检查
                if (networkListener != null) {
                    NetworkUtil.getInstance().removeListener(networkListener);
                }
                // On any network change a forced check runs on ThreadExecutor, bypassing the
                // throttle; the listener stays registered until a check returns info.
                networkListener = (preNetworkType, curNetworkType) -> ThreadExecutor.getInstance().submit(() -> getInstance().checkVersionUpdate(UpgradeManager.this.autoCheckListener, true));
                NetworkUtil.getInstance().addListener(networkListener);
            }
        }
    };
}
