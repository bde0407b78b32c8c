/*
 * The client operating system as a Wire enum, with IOS, ANDROID and HARMONY numbered 0 to 2.
 */
package com.alipay.mobile.streamingrpc.rts.pb;

import com.squareup.wire.ProtoEnum;

/**
 * rtsSystemType type
 */
public enum SystemType implements ProtoEnum {
	IOS(0),
	ANDROID(1),
	HARMONY(2);

	private SystemType(int value) {this.value = value;}

	private final int value;

	@Override
	public int getValue() {
		return this.value;
	}
}
