/*
 * Each method gives a fixed value for one app: content and application ids, upgrade and
 * free-version flags, and the keys and switches for push, storage, analytics, ads and tracking
 * services. SettingManager hands out the running application as this type.
 */
package com.melraro.android.yubisashi.lib.settings;

import android.net.Uri;

/**
 * The figures each app built on this library supplies (YubiCatalogApp).
 */
public interface IYubiApplication {
	String getContentID();
	String getApplicationID();
	boolean isSoftwareUpgrade();
	boolean isFreeVersion();
	Uri getUpgardeURI();
	int getGrowthPushAplicationId();
	String getGrowthSecretKey();
	String getGcmId();
	String getS3AccessId();
	String getS3SecretKey();
	String getS3BucketName();
	String getS3ObjectKey();
	boolean isShowFastView();
	String getGATrackingID();
	boolean isFacebookAdEnable();
	String getFacebookAdAppID();
	boolean isPartyTrackEnable();
	int getPartyTrackIDAsInt();
	String getPartyTrackKey();
}
