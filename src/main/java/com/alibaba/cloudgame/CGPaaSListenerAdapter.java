/*
 * Keeps the CGPaaSListener callbacks for one bizId and passes game events on to them. Every add,
 * remove and dispatch is posted to the main looper, so the ArrayList is only read or changed on
 * the main thread and these steps run in the order they were posted. An add posted before an event
 * is seen by that event's dispatch. addListener and removeListener return true once the work is
 * queued, not once it has taken effect. clearData leaves the list as it is, so listeners stay
 * until each one is removed.
 */
package com.alibaba.cloudgame;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.alibaba.cloudgame.service.protocol.CGPaaSListenerProtocol;

import java.util.ArrayList;
import java.util.List;

public class CGPaaSListenerAdapter implements CGPaaSListenerProtocol {

    /**
     * ArrayList has no locking of its own; it relies on all access being posted to the main
     * thread.
     */
    private List<CGPaaSListener> listeners = new ArrayList<>();
    private final String bizId;

    public CGPaaSListenerAdapter(String bizId) {
        this.bizId = bizId;
        listeners = new ArrayList<>();
    }

    /**
     * 添加监听器
     *
     * @param cgPaaSListener
     */
    @Override
    public boolean addListener(CGPaaSListener cgPaaSListener) {
        LogUtil.e("CGPaaSListenerManager", MessageBuilder.start(" addListener mCGPaaSListeners is size :")
                .append(listeners).append(", mBizId:").append(bizId).toString());
        LogUtil.e("CGPaaSListenerManager", " addListener cgPaaSListener  :" + cgPaaSListener);
        // A null listener is turned down at once with false, and nothing is posted.
        if (listeners == null || cgPaaSListener == null) {
            return false;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("CGPaaSListenerManager", MessageBuilder.start(" mCGPaaSListeners.contains(cgPaaSListener) :")
                        .append(listeners.contains(cgPaaSListener)).toString());
                // The contains check keeps the same listener (by equals) from being added twice,
                // so it won't get each event twice.
                if (!listeners.contains(cgPaaSListener)) {
                    listeners.add(cgPaaSListener);
                }
                LogUtil.e("CGPaaSListenerManager", MessageBuilder.start(" mCGPaaSListeners.contains(cgPaaSListener) :")
                        .append(listeners.contains(cgPaaSListener)).toString());
                LogUtil.e("CGPaaSListenerManager", " mCGPaaSListeners.size :" + listeners.size());
            }
        });
        // True means the add was queued, not that the listener is already in the list.
        return true;
    }

    /**
     * 移除监听器
     *
     * @param cgPaaSListener
     */
    @Override
    public boolean removeListener(CGPaaSListener cgPaaSListener) {
        LogUtil.e("CGPaaSListenerManager", MessageBuilder.start(" removeListener mCGPaaSListeners is size :")
                .append(listeners).append(", mBizId:").append(bizId).toString());
        LogUtil.e("CGPaaSListenerManager", " removeListener cgPaaSListener  :" + cgPaaSListener);
        if (listeners == null || cgPaaSListener == null) {
            return false;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // List.remove(Object) takes out the first equal entry, and with no duplicates that
                // is the only one.
                if (listeners.contains(cgPaaSListener)) {
                    listeners.remove(cgPaaSListener);
                }
            }
        });
        return true;
    }

    @Override
    public void onListener(final String handlerId, final String methodLevel, final String type, final String code, final Object msg) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Events from any thread are handed to listeners on the main thread, in the order
        // onListener was called.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.log(MessageBuilder.start(" mBizId:"),bizId,"CGPaaSListenerManager");
                if (listeners != null && listeners.size() > 0) {
                    LogUtil.e("CGPaaSListenerManager", MessageBuilder.start(" onListener Handler code :")
                            .append(code).append(" msg:").append(msg).toString());
                    // A listener that calls removeListener or addListener during onGameEvent only
                    // posts a change, which runs after this loop, so the list never changes while
                    // it is being iterated.
                    for (CGPaaSListener cgPaaSListener : listeners) {
                        // The arguments arrive in a different order from onListener's: methodLevel
                        // moves from second place to last.
                        cgPaaSListener.onGameEvent(handlerId, type, code, msg, methodLevel);
                    }
                } else if (listeners == null) {
                    LogHelper.log(MessageBuilder.start(" onListener mCGPaaSListeners is null :")
                            .append(code).append(" msg:").append(msg)
                            .append(" mBizId:"),bizId,"CGPaaSListenerManager");
                } else if (listeners.size() <= 0) {
                    LogHelper.log(MessageBuilder.start(" onListener mCGPaaSListeners is size 0 mBizId:")
                            ,bizId,"CGPaaSListenerManager");
                }

            }
        });
    }

    @Override
    public void clearData() {

    }

}
