/*
 * Hosts a service whose real implementation is a class loaded from a plugin, creating it lazily on
 * the first onBind, onRebind or onStartCommand through checkInit. If the plugin is ready, init
 * runs at once; otherwise PluginProxy starts the plugin and calls init later. Until mInitSuccess
 * is set, start commands are queued, and binds return a ProxyBinder whose transactions either
 * block on mWaitInitLock (binder threads) or, if oneway, are queued (main thread); a two-way
 * transaction that finds init not done throws a RemoteException. init creates the real
 * service, attaches the plugin context, calls its onCreate, wakes waiting binder threads, then
 * replays queued start commands followed by queued transactions.
 */
package com.calbetra.agileplugin.proxy;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginContext;

import model.PluginInfo;
import logging.Logger;
import utils.LogTags;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class PluginProxyService extends Service {

    /**
     * Marks that an init attempt has started, which is not the same as success; it makes checkInit
     * run at most once per service instance, unless that attempt fails and clears it.
     */
    protected boolean hasInit = false; // service第一次工作时，检查是否已经，初始化了插件。
    private boolean mInitSuccess = false;// 是否完成初始化
    private Service mRealServiceObject;
    /**
     * Guards the hand-off of mInitSuccess to binder threads waiting in ProxyBinder.onTransact.
     */
    private final Object mWaitInitLock = new Object();
    private List<StartCommandTask> mStartCommandTasks = new ArrayList<>();
    private List<BinderTransactTask> mBinderTransactTasks = new ArrayList<>();
    /**
     * Lets a binder thread have onBind executed on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Evaluated during field initialisation, so getPluginName is called before any subclass
     * constructor body runs.
     */
    private final String TAG = LogTags.getTag(getPluginName());

    public abstract String getPluginName();

    public abstract String getServiceName();

    public void checkInit(final Intent intent) {
        //service生命周期中，只进行一次初始化！
        if (hasInit) {
            return;
        }
        // Set before the plugin is started, so lifecycle calls that arrive while it is still
        // loading do not start it again.
        hasInit = true;

        if (isPluginReady()) {// 之前已经加载好插件了
            init();
        } else {
            if(isForbidInitByInvisibleComponent()){
                Logger.e(TAG, "plugin is forbid init by invisible component: " + getServiceName());
                return;
            }

            // The plugin description can travel in the "agile_plugin_info" extra. With no intent,
            // or when parsing yields null, the proxy is built from the plugin name alone.
            PluginInfo info = null;
            if(intent != null){
                info = PluginInfo.parse(intent.getStringExtra("agile_plugin_info"));
            }
            PluginProxy pluginProxy;
            if(info == null){
                pluginProxy = new PluginProxy(getPluginName());
            }else{
                pluginProxy = new PluginProxy(info);
            }
            pluginProxy.startAndDoInit(new Runnable() {
                @Override
                public void run() {
                    PluginProxyService.this.init();
                }
            });
        }
    }

    private boolean isForbidInitByInvisibleComponent(){
        AgilePlugin plugin =  AgilePluginManager.instance().getPlugin(getPluginName());
        if(plugin == null){
            return false;
        }
        PluginInfo pluginInfo = plugin.getPluginInfo();
       return (pluginInfo != null && pluginInfo.forbidInitByInvisibleComponent) ? true : false;
    }

    public boolean isPluginReady() {
        return AgilePluginManager.instance().isPluginReady(getPluginName());
    }

    /**
     * The order matters. The base context is attached and onCreate runs before mInitSuccess is
     * published, so woken binder threads and replayed tasks never see an uncreated service. A
     * failure before publishing, including a null class causing an exception, leaves mInitSuccess false.
     */
    public void init() {
        try {
            PluginClassLoader loader = AgilePluginManager.instance().getPlugin(getPluginName()).getClassLoader();
            PluginContext context = AgilePluginManager.instance().getPlugin(getPluginName()).getPluginContext();

            Class clazz;
            if(AgilePluginManager.instance().getPlugin(getPluginName()).isOptStartUp()){
                clazz = PluginProxy.getOptComponentClazz(this, loader, getPluginName(), getServiceName());
            }else{
                clazz = loader.loadOwnClass(getServiceName());
            }
            mRealServiceObject = (Service) clazz.newInstance();
            attachPluginContext(mRealServiceObject, context);

            mRealServiceObject.onCreate();
            synchronized (mWaitInitLock) {
                mInitSuccess = true;
                mWaitInitLock.notifyAll();
            }

            // Start commands are replayed before binder transactions, whatever order they
            // originally arrived in.
            for (StartCommandTask task : mStartCommandTasks) {
                try {
                    task.execute(mRealServiceObject, loader);
                } catch (Exception e) {
                    Logger.error(TAG, "delay start command fail: ", e);
                }
            }
            mStartCommandTasks.clear();

            for (BinderTransactTask task : mBinderTransactTasks) {
                try {
                    task.execute(mRealServiceObject, loader);
                } catch (Exception e) {
                    Logger.error(TAG, "delay transact fail: ", e);
                } finally {
                    task.mData.recycle();
                    if (task.mReply != null) {
                        task.mReply.recycle();
                    }
                }
            }
            mBinderTransactTasks.clear();
        } catch (Exception e) {
            Logger.error(TAG, "service init fail: ", e);
            mInitSuccess = false;
            hasInit = false;
            synchronized (mWaitInitLock) {
                mWaitInitLock.notifyAll();
            }
        }
    }

    private void attachPluginContext(Service service, Context context) {
        try {
            // attachBaseContext is protected in ContextWrapper, so it is reached by reflection. If
            // this fails it is only logged, and the real service has no base context when onCreate
            // runs.
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(service, context);
        } catch (Exception e) {
            Logger.error(TAG, "service attachBaseContext fail: ", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        checkInit(intent);
        if (mInitSuccess) {
            ClassLoader classLoader = mRealServiceObject.getClassLoader();
            if (intent != null) {
                intent.setExtrasClassLoader(classLoader);
            }
            return mRealServiceObject.onBind(intent);
        } else {
            Logger.e(TAG, "return proxy binder for intent: " + intent);
            return new ProxyBinder(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A real service that never finished init gets no onDestroy.
        if (mInitSuccess) {
            mRealServiceObject.onDestroy();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        checkInit(intent);
        if (mInitSuccess) {
            ClassLoader classLoader = mRealServiceObject.getClassLoader();
            if (intent != null) {
                intent.setExtrasClassLoader(classLoader);
            }
            mRealServiceObject.onRebind(intent);
        }
        // super.onRebind is called whether or not the call was forwarded.
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkInit(intent);
        if (mInitSuccess) {
            ClassLoader classLoader = mRealServiceObject.getClassLoader();
            if (intent != null) {
                intent.setExtrasClassLoader(classLoader);
            }
            return mRealServiceObject.onStartCommand(intent, flags, startId);
        } else {
            Logger.e(TAG, "delay start command for intent: " + intent + ", service: " + getServiceName());
            mStartCommandTasks.add(StartCommandTask.create(intent, flags, startId));
        }

        // Reached only on the queued path, where the proxy's default start mode is returned
        // because the real one is not known yet.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unlike the other entry points, this does not call checkInit.
        if (mInitSuccess) {
            ClassLoader classLoader = mRealServiceObject.getClassLoader();
            if (intent != null) {
                intent.setExtrasClassLoader(classLoader);
            }
            return mRealServiceObject.onUnbind(intent);
        } else {
            return super.onUnbind(intent);
        }
    }

    //当service没有初始化完成时，即插件没有加载是，返回代理binder，
    // 代理binder，当transact时，加锁等待，service初始化完成后，执行真实transact
    public class ProxyBinder extends Binder {

        private IBinder mIBinder;
        private Intent mIntent;

        public ProxyBinder(Intent intent) {
            mIntent = intent;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only binder threads block here. The main thread never waits, so it falls through to
            // the not-init path below if init is not done.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                synchronized (mWaitInitLock) {
                    if (mInitSuccess == false) {
                        try {
                            Logger.e(TAG, "wait for service init: " + getServiceName());
                            // A single wait with no loop, and an interrupt is swallowed; the flag
                            // is checked again below either way.
                            mWaitInitLock.wait();
                            Logger.e(TAG, "service init success: " + getServiceName());
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                }
            }

            if (mInitSuccess == false) {
                // A two-way caller reads its reply as soon as this returns, so it gets the failure;
                // only a oneway transaction is queued, and the caller gets true straight away.
                if ((flags & FLAG_ONEWAY) == 0) {
                    throw new RemoteException("service not init: " + getServiceName());
                }
                Logger.e(TAG, "delay transact, code: " + code + ", service: " + getServiceName());
                mBinderTransactTasks.add(BinderTransactTask.create(mIntent, code, data, reply, flags));
                return true;
            }

            Intent intent = mIntent;
            ClassLoader classLoader = mRealServiceObject.getClass().getClassLoader();
            if (intent != null) {
                intent.setExtrasClassLoader(classLoader);
            }
            // onBind on the real service runs once per ProxyBinder and the result is cached. On
            // the main thread it runs inline; otherwise it is posted to the main looper and this
            // thread blocks in task.get.
            if (mIBinder == null) {
                FutureTask<IBinder> task = new FutureTask<IBinder>(new ServiceBindCallable(mIntent, mRealServiceObject));
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    task.run();
                } else {
                    mHandler.post(task);
                }

                try {
                    mIBinder = task.get();
                } catch (Exception e) {
                    Logger.error(TAG, "get binder exception.", e);
                }
            }
            if (mIBinder != null) {
                return mIBinder.transact(code, data, reply, flags);
            }
            // Reached when onBind returned null or getting the binder failed.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null makes in-process callers also go through transact, so every call
            // passes the init check in onTransact.
            return null;
        }
    }

    public static class BinderTransactTask {

        int mCode;
        Parcel mData;
        Parcel mReply;
        int mFlags;
        Intent mIntent;

        public static BinderTransactTask create(Intent intent, int code, Parcel data, Parcel reply, int flags) {
            BinderTransactTask task = new BinderTransactTask();
            task.mIntent = intent;
            task.mCode = code;
            // The incoming parcel is not kept past the transaction, so its bytes are copied, and
            // the position is reset to 0 so the real binder reads from the start.
            task.mData = Parcel.obtain();
            task.mData.appendFrom(data, 0, data.dataSize());
            task.mData.setDataPosition(0);

            // oneway transactions carry no reply parcel
            if (reply != null) {
                task.mReply = Parcel.obtain();
                task.mReply.appendFrom(reply, 0, reply.dataSize());
                task.mReply.setDataPosition(0);
            }
            task.mFlags = flags;
            return task;
        }

        public void execute(Service service, ClassLoader classLoader) throws RemoteException {
            Intent intent = mIntent;
            if (intent != null) {
                intent.setExtrasClassLoader(classLoader);
            }
            // Each replay calls onBind again with the stored intent, and a null binder drops the
            // transaction silently.
            IBinder binder = service.onBind(mIntent);
            if (binder != null) {
                Logger.e(LogTags.getTag("BinderTransactTask"), "execute delay transact, code: " + mCode + ", service: " + service);
                binder.transact(mCode, mData, mReply, mFlags);
            }
        }

        private BinderTransactTask() {
        }
    }

    public static class ServiceBindCallable implements Callable<IBinder> {

        private Intent intent;
        private Service service;

        private ServiceBindCallable(Intent intent, Service service) {
            this.intent = intent;
            this.service = service;
        }

        @Override
        public IBinder call() {
            // Executed on the main thread, either inline or via mHandler, as chosen in
            // ProxyBinder.onTransact.
            return service.onBind(intent);
        }
    }

    public static class StartCommandTask {

        int mFlags;
        Intent mIntent;
        int mStartId;

        public static StartCommandTask create(Intent intent, int flags, int startId) {
            StartCommandTask task = new StartCommandTask();
            task.mIntent = intent;
            task.mFlags = flags;
            task.mStartId = startId;
            return task;
        }

        public void execute(Service service, ClassLoader classLoader) {
            Logger.e(LogTags.getTag("StartCommandTask"), "execute delay start command for service: " + service);
            Intent intent = mIntent;
            if (intent != null) {
                intent.setExtrasClassLoader(classLoader);
            }
            // The return value is ignored, because the proxy already returned its own start mode
            // when the command was queued.
            service.onStartCommand(mIntent, mFlags, mStartId);
        }

        private StartCommandTask() {
        }
    }
}
