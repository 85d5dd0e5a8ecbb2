/*
 * Callbacks to toggle a dialog by id and to show one described by a Message.
 */
package com.melraro.android.yubisashi.lib.send;

import android.os.Message;

public interface ImageTargetsListenerInterface {	

	public void dialogVisibleSwitch(int id);
	public void displayDialog(Message msg);
	
}
