/*
 * Holds the JSON description of the editing pipeline graph and the name strings used to address
 * its nodes. Each node names a functor, and optionally an executor and a name, with inputs and
 * outputs written as TAG:stream. Producer and consumer pair up on the text after the colon, even
 * when the tags differ: the output VIDEO:decoder.video is read as BUFFER:decoder.video. Video runs
 * through the decoder, buffer loader, LUT filter, blend filter, particle filter, paster synthesis,
 * transform and recorder, and mixed audio joins at the recorder. Completion streams loop back to
 * the decoders' DECODE_NEXT inputs, and callback nodes collect failure, progress and completion
 * streams.
 */
package com.alipay.xmedia.editor;

/**
 * json -> 流程编排描述
 */
public interface Constants {
    /**
     * 处理流程基础描述
     * | executors 执行器管理
     * | nodes     节点管理
     */
    String GRAPH_JSON                 = "{\n" +
                                        "  \"executors\": [\n" +
                                        "    {\n" +
                                        "      \"options\": {\n" +
                                        "        \"threadNum\": 1\n" +
                                        "      }\n" +
                                        "    },\n" +
                                        "    {\n" +
                                        "      \"name\": \"BgmAudioDecoderExecutor\",\n" +
                                        "      \"options\": {\n" +
                                        "        \"threadNum\": 1\n" +
                                        "      }\n" +
                                        "    },\n" +
                                        "    {\n" +
                                        "      \"name\": \"AudioDecoderExecutor\",\n" +
                                        "      \"options\": {\n" +
                                        "        \"threadNum\": 1\n" +
                                        "      }\n" +
                                        "    },\n" +
                                        "    {\n" +
                                        "      \"name\": \"AudioMixerExecutor\",\n" +
                                        "      \"executor\": \"CurrentThreadExecutor\"\n" +
                                        "    },\n" +
                                        "    {\n" +
                                        "      \"name\": \"RecordThreadExecutor\",\n" +
                                        "      \"executor\": \"CurrentThreadExecutor\"\n" +
                                        "    }\n" +
                                        "  ],\n" +
                                        "  \"nodes\": [\n" +
                                        /*                                        1. 视频解码*/
                                        "    {\n" +
                                        "      \"functor\": \"VideoDecoderSource\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"DECODE_NEXT_VIDEO:recorder.video.complete\"\n" +
                                        "      ],\n" +
                                        "      \"outputs\": [\n" +
                                        // 视频数据
                                        "        \"VIDEO:decoder.video\",\n" +
                                        // 边角检测
                                        "        \"VIDEO:decoder.corner\",\n" +
                                        // 时间戳数据
                                        "        \"TIMESTAMP:timestamp\",\n" +
                                        // 解码失败消息输出接口
                                        "        \"FAILED:decoder.failed\",\n" +
                                        // 解码进度数据
                                        "        \"PROGRESS:decoder.progress\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        /*                                        2. 音频解码*/
                                        "    {\n" +
                                        "      \"functor\": \"AudioDecoderSource\",\n" +
                                        "      \"executor\": \"AudioDecoderExecutor\",\n" +
                                        "      \"name\": \"AudioDecoderSource\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"DECODE_NEXT_AUDIO:mixer.1\"\n" +
                                        "      ],\n" +
                                        "      \"outputs\": [\n" +
                                        "        \"AUDIO:decoder.audio\",\n" +
                                        "        \"FAILED:decoder.failed.audio\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        /*                                        3. 背景音乐解码*/
                                        "    {\n" +
                                        "      \"functor\": \"AudioDecoderSource\",\n" +
                                        "      \"executor\": \"BgmAudioDecoderExecutor\",\n" +
                                        "      \"name\": \"BgmAudioDecoderSource\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"DECODE_NEXT_AUDIO:mixer.2\"\n" +
                                        "      ],\n" +
                                        "      \"outputs\": [\n" +
                                        "        \"AUDIO:decoder.bgm.audio\",\n" +
                                        "        \"FAILED:decoder.failed.bgm.audio\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        /*                                        4. 音频混音*/
                                        "    {\n" +
                                        "      \"functor\": \"AudioMixerFunctor\",\n" +
                                        "      \"executor\": \"AudioMixerExecutor\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"AUDIO:decoder.audio\",\n" +
                                        "        \"AUDIO:decoder.bgm.audio\"\n" +
                                        "      ],\n" +
                                        "      \"outputs\": [\n" +
                                        "        \"AUDIO:mixer.audio\",\n" +
                                        "        \"CURRENT_AUDIO_COMPLETED:mixer.1\",\n" +
                                        "        \"CURRENT_AUDIO_COMPLETED:mixer.2\",\n" +
                                        "        \"FAILED:mixer.failed\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        /*                                        4.1 音频/视频 解码回调处理*/
                                        "    {\n" +
                                        "      \"functor\": \"CallBackFunctor\",\n" +
                                        "      \"name\": \"videoDecoderCallback\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"DATA:decoder.failed\",\n" +
                                        "        \"DATA:decoder.progress\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        "    {\n" +
                                        "      \"functor\": \"CallBackFunctor\",\n" +
                                        "      \"name\": \"audioMixerCallback\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"DATA:mixer.failed\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        "    {\n" +
                                        "      \"functor\": \"CallBackFunctor\",\n" +
                                        "      \"name\": \"audioDecoderCallback\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"DATA:decoder.failed.audio\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        "    {\n" +
                                        "      \"functor\": \"CallBackFunctor\",\n" +
                                        "      \"name\": \"bgmAudioDecoderCallback\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"DATA:decoder.failed.bgm.audio\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        /*                                        5. 闪光点识别*/
                                        "    {\n" +
                                        "      \"functor\": \"CornerDetectionFunctor\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"VIDEO:decoder.corner\"\n" +
                                        "      ],\n" +
                                        "      \"outputs\": [\n" +
                                        "        \"RESULT:blingPoints\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        /*                                        6. 画面加载*/
                                        "    {\n" +
                                        "      \"functor\": \"GLBufferLoader\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"BUFFER:decoder.video\"\n" +
                                        "      ],\n" +
                                        "      \"outputs\": [\n" +
                                        "        \"VIDEO:loader.video\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        /*                                        7. lut滤镜*/
                                        "    {\n" +
                                        "      \"functor\": \"GL3DLutFilterFunctor\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"VIDEO:loader.video\"\n" +
                                        "      ],\n" +
                                        "      \"outputs\": [\n" +
                                        "        \"VIDEO:lut.filter.video\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        /*                                        8. 自定义滤镜*/
                                        "    {\n" +
                                        "      \"functor\": \"GLBlendFilterFunctor\",\n" +
                                        "      \"name\": \"blendFilter\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"VIDEO:lut.filter.video\"\n" +
                                        "      ],\n" +
                                        "      \"outputs\": [\n" +
                                        "        \"VIDEO:blend.filter.Video\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        /*                                        9. 火花*/
                                        "    {\n" +
                                        "      \"functor\": \"GLPointBasedParticleFunctor\",\n" +
                                        "      \"name\": \"blingFilter\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"VIDEO:blend.filter.Video\",\n" +
                                        "        \"RESULT:blingPoints\"\n" +
                                        "      ],\n" +
                                        "      \"outputs\": [\n" +
                                        "        \"VIDEO:bling.filter.Video\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        /*                                        10. 贴纸*/
                                        "    {\n" +
                                        "      \"functor\": \"PastersSource\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"TIMESTAMP:timestamp\"\n" +
                                        "      ],\n" +
                                        "      \"outputs\": [\n" +
                                        "        \"VIDEO:paster.video\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        /*                                        11. 贴纸和滤镜合成*/
                                        "    {\n" +
                                        "      \"functor\": \"GLSynthesizeFunctor\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"VIDEO:bling.filter.Video\",\n" +
                                        "        \"VIDEO:paster.video\"\n" +
                                        "      ],\n" +
                                        "      \"outputs\": [\n" +
                                        "        \"VIDEO:syn.video\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        /*                                        12. Gl转换*/
                                        "    {\n" +
                                        "      \"functor\": \"GLTransformFunctor\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"VIDEO:syn.video\"\n" +
                                        "      ],\n" +
                                        "      \"outputs\": [\n" +
                                        "        \"VIDEO:transform.video\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        /*                                        13. 视频输出*/
                                        "    {\n" +
                                        "      \"functor\": \"GLRecordFunctorOptimized2\",\n" +
                                        "      \"executor\": \"RecordThreadExecutor\",\n" +
                                        "      \"options\": {\n" +
                                        "        \"autoRun\": true\n" +
                                        "      },\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"VIDEO:transform.video\",\n" +
                                        "        \"AUDIO:mixer.audio\"\n" +
                                        "      ],\n" +
                                        "      \"outputs\": [\n" +
                                        "        \"CURRENT_VIDEO_COMPLETED:recorder.video.complete\",\n" +
                                        "        \"COMPLETED:recorder.complete\",\n" +
                                        "        \"FAILED:recorder.fail\"\n" +
                                        "      ]\n" +
                                        "    },\n" +
                                        /*13.1 输出消息回调处理*/
                                        "    {\n" +
                                        "      \"functor\": \"CallBackFunctor\",\n" +
                                        "      \"name\": \"recorderCallback\",\n" +
                                        "      \"inputs\": [\n" +
                                        "        \"DATA:recorder.complete\",\n" +
                                        "        \"DATA:recorder.fail\"\n" +
                                        "      ]\n" +
                                        "    }\n" +
                                        "  ]\n" +
                                        "}";
    /* 视频解码*/
    String NODE_VideoDecoderSource    = "VideoDecoderSource";
    /* 视频解码回调*/
    String NODE_VideoDecoderCallback = "videoDecoderCallback";
    /* 音频解码*/
    String NODE_AudioDecoderSource = "AudioDecoderSource";
    /* 音频解码回调*/
    String NODE_AudioDecoderCallback = "audioDecoderCallback";
    /* 背景音乐解码*/
    String NODE_BgmAudioDecoderSource = "BgmAudioDecoderSource";
    /* 背景音乐解码回调*/
    String NODE_BgmAudioDecoderCallback = "bgmAudioDecoderCallback";
    /* 音频混音*/
    String NODE_AudioMixerFunctor = "AudioMixerFunctor";
    /* 音频混音回调*/
    String NODE_AudioMixerCallBack = "audioMixerCallback";
    /* gl修正*/
    String Node_GLTransformFunctor    = "GLTransformFunctor";
    /* lut滤镜*/
    String NODE_GL3DLutFilterFunctor  = "GL3DLutFilterFunctor";
    /* 临时lut滤镜*/
    String NODE_OldLutFilterFunctor   = "LagacyFilterFunctor";
    /* 滤镜合成*/
    String NODE_BLEND_FILTER          = "blendFilter";
    /* 拼接 生成视频文件*/
    String NODE_GLRecordFunctorOptimized2 = "GLRecordFunctorOptimized2";
    /* 图片加载*/
    String NODE_ImageSource = "ImageSource";

    /**
     * Matches the functor value of the sticker node in GRAPH_JSON, which sets no name field. That
     * node is driven by the video decoder's timestamp stream and emits paster.video, which
     * GLSynthesizeFunctor combines with bling.filter.Video. Stream text must match exactly between
     * producer and consumer, including the capital V in the filter streams, so renaming only one
     * side disconnects the two nodes.
     */
    String NODE_PASTERS_SOURCE = "PastersSource";

    /**
     * Matches the name of the last CallBackFunctor node, whose inputs are the recorder's
     * recorder.complete and recorder.fail streams, so that node receives the end or failure of the
     * whole output. The recorder's other output, recorder.video.complete, goes to no callback; it
     * feeds back into VideoDecoderSource as DECODE_NEXT_VIDEO, closing a loop from the recorder
     * back to the video decoder.
     */
    String NODE_RecorderCallBack = "recorderCallback";
}
