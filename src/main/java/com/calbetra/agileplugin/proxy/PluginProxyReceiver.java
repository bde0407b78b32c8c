/*
 * Routes broadcasts for a receiver class that lives inside a plugin, so it can be declared before
 * the plugin is loaded. The constructor builds the real receiver at once if the plugin is already
 * ready; otherwise it asks PluginProxy to start the plugin and run init afterwards. Broadcasts
 * that arrive before init succeeds are stored as ReceiveTask objects. init replays them in arrival
 * order, and later broadcasts go straight to the real receiver with the plugin's Application as
 * the context.
 */
package com.calbetra.agileplugin.proxy;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.runtime.PluginClassLoader;

import model.PluginInfo;
import logging.Logger;
import utils.LogTags;

import java.util.ArrayList;
import java.util.List;

public abstract class PluginProxyReceiver extends BroadcastReceiver {

    /**
     * Gates onReceive: it stays false until init has instantiated the real receiver, and it is
     * reset to false if init throws.
     */
    private boolean mInitSuccess = false;// 是否完成初始化
    private BroadcastReceiver mRealReceiverObject;
    /**
     * Broadcasts received before init succeeded. The list is only appended to by onReceive and
     * drained then cleared by init, with no locking.
     */
    private List<ReceiveTask> mReceiveTasks = new ArrayList<ReceiveTask>();
    private String TAG = "APlugin";

    public PluginProxyReceiver() {
        Logger.e("APlugin", "init receiver: " + getReceiverName());
        initBeforeConstructor();
        // This runs after initBeforeConstructor, so anything that hook sets up is in place before
        // getPluginName is used.
        TAG = LogTags.getTag(getPluginName());
        if (isPluginReady()) {// 之前已经加载好插件了
            init();
        } else {
            // When the plugin forbids this kind of start, init is not scheduled, so broadcasts are
            // queued until one arrives after the plugin is ready.
            if(isForbidInitByInvisibleComponent()){
                Logger.e(TAG, "plugin is forbid init by invisible component: " + getReceiverName());
                return;
            }

            // 启动插件成功后,执行init()
            new PluginProxy(getPluginName()).startAndDoInit(new Runnable() {
                @Override
                public void run() {
                    PluginProxyReceiver.this.init();
                }
            });
        }
    }

    /**
     * A plugin the manager does not know yields false, so an unregistered plugin does not block
     * the normal start path.
     */
    private boolean isForbidInitByInvisibleComponent(){
        AgilePlugin plugin =  AgilePluginManager.instance().getPlugin(getPluginName());
        if(plugin == null){
            return false;
        }
        PluginInfo pluginInfo = plugin.getPluginInfo();
        return pluginInfo != null && pluginInfo.forbidInitByInvisibleComponent;
    }

    public void initBeforeConstructor() {
    }

    /**
     * The class comes from PluginProxy.getOptComponentClazz when the plugin uses opt start-up, and
     * otherwise from the plugin class loader. A null class only logs, and any exception leaves the
     * receiver queueing until onReceive tries init again.
     */
    public void init() {
        try {
            PluginClassLoader loader = AgilePluginManager.instance().getPlugin(getPluginName()).getClassLoader();
            String receiverName = getReceiverName();
            Class clazz;
            if(AgilePluginManager.instance().getPlugin(getPluginName()).isOptStartUp()){
                clazz = PluginProxy.getOptComponentClazz(this, loader, getPluginName(), getReceiverName());
            }else{
                clazz = loader.loadOwnClass(receiverName);
            }

            if (clazz != null) {
                // Needs an accessible no-arg constructor; failures land in the catch below.
                mRealReceiverObject = (BroadcastReceiver) clazz.newInstance();
                mInitSuccess = true;
                Application application = AgilePluginManager.instance().getPlugin(getPluginName()).getApplication();
                // Queued broadcasts are delivered with the plugin Application, not the context
                // captured when they were queued.
                for (ReceiveTask task : mReceiveTasks) {
                    try {
                        task.execute(mRealReceiverObject, application, loader);
                    } catch (Exception e) {
                        Logger.e(TAG, "delay receive task failed at " + receiverName + ": " + e);
                    }
                }
                mReceiveTasks.clear();
            } else {
                Logger.e(TAG, "receiver init fail, can not found class: " + receiverName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mInitSuccess = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e(TAG, "receiver intent: " + intent + " at " + getReceiverName());
        if (!mInitSuccess && isPluginReady()) {
            init();
        }
        if (mInitSuccess) {
            // Extras are unparcelled with the plugin's class loader so that plugin-defined
            // Parcelable or Serializable values resolve.
            ClassLoader classLoader = mRealReceiverObject.getClass().getClassLoader();
            if (intent != null) {
                intent.setExtrasClassLoader(classLoader);
            }
            Application application = AgilePluginManager.instance().getPlugin(getPluginName()).getApplication();
            mRealReceiverObject.onReceive(application, intent);
        } else {
            Logger.e(TAG, "receiver intent: " + intent + " at " + getReceiverName() + ", but plugin not init complete.");
            mReceiveTasks.add(ReceiveTask.create(context, intent));
        }
    }

    public abstract String getPluginName();

    public abstract String getReceiverName();

    public boolean isPluginReady() {
        return AgilePluginManager.instance().isPluginReady(getPluginName());
    }

    public static class ReceiveTask {

        Context mContext;
        Intent mIntent;

        public static ReceiveTask create(Context ctx, Intent intent) {
            ReceiveTask receiveTask = new ReceiveTask();
            receiveTask.mIntent = intent;
            receiveTask.mContext = ctx;
            return receiveTask;
        }

        /**
         * The stored mContext is not used; the caller supplies the context passed to onReceive.
         */
        public void execute(BroadcastReceiver receiver, Context context, ClassLoader classLoader) {
            Logger.e(LogTags.getTag("ReceiveTask"), "execute delay receive task for receiver: " + receiver);
            if (mIntent != null) {
                mIntent.setExtrasClassLoader(classLoader);
            }
            receiver.onReceive(context, mIntent);
        }

        private ReceiveTask() {
        }
    }
}
