/*
 * Stand-in for the ad-tracking SDK it.partytrack.sdk (not served by a package registry, and an ad
 * service is not rebuilt): it records that tracking was started and sends nothing.
 */
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {

	public static void start(Context context, int appId, String appKey) {
		Log.d("Track", "start app " + appId);
	}
}
