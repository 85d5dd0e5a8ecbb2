/*
 * Immutable row of the notes list: the note id, its title and its modified time as a display
 * string, all set once in the constructor.
 */
package com.melraro.android.yubisashi.lib.memo;

/**
 * One row of the notes list.
 */
public class NotesListTextArrayItem {

	private int id;
	private String title;
	private String modified;

	public NotesListTextArrayItem(int id, String title, String modified) {
		this.id = id;
		this.title = title;
		this.modified = modified;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getModified() {
		return modified;
	}
}
