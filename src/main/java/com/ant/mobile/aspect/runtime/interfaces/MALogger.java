package com.ant.mobile.aspect.runtime.interfaces;

import androidx.annotation.Nullable;

import com.ant.mobile.aspect.runtime.model.log.LogMetaData;

import java.util.Map;

/**
 * Description: 为了方便客户方把切面库和基线的日志结合起来, 提供了 log 的实现接口
 */
public interface MALogger {

    /**
     * 记录日志
     *
     * @param logMetaData 日志模型数据
     */
    void log(LogMetaData logMetaData);

    /**
     * 记录error日志
     *
     * @param point           point
     * @param strategyId      strategyId
     * @param configVersion   configVersion
     * @param e               e
     */
    void errorLog(String point, String strategyId, String configVersion, Throwable e);

    /**
     * 计数日志
     * @param point              point
     * @param strategyId         strategyId
     * @param dimension          dimension
     */
    void monitorLog(String point, String strategyId, @Nullable Map<String, Object> dimension);
}
