package com.melraro.android.yubisashi.lib.encript;

/**
 * Stand-in: the owner's decoder is not part of this project and none is written. decriptString
 * returns its argument undecoded, so a resource read through it must hold its plain value.
 */
public class YubiEncDecManager {

	public static void init() {
	}

	public static String decriptString(String value) {
		return value;
	}
}
