// Stand-in for the mPaaS task schedule service: one thread pool per schedule type.
package com.alipay.mobile.framework.service.common.impl;

import com.alipay.mobile.framework.service.common.TaskScheduleService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskScheduleServiceImpl implements TaskScheduleService {
    private final Map<ScheduleType, ThreadPoolExecutor> executors = new ConcurrentHashMap<>();

    @Override
    public ThreadPoolExecutor acquireExecutor(ScheduleType type) {
        return executors.computeIfAbsent(type, t -> {
            int threads = t == ScheduleType.URGENT ? 4 : 2;
            ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>());
            executor.allowCoreThreadTimeOut(true);
            return executor;
        });
    }
}
