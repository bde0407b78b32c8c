/*
 * Lists engine loading milestones with numeric codes: progress steps carry non-negative codes,
 * failures negative codes from -1001 downward.
 */
package com.beldanex.siref

enum class EngineLoadState(val code: Int) {

    LOAD_PACKAGE_START(0),

    /**
     * Step errors pair with start steps: 1 with -1001, 2 with -1002, 3 with -1003, and 5 with
     * -1004.
     */
    FETCH_PACKAGE_INFO_START(1),
    FETCH_PACKAGE_INFO_ERROR(-1001),

    DOWNLOAD_START(2),
    DOWNLOADING(11),
    DOWNLOAD_ERROR(-1002),

    INSTALL_START(3),
    INSTALL_ERROR(-1003),
    INSTALL_FINISHED(4),

    LOAD_RESOURCE_START(5),
    LOAD_RESOURCE_ERROR(-1004),
    LOAD_RESOURCE_FINISHED(6),

    LUA_INIT(7),

    SCENE_READY(8),
    IDENTIFICATION_PLANE(9),
    INIT_ENGINE_FINISHED(10),
    AR_DETECTING(11),

    INIT_ENGINE_ERROR(-1005),

    LOAD_PACKAGE_TIMEOUT(-1007),
    VERIFY_LUA_ERROR(-1008),
    //加载场景超时
    LOAD_SCENE_TIME_OUT(-1009),
    //加载场景错误
    LOAD_SCENE_ERROR(-1010),
}
