/*
 * One frame that a decoder has output: a copy of its buffer info (presentation time and flags).
 * The picture itself goes to the decoder's output surface.
 */
package com.beldanex.fans.biz.video.media

import android.media.MediaCodec

class DecodedFrame(val bufferInfo: MediaCodec.BufferInfo)
