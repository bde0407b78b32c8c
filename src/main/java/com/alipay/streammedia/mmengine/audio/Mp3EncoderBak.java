/*
 * Wraps a native LAME MP3 encoder. loadLibrariesOnce must load the native library before any
 * instance method is used. After that, audioEncoderInitMp3 configures the encoder and records the
 * channel count, audioEncoder4Mp3 encodes PCM chunks, audioMp3Flush drains the remaining output
 * and audioEncoderDestory closes the encoder. Every native Error, and every negative native return
 * code, is turned into an MMNativeException.
 */
package com.alipay.streammedia.mmengine.audio;

import com.alipay.streammedia.mmengine.MMNativeException;
import com.alipay.streammedia.utils.SoLoadLock;
import com.beldanex.base.dyso.DynamicSo;

import tv.danmaku.ijk.media.player.IjkLibLoader;

public class Mp3EncoderBak {

    /**
     * Set only after a successful load while the SoLoadLock class monitor is held, so callers
     * sharing that lock load the library at most once.
     */
    private static volatile boolean mIsLibLoaded = false;
    /**
     * Default loader used when the caller passes null; it delegates to DynamicSo.
     */
    private static final IjkLibLoader sLocalLibLoader = new IjkLibLoader() {
        public final void loadLibrary(String libName) {
            DynamicSo.loadLibrary(libName);
        }
    };

    private final Object stateLock = new Object();
    private int sampleRate;
    private int audioFormat;       //音频格式
    /**
     * Set by audioEncoderInitMp3. audioEncoder4Mp3 splits the input into left and right buffers
     * only when this equals 2.
     */
    private int audioType;         //声道数，2为双声道
    public Mp3EncoderBak()
    {
    }

    /* lame APIs */
    private native void lameInit(int inSampleRate, int channel, int bitRate,
                                 int quality);

    private native int lameEncode(short[] leftData, short[] rightData, int sampleLen, byte[] mp3Data);

    private native int lameFlush(byte[] mp3Data);

    private native void lameClose();

    public static void loadLibrariesOnce(IjkLibLoader libLoader) throws MMNativeException {
        synchronized (SoLoadLock.class) {
            if (!mIsLibLoaded) {
                if (libLoader == null)
                    libLoader = sLocalLibLoader;

                try {
                    libLoader.loadLibrary("ijkengine-mp3");
                    mIsLibLoaded = true;
                } catch (Error e) {
                    throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR,e);
                }
            }
        }
    }

    /**
     * mp3编码
     * @param pcm pcm数据
     * @param len pcm数据长度
     * @param out 编码后的返回的mp3数据
     * @return 编码后的数据长度
     * @throws MMNativeException
     */
    public int audioEncoder4Mp3(short[] pcm, int len, byte[] out) throws MMNativeException {
        int encodedSize = 0;
        try {
            // Stereo input is interleaved: even indices go to left and odd indices to right. For
            // len 8, L0 R0 L1 R1 L2 R2 L3 R3 becomes two arrays of 4, and lameEncode gets 4 as the
            // per-channel sample count.
            if(audioType == 2){
                //双声道
                int leftLen = len/2;
                short[] left = new short[leftLen];
                short[] right = new short[leftLen];

                int leftIndex = 0;
                int rightIndex = 0;
                for(int index=0;index < leftLen * 2;index ++){
                    if (index % 2 == 0) {
                        left[leftIndex] = pcm[index];
                        leftIndex ++;
                    } else {
                        right[rightIndex] = pcm[index];
                        rightIndex ++;
                    }
                }

                encodedSize = lameEncode(left, right, leftLen, out);
            } else {
                // Mono passes the same buffer as both channels, with the full len.
                encodedSize = lameEncode(pcm, pcm, len, out);
            }

            // A negative native result is an error code carried into the exception. Zero or more
            // is the number of bytes written into out.
            if (encodedSize < 0)
                throw new MMNativeException(encodedSize);
        } catch (Error e) {
            throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR,e);
        }
        return encodedSize;
    }

    /**
     * 销毁appEncoder
     * @throws MMNativeException
     */
    public void audioEncoderDestory() throws MMNativeException {
        try {
            lameClose();
        } catch (Error e) {
            throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR,e);
        }
    }

    /**
     * 初始化mp3的编码器
     * @return 成功返回0
     * @throws MMNativeException
     */
    public int audioEncoderInitMp3(AudioRecoderParams recoderParams) throws MMNativeException {
        try {
            sampleRate = recoderParams.getSampleRate();
            audioFormat = recoderParams.getFormat();
            audioType = recoderParams.getNumberOfChannels();

            lameInit(recoderParams.getSampleRate(), recoderParams.getNumberOfChannels(),
                    recoderParams.getEncodeBitRate(), recoderParams.getQuality4Mp3());

        } catch (Error e) {
            throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR,e);
        }
        // Always 0 on return; a failure shows up only as an exception.
        return 0;
    }

    /**
     * 获取编码器结尾内容
     * @throws MMNativeException
     */
    public int audioMp3Flush(byte[] outData) throws MMNativeException {
        int encodedSize = 0;
        try {
            encodedSize = lameFlush(outData);

            if (encodedSize < 0)
                throw new MMNativeException(encodedSize);
        } catch (Error e) {
            throw new MMNativeException(MMNativeException.NativeExceptionCode.RUNTIME_ERROR,e);
        }
        return encodedSize;

    }
}
