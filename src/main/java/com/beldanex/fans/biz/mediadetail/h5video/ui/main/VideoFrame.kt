/*
 * Where the H5 page wants the video: the frame of the video container, as the page sends it in
 * the player arguments' videoFrame object.
 */
package com.beldanex.fans.biz.mediadetail.h5video.ui.main

import com.alibaba.fastjson.annotation.JSONField

class VideoFrame {
    @JSONField(name = "x")
    var x: Float = 0f

    @JSONField(name = "y")
    var y: Float = 0f

    @JSONField(name = "width")
    var width: Float = 0f

    @JSONField(name = "height")
    var height: Float = 0f
}
