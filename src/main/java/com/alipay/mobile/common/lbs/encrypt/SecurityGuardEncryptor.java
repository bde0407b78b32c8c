/*
 * Encrypts and decrypts strings through a new UtilWX per call, first making sure the security
 * guard component has been started. Each call runs init through getDataContext. On its first
 * successful pass, init registers a listener that only logs the outcome, starts a background
 * thread named initSg that obtains the SecurityGuardManager instance, and clears isFirst so later
 * calls skip all of it. The crypto call goes ahead right after starting that thread and does not
 * wait for it.
 */
package com.alipay.mobile.common.lbs.encrypt;

import android.content.Context;
import android.content.ContextWrapper;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.initialize.IInitializeComponent;
import com.alipay.mobile.common.logging.api.LoggerFactory;

class SecurityGuardEncryptor {
    
    private static final String TAG = "LBSEncrypt";
    /**
     * 是否尚未触发过sg初始化；初始化失败时重置为true以便下次重试
     */
    private volatile static boolean isFirst = true;
    public static void init(Context mcContext) {
        if(isFirst) {
            try {
                //register init finish listener
                SecurityGuardManager.getInitializer().registerInitFinishListener(new IInitializeComponent.IInitFinishListener() {
                    @Override
                    public void onSuccess() {
                        LoggerFactory.getTraceLogger().debug(TAG, "so load Success!!!");
                    }
                    @Override
                    public void onError() {
                        LoggerFactory.getTraceLogger().debug(TAG, "so load faild!!!");
                    }
                });
                // Logs the stack of the first caller that reaches this point, once per process, by
                // throwing and catching a Throwable.
                if (printStack) {
                    printStack = false;
                    try {
                        throw new Throwable("take it easy, just check init securityGuard call stack");
                    } catch (Throwable e) {
                        LoggerFactory.getTraceLogger().error(TAG, e);
                    }
                }
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A SecException here is only logged; isFirst has already been
                            // cleared, so no later call retries.
                            SecurityGuardManager.getInstance(mcContext);
                        } catch (SecException e) {
                            LoggerFactory.getTraceLogger().warn(TAG, e);
                        }
                    }
                };

                Thread thread = new Thread(runnable);
                thread.setName("initSg");

                thread.start();
                // isFirst is cleared only after the thread has started. If registering the
                // listener throws SecException, the catch below keeps it true so the next call
                // retries.
                isFirst = false;
            } catch (SecException e) {
                LoggerFactory.getTraceLogger().warn(TAG, e);
                isFirst = true;
            }
        }
    }
    
    private volatile static boolean printStack = true;
    
    public static String encrypt(ContextWrapper contextWrapper, String src) {
        return new UtilWX(contextWrapper).Put(src, getDataContext(contextWrapper));
    }
    
    public static String decrypt(ContextWrapper contextWrapper, String src) {
        return new UtilWX(contextWrapper).Get(src, getDataContext(contextWrapper));
    }

    /**
     * Every encrypt or decrypt passes through here, so init runs before each UtilWX operation, and
     * the DataContext always has null extData.
     */
    private static DataContext getDataContext(ContextWrapper c) {
        init(c);
        DataContext dataContext = new DataContext();
        dataContext.extData = null;
        return dataContext;
    }
}
