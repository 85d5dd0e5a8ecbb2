/*
 * Action item callbacks for a note's edit, return, delete and twitter items.
 */
package com.melraro.android.yubisashi.lib;

public interface actionMenuNotesListenerInterface {
	void actionMenuNotesEdit();
	void actionMenuNotesReturn();
	void actionMenuNotesDelete();
	void actionMenuNotesTwitter();
}
