/*
 * Creating an instance registers native codecs first and then formats.
 */
package com.alipay.uplayer;

public class RegisterCodec {
	public RegisterCodec() throws Exception {
		native_avcodec_register_all();
		native_av_register_all();
	}
	private native void native_avcodec_register_all();
	private native void native_av_register_all();
}
