package com.melraro.android.yubisashi.lib.settings;

public class AppConst {

	/**
	 * "showInfoFirstConfig" of the LimitedSettings preferences, stored as the ordinal.
	 */
	public enum showInfoFirstConfig
	{
		showInfoNever,
		showInfoAlways,
		showInfoOnetime
	}
}
