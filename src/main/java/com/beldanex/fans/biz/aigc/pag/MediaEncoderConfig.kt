/*
 * Probes for and builds H.264 (AVC) encoders that take input from a surface, trying MediaCodec
 * configurations from the most demanding to the simplest. tryConfig runs a single 720x1280 test
 * configure on a background coroutine, stores the outcome in hardwareSupported and reports it on
 * the main thread. createCodec first checks whether constant-quality or variable-bitrate mode
 * configures, then passes those flags down a chain of configWith methods: High profile, a fixed
 * bit rate, a size-based bit rate, then half size. Each failure appends a tagged message to
 * errorLog, and each createFormat call overwrites the shared frameRate.
 */
package com.beldanex.fans.biz.aigc.pag

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Build
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MediaEncoderConfig {

    /**
     * Collects failure messages from every configuration attempt, each with a tag naming the step;
     * nothing here clears it, so it grows across calls.
     */
    var errorLog = ""

    /**
     * Starts at 30 and is overwritten by every createFormat call, so it holds the frame rate of
     * the last format that was built.
     */
    var frameRate: Int = 30

    /**
     * Stays null until a tryConfig probe finishes, then holds that probe's result for the rest of
     * the process.
     */
    private var hardwareSupported: Boolean? = null

    /**
     * When a result is already stored, the callback runs at once on the caller's thread; otherwise
     * it runs later on the main thread.
     */
    fun tryConfig(callback: (Boolean) -> Unit) {
        val startTime = System.currentTimeMillis()
        // A local copy lets the null check smart-cast, which Kotlin does not allow on a mutable
        // property.
        val hardwareSupported = hardwareSupported
        if (hardwareSupported != null) {
            callback(hardwareSupported)
        } else {
            // Creating and configuring a codec can block, so the probe runs on Dispatchers.Default
            // and only the callback switches back to Main.
            MainScope().launch(Dispatchers.Default) {
                try {
                    val mediaFormat = MediaFormat.createVideoFormat(
                        MediaFormat.MIMETYPE_VIDEO_AVC,
                        720,
                        1280
                    )
                    mediaFormat.setInteger(
                        MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                    )
                    mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
                    mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
                    // Three bits per pixel: 720 * 1280 * 3 gives 2,764,800 bits per second.
                    mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 720 * 1280 * 3)
                    val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
                    configureOrRelease(encoder, mediaFormat)
                    // The encoder is only a probe, so free it right away
                    encoder.release()
                    // The result is stored before the callback, so later calls skip the probe.
                    MediaEncoderConfig.hardwareSupported = true
                    logDebug(
                        "MediaCodecConfig", "tryConfig cost ${System.currentTimeMillis() - startTime}ms"
                    )
                    trackEventVarargs(
                        "MediaCodecConfig",
                        mapOf(
                            "error" to "success",
                            "model" to Build.MANUFACTURER + Build.MODEL
                        )
                    )
                    withContext(Dispatchers.Main) {
                        callback(true)
                    }
                } catch (e: Exception) {
                    // e.message can be null, which is tracked as the text "null".
                    trackEventVarargs(
                        "MediaCodecConfig",
                        mapOf(
                            "error" to e.message.toString(),
                            "model" to Build.MANUFACTURER + Build.MODEL
                        )
                    )
                    MediaEncoderConfig.hardwareSupported = false
                    withContext(Dispatchers.Main) {
                        callback(false)
                    }
                }
            }
        }
    }

    /**
     * Returns an encoder that is configured but not started, or null if all four attempts fail;
     * the caller owns the returned codec.
     */
    fun createCodec(width: Int, height: Int): MediaCodec? {
        var newWidth = width
        var newHeight = height
        // The encoder needs even dimensions
        if (newWidth % 2 == 1) {
            newWidth--
        }
        if (newHeight % 2 == 1) {
            newHeight--
        }
        var codec: MediaCodec? = null
        // VBR is probed only when CQ fails, so at most one of the two flags is true. Each probe
        // gets a fresh format because the probe writes a bitrate mode into it.
        val constantQuality = configWithConstantQuality(createFormat(newWidth, newHeight))
        val vbr = if (constantQuality) false else configWithVbr(createFormat(newWidth, newHeight))
        // Fall back to less demanding settings until one configures
        codec = configWithHighProfile(newWidth, newHeight, constantQuality, vbr)
        if (codec == null) {
            codec = configWithMaxBitrate(newWidth, newHeight, constantQuality, vbr)
        }
        if (codec == null) {
            codec = configWithDefaultBitrate(newWidth, newHeight, constantQuality, vbr)
        }
        if (codec == null) {
            // Last resort, at 540x960 for a 1080x1920 request.
            codec = configWithHalfSize(newWidth, newHeight, constantQuality, vbr)
        }
        return codec
    }

    /**
     * Builds a surface-input AVC format with one I-frame per second and no bit rate; callers add
     * the bit rate and any bitrate mode.
     */
    fun createFormat(width: Int, height: Int): MediaFormat {
        val mediaFormat = MediaFormat.createVideoFormat(
            MediaFormat.MIMETYPE_VIDEO_AVC,
            width,
            height
        )
        mediaFormat.setInteger(
            MediaFormat.KEY_COLOR_FORMAT,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        )
        // A missing config value falls back to "30", and a non-numeric one such as "abc" fails
        // toIntOrNull and also yields 30.
        val fpsStr = ConfigUtil.getConfig("video_export_fps", "30")?:"30"
        frameRate = fpsStr.toIntOrNull()?:30
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        return mediaFormat
    }

    /**
     * Skips the CQ and VBR probes and the even-size rounding, and goes straight to half size with
     * the encoder's default bitrate mode.
     */
    fun createDefaultCodec(width: Int, height: Int): MediaCodec? {
        return configWithHalfSize(width, height, false, false)
    }

    /**
     * Configures and then releases a throwaway encoder only to learn whether CQ mode is accepted;
     * it writes KEY_BITRATE_MODE into the given format.
     */
    fun configWithConstantQuality(mediaFormat: MediaFormat): Boolean {
        return try {
            val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            mediaFormat.setInteger(
                MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ
            )
            configureOrRelease(codec, mediaFormat)
            codec.release()
            true
        } catch (e: Exception) {
            errorLog += "_configWithCQ_${e.message}"
            false
        }
    }

    /**
     * Same probe as configWithConstantQuality, but for VBR mode; it writes KEY_BITRATE_MODE, and
     * KEY_BIT_RATE when missing, into the given format.
     */
    fun configWithVbr(mediaFormat: MediaFormat): Boolean {
        return try {
            val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            mediaFormat.setInteger(
                MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR
            )
            if (!mediaFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                mediaFormat.setInteger(
                    MediaFormat.KEY_BIT_RATE,
                    mediaFormat.getInteger(MediaFormat.KEY_WIDTH) * mediaFormat.getInteger(MediaFormat.KEY_HEIGHT) * 3
                )
            }
            configureOrRelease(codec, mediaFormat)
            codec.release()
            true
        } catch (e: Exception) {
            errorLog += "_configWithVBR_${e.message}"
            false
        }
    }

    /**
     * Tries the richest setup: the chosen bitrate mode, a bit rate based on size and the High
     * profile. On success the configured encoder goes to the caller.
     */
    fun configWithHighProfile(width: Int, height: Int, constantQuality: Boolean, vbr: Boolean): MediaCodec? {
        return try {
            val format = createFormat(width, height)
            val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            if (constantQuality) {
                format.setInteger(
                    MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ
                )
            } else if (vbr) {
                format.setInteger(
                    MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR
                )
            }
            // For 1080x1920 this gives 6,220,800 bits per second.
            format.setInteger(
                MediaFormat.KEY_BIT_RATE,
                width * height * 3
            )
            format.setInteger(
                MediaFormat.KEY_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
            )
            configureOrRelease(encoder, format)
            encoder
        } catch (e: Exception) {
            errorLog += "_configWithHighLevel_${e.message}"
            null
        }
    }

    /**
     * Uses a fixed rate whatever the size, with no profile key, so the encoder picks its own
     * profile.
     */
    fun configWithMaxBitrate(width: Int, height: Int, constantQuality: Boolean, vbr: Boolean): MediaCodec? {
        return try {
            val format = createFormat(width, height)
            val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            if (constantQuality) {
                format.setInteger(
                    MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ
                )
            } else if (vbr) {
                format.setInteger(
                    MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR
                )
            }
            // 1024 * 1024 * 9 gives 9,437,184 bits per second.
            format.setInteger(
                MediaFormat.KEY_BIT_RATE,
                1024 * 1024 * 9
            )
            configureOrRelease(encoder, format)
            encoder
        } catch (e: Exception) {
            errorLog += "_configWithMaxBitrate_${e.message}"
            null
        }
    }

    /**
     * Same as configWithHighProfile but without the profile key, leaving the profile to the
     * encoder.
     */
    fun configWithDefaultBitrate(width: Int, height: Int, constantQuality: Boolean, vbr: Boolean): MediaCodec? {
        return try {
            val format = createFormat(width, height)
            val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
            if (constantQuality) {
                format.setInteger(
                    MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ
                )
            } else if (vbr) {
                format.setInteger(
                    MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR
                )
            }
            format.setInteger(
                MediaFormat.KEY_BIT_RATE,
                width * height * 3
            )
            configureOrRelease(encoder, format)
            encoder
        } catch (e: Exception) {
            errorLog += "_configWithDefaultBitrate_${e.message}"
            null
        }
    }

    /**
     * Integer division rounds down, so a width of 1081 passed from createDefaultCodec becomes 540.
     */
    fun configWithHalfSize(width: Int, height: Int, constantQuality: Boolean, vbr: Boolean): MediaCodec? {
        return configWithDefaultBitrate(width / 2, height / 2, constantQuality, vbr)
    }

    /** Configures codec as an encoder with format; a codec that refuses it is released before the error goes on. */
    private fun configureOrRelease(codec: MediaCodec, format: MediaFormat) {
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        } catch (e: Exception) {
            codec.release()
            throw e
        }
    }
}
