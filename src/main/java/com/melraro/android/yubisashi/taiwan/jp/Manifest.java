/*
 * Holds the app's own permission name used for cloud-to-device messaging, as a string constant.
 */
package com.melraro.android.yubisashi.taiwan.jp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.melraro.android.yubisashi.taiwan.jp.permission.C2D_MESSAGE";

    }
}
