/*
 * Names the engine load milestones and failures reported back, with no numeric code; an entry's
 * only number is its ordinal, so reordering entries changes it.
 */
package com.beldanex.siref

/**
 * 返回上报
 */
enum class EngineLoadStatus {
    /**
     * 加载引擎开始
     */
    LOAD_PACKAGE_START,

    /**
     * 引擎启动失败
     */
    INIT_ENGINE_ERROR,

    /**
     * 初始化引擎成功
     */
    INIT_ENGINE_FINISHED,

    /**
     * 初始化 Lua 成功
     */
    LUA_INIT,

    //加载场景超时
    LOAD_SCENE_TIME_OUT,

    //加载场景错误
    LOAD_SCENE_ERROR,

    //检验素材错误
    VERIFY_LUA_ERROR,

    /**
     * 场景准备好了
     */
    SCENE_READY,

    /**
     * 引擎识别平面
     */
    IDENTIFICATION_PLANE,

    ENGINE_PROCESS_ERROR
}
