/*
 * Waits for the remote aspect AOP config and then initializes and starts the aspect SDK with it,
 * or gives up. startInit records the start time and calls initAspect. If the config is still
 * missing, initAspect posts retryInit on a shared WeakHandler every 800 ms. Once 2500 ms have
 * passed since startInit, it calls applyConfig with null, which only stores the value. startInit
 * must run first: while startTimeMillis is 0, the first missing config already counts as timed
 * out.
 */
package com.beldanex.fans.foundation.aop;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alipay.mobile.quinox.utils.ContextHolder;
import com.ant.mobile.aspect.extension.JingtanAspectCore;
import com.beldanex.fans.basic.util.WeakHandler;
import com.beldanex.fans.util.ConfigUtil;

import logging.LogManager;

import aspect.AspectInstaller;
import aspect.AspectLogger;

public class MobileAspectInitManager {

    public static WeakHandler handler;
    public static volatile long startTimeMillis = 0;

    public static void initAspect() {
        //config
        String config = ConfigUtil.getString("aspect_aop_config_json_android",null);
        if(config == null){
            //wait for config
            if(System.currentTimeMillis() - startTimeMillis > 2500L){
                //time out
                applyConfig(null);
                return;
            }
            if(handler == null){
                // Created lazily and reused, so repeated retries share one handler.
                handler = new WeakHandler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryInit();
                }
            },800);
        }else{
            applyConfig(config);
        }
    }

    public static void startInit(){
        startTimeMillis = System.currentTimeMillis();
        initAspect();
    }

    /**
     * Setup order is init, logger, attach, prepare, setConfig, commit, start. Any exception is
     * logged and swallowed, so callers never see a failure.
     */
    public static void applyConfig(@Nullable String config){
        try {
            LogManager.store("aspect_aop_config_json_android",config);
            // Null or empty config returns after the value is stored, leaving the SDK
            // uninitialized.
            if(TextUtils.isEmpty(config)){
                return;
            }
            //init sdk
            Application context = ContextHolder.getContext();
            JingtanAspectCore.init(context, "jingtan");
            JingtanAspectCore.setMALogger(new AspectLogger());
            AspectInstaller.attach(context);
            AspectInstaller.prepare();
            //set config
            JingtanAspectCore.setConfig(config);
            AspectInstaller.commit();
            //start
            JingtanAspectCore.start();
        } catch (Exception e) {
            LogManager.error("aop init error", e);
        }
    }

    public static void retryInit(){
        initAspect();
    }

}
