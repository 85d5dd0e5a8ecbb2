/*
 * Host hook that asks the send screen to process a downloaded list.
 */
package com.melraro.android.yubisashi.lib.send;

public interface SendFragmentListenerInterface {
    void callDownloadListData();
}
