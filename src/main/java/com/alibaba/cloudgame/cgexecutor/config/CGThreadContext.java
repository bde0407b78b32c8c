/*
 * Holds process-wide thread settings and a Builder that gathers them. Builder setters only record
 * values. builder() then writes them into static fields of CGThreadContext, ExecutorConfig,
 * HandlerThreadFactory and ExecutorUtils, creates the default CG fakers and key creator for any
 * strategy not supplied, and returns the singleton. Downstream code reads those statics, so
 * nothing takes effect until builder() runs.
 */
package com.alibaba.cloudgame.cgexecutor.config;

import android.content.Context;

import com.alibaba.cloudgame.cgexecutor.tbhandler.HandlerThreadFactory;
import com.alibaba.cloudgame.cgexecutor.utils.ExecutorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CGThreadContext {

    public static final String TAG = "CGThreadContext:";
    private static final CGThreadContext mInstance = new CGThreadContext();
    /**
     * Every builder() call overwrites this, and the CG fakers check it on each lookup.
     */
    public static boolean sDebug = false;

    //If true, the thread key is the calling class name taken from the stack trace;
    //if false, the thread key is derived from the thread factory
    public static boolean METHOD_TRACE = true;

    //keepAlive time, default is 3000
    public static long KEEP_ALIVE_TIME = 3000;

    private Context mContext;
    private Builder mBuilder;

    private CGThreadContext() {

    }

    public static CGThreadContext getInstance() {
        return mInstance;
    }

    /**
     * Returns a fresh Builder with default settings on each call and keeps it in mBuilder,
     * replacing the previous one.
     */
    public Builder getBuilder() {
        mBuilder = new Builder();
        return mBuilder;
    }

    public static class Builder {
        private Context mContext;
        private boolean debug = false;
        private int mThreadFake = 1;
        private ExecutorUtils.ThreadFaker mThreadFaker;
        private ExecutorUtils.ThreadKeepAliveTimeFaker mThreadKeepAliveTimeFaker;
        private Map<String, Long> mKeepAliveTimeWhiteList = new HashMap<>();
        private long mKeepAlive = 3000;
        private Map<String, Integer> mThreadCorePoolSizeWhiteList = new HashMap<>();
        private ExecutorUtils.ThreadCorePoolSizeFaker mThreadCorePoolSizeFaker;
        private ExecutorUtils.ThreadKeyCreator mThreadKeyCreator;

        private int mHandlerThreadFake = 1;
        private HandlerThreadFactory.HandlerFactory mHandlerFactory;
        /**
         * Used only when no HandlerFactory is set; builder() then asks
         * HandlerThreadFactory.createHandlerFactory for a factory with this count.
         */
        private int mGlobaHanderThreadCount = 2;
        private ExecutorUtils.HandlerThreadFaker mHandlerThreadFaker;
        private List<String> mHandlerThreadFakerWhite = new ArrayList<>();

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setContext(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder setThreadKeyCreator(ExecutorUtils.ThreadKeyCreator threadKeyCreator) {
            this.mThreadKeyCreator = threadKeyCreator;
            return this;
        }

        public Builder setThreadFake(int fake) {
            this.mThreadFake = fake;
            return this;
        }

        public Builder setThreadFaker(ExecutorUtils.ThreadFaker faker) {
            this.mThreadFaker = faker;
            return this;
        }

        /**
         * Appends to the black list that builder() copies into a CGThreadFaker. It has no effect
         * when setThreadFaker supplied a faker.
         */
        public Builder addThreadPoolBlack(List<String> blacks) {
            mThreadFakerBlackList.addAll(blacks);
            return this;
        }

        public Builder setHandlerThreadFake(int fake) {
            this.mHandlerThreadFake = fake;
            return this;
        }

        public Builder setHandlerFactory(HandlerThreadFactory.HandlerFactory factory) {
            this.mHandlerFactory = factory;
            return this;
        }

        public Builder setGlobaHanderThreadCount(int count) {
            this.mGlobaHanderThreadCount = count;
            return this;
        }

        public Builder setHandlerThreadFaker(ExecutorUtils.HandlerThreadFaker faker) {
            this.mHandlerThreadFaker = faker;
            return this;
        }

        /**
         * Replaces the stored list with the caller's list instead of appending, so only the last
         * call counts. The list is read when builder() runs, and only if no HandlerThreadFaker was
         * set.
         */
        public Builder addHandlerThreadFakerWhite(List<String> whites) {
            this.mHandlerThreadFakerWhite = whites;
            return this;
        }

        public Builder setThreadKeepAliveTimeFaker(ExecutorUtils.ThreadKeepAliveTimeFaker faker) {
            this.mThreadKeepAliveTimeFaker = faker;
            return this;
        }

        /**
         * Merges into the keep-alive map, and a repeated key takes the later value. It is ignored
         * if setThreadKeepAliveTimeFaker supplied a faker.
         */
        public Builder addCGKeepAliveTimeWhites(Map<String, Long> whites) {
            mKeepAliveTimeWhiteList.putAll(whites);
            return this;
        }

        public Builder setKeepAlive(long keepAlive) {
            this.mKeepAlive = keepAlive;
            return this;
        }

        /**
         * Replaces the map instead of merging, so only the last call's entries reach the default
         * CGThreadCorePoolSizeFaker.
         */
        public Builder addCorePoolSizeWhite(Map<String, Integer> whites) {
            this.mThreadCorePoolSizeWhiteList = whites;
            return this;
        }

        public Builder setCorePoolSizeFaker(ExecutorUtils.ThreadCorePoolSizeFaker faker) {
            this.mThreadCorePoolSizeFaker = faker;
            return this;
        }

        private List<String> mThreadFakerBlackList = new ArrayList<>();

        /**
         * Calling builder() twice on one Builder reuses the fakers created the first time, because
         * those fields are no longer null. Lists added between the two calls are therefore not
         * picked up.
         */
        public CGThreadContext builder() {
            CGThreadContext.getInstance().mContext = mContext;
            CGThreadContext.sDebug = debug;
            ExecutorConfig.sFake = mThreadFake;
            ExecutorConfig.sHandlerThreadFake = mHandlerThreadFake;
            if(mHandlerFactory != null) {
                HandlerThreadFactory.factory = mHandlerFactory;
            } else {
                HandlerThreadFactory.factory = HandlerThreadFactory.createHandlerFactory(mGlobaHanderThreadCount);
            }

            //Handle HandlerThread
            if(mHandlerThreadFaker == null) {
                // The whitelist entries are copied into the faker here, so later changes to the
                // caller's list do not reach it.
                CGHandlerThreadFaker handlerFaker = new CGHandlerThreadFaker();
                handlerFaker.addAll(mHandlerThreadFakerWhite);
                mHandlerThreadFaker = handlerFaker;
            }

            //Handle thread creator
            if(mThreadKeyCreator == null) {
                mThreadKeyCreator = new CGThreadKeyCreator();
            }

            //Handle Thread
            if(mThreadFaker == null) {
                CGThreadFaker faker = new CGThreadFaker();
                faker.addAll(mThreadFakerBlackList);
                mThreadFaker = faker;
            }

            if(mThreadKeepAliveTimeFaker == null) {
                CGThreadKeepAliveTimeFaker faker = new CGThreadKeepAliveTimeFaker();
                faker.puts(mKeepAliveTimeWhiteList);
                mThreadKeepAliveTimeFaker = faker;
            }

            // This is set whichever keep-alive faker is used. The default faker reads it per call,
            // so setting it after the faker is created is fine.
            CGThreadContext.KEEP_ALIVE_TIME = mKeepAlive;

            if(mThreadCorePoolSizeFaker == null) {
                CGThreadCorePoolSizeFaker faker = new CGThreadCorePoolSizeFaker();
                faker.puts(mThreadCorePoolSizeWhiteList);
                mThreadCorePoolSizeFaker = faker;
            }

            // All strategies are published last, after every null has been replaced by a default,
            // so this path never hands ExecutorUtils a null strategy.
            ExecutorUtils.creator = mThreadKeyCreator;
            ExecutorUtils.sThreadFaker = mThreadFaker;
            ExecutorUtils.sThreadKeepAliveTimeFaker = mThreadKeepAliveTimeFaker;
            ExecutorUtils.sThreadCorePoolSizeFaker = mThreadCorePoolSizeFaker;
            ExecutorUtils.sHandlerThreadFaker = mHandlerThreadFaker;
            return CGThreadContext.getInstance();
        }
    }
}
