/*
 * Receives callbacks from native code and forwards each one, wrapped as a task, to an Excutor
 * whose threading is chosen by usePriority; subclasses implement onNativeCallBack. When that
 * method returns true and the payload is a NativeImageFrame, the frame is released after the call.
 */
package com.alipay.android.phone.blox.framework;

import com.alipay.android.phone.blox.data.NativeImageFrame;

public abstract class NativeCallBack {

    private static final String TAG = "NativeCallBack";


    public enum Priority{
       Urgent, Normal
    }

    private Excutor mExcutor;

    public NativeCallBack() {
        mExcutor = new Excutor();
    }

    /**
     * Synchronized on this instance, so concurrent release calls run one at a time.
     */
    @InvokeByNative
    public final synchronized void onNativeObjectRelease() {
        mExcutor.release();
        BloxLog.LogD(TAG,"onNativeObjectRelease");
    }

    @InvokeByNative
    public final void onNativeCallBackImpl(String nodeName, String tag, Object payload) {
        mExcutor.excute(new CallBackTask(nodeName, tag, payload));
    }


    /**
     * Urgent turns on the executor's inner thread and Normal turns it off; returns this for
     * chaining.
     */
    public NativeCallBack usePriority(Priority priority) {
        mExcutor.useInnerThread(priority == Priority.Urgent);
        return this;
    }

    public abstract boolean onNativeCallBack(String nodeName,String tag, Object payload);

    public class CallBackTask implements Runnable {

        String nodeName;
        String key;
        Object javaObject;

        public CallBackTask(String nodeName, String key, Object v) {
            this.nodeName = nodeName;
            this.key = key;
            this.javaObject = v;
        }

        @Override
        public void run() {
            // Any exception thrown by the subclass is logged here and never leaves the task.
            boolean release = false;
            try {
                release = onNativeCallBack(nodeName, key, javaObject);
                if(release) {
                    if(javaObject instanceof NativeImageFrame) {
                        ((NativeImageFrame)javaObject).release();
                    }
                }
            } catch (Throwable e) {
                BloxLog.LogE(TAG,"callback impl,  exception" , e);
            }
        }

    }

}
