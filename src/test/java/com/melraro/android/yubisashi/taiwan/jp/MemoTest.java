/*
 * Exercises notes through the main activity: setUp opens the memo drawer entry, and the helpers
 * write a note through the editor's menu items, read the populated list, and open an entry by its
 * position. Tests chain these helpers and check how saving, Back, editing, sharing and deleting
 * change the list. The list shows newest notes first, so positions in the tests count from the
 * most recent note.
 */
package com.melraro.android.yubisashi.taiwan.jp;

import static com.melraro.android.yubisashi.taiwan.jp.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.memo.NoteEditorFragment;
import com.melraro.android.yubisashi.lib.memo.NotesListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Memo: notes list and editor. */
@RunWith(RobolectricTestRunner.class)
public class MemoTest {

	/**
	 * Fresh main activity for each test, built in setUp and used by every helper.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = startMain();
		main.selectItem(MainActivity.MENU_INDEX_MEMO);
		shown(main);
	}

	/**
	 * Asserts the list screen is shown before reading it; populateItems has Robolectric build the
	 * row views so getChildAt and clicks by position reach real rows.
	 */
	private ListView list() {
		assertTrue(shown(main) instanceof NotesListFragment);
		ListView list = (ListView) main.findViewById(R.id.fragment_notes_list_listview);
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Opens the editor from the list's edit menu item, fills title and body, and saves with the
	 * return item, which leaves the list on screen for the next call.
	 */
	private void write(String title, String body) {
		shown(main);
		shadowOf(main).clickMenuItem(R.id.menu_notes_edit);
		assertTrue(shown(main) instanceof NoteEditorFragment);
		((EditText) main.findViewById(R.id.note_title)).setText(title);
		((EditText) main.findViewById(R.id.note_body)).setText(body);
		shadowOf(main).clickMenuItem(R.id.menu_notes_return);
	}

	/**
	 * Repopulates the list on each call, so positions match the current notes, then expects the
	 * editor.
	 */
	private void open(int position) {
		shadowOf(list()).performItemClick(position);
		assertTrue(shown(main) instanceof NoteEditorFragment);
	}

	@Test
	public void anEmptyListShowsItsText() {
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.initial_display).getVisibility());
	}

	@Test
	public void aNewNoteIsSavedAndListed() {
		write("Hotel", "Room 305");
		ListView list = list();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Hotel", ((TextView) list.getChildAt(0).findViewById(R.id.notes_list_title)).getText().toString());
		// The modified date is checked only as four digits followed by a slash, so its format past
		// that can change freely.
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.notes_list_modified)).getText().toString().matches("\\d{4}/.*"));
		assertEquals(View.GONE, main.findViewById(R.id.initial_display).getVisibility());

		// Back saves a new note too, and shows the list
		shadowOf(main).clickMenuItem(R.id.menu_notes_edit);
		// Only the title is set for this second note, which Back still saves.
		assertTrue(shown(main) instanceof NoteEditorFragment);
		((EditText) main.findViewById(R.id.note_title)).setText("Taxi");
		// Taxi, the newer note, is then at position 0, which shows the newest-first order.
		main.onBackPressed();
		list = list();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Taxi", ((TextView) list.getChildAt(0).findViewById(R.id.notes_list_title)).getText().toString());
		// Back from the editor returns to the list without closing the activity.
		assertFalse(main.isFinishing());
	}

	@Test
	public void aTappedNoteOpensForEditing() {
		write("Hotel", "Room 305");
		open(0);
		// The editor is filled with the stored body; the changed body is saved through the return
		// item and read back on reopening.
		assertEquals("Room 305", ((EditText) main.findViewById(R.id.note_body)).getText().toString());
		((EditText) main.findViewById(R.id.note_body)).setText("Room 306");
		shadowOf(main).clickMenuItem(R.id.menu_notes_return);
		open(0);
		assertEquals("Room 306", ((EditText) main.findViewById(R.id.note_body)).getText().toString());
	}

	@Test
	public void theEditorDeletesAndSharesItsNote() {
		write("Hotel", "Room 305");
		open(0);
		shadowOf(main).clickMenuItem(R.id.menu_notes_twitter);
		Intent chooser = nextStarted();
		// Sharing starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent; its text is the
		// title, a newline, then the body.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Hotel\nRoom 305", share.getStringExtra(Intent.EXTRA_TEXT));
		// Sharing leaves the note in the list.
		assertEquals(1, list().getAdapter().getCount());

		open(0);
		shadowOf(main).clickMenuItem(R.id.menu_notes_delete);
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void aLongPressOffersDelete() {
		write("Hotel", "Room 305");
		write("Taxi", "");
		ListView list = list();
		// Row 1 is Hotel, the older of the two notes; item 0 of the context menu deletes it.
		assertTrue(list.showContextMenuForChild(list.getChildAt(1)));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(0);
		// The list instance taken before the delete already reports the new count, and a fresh
		// populate agrees, leaving Taxi.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("Taxi", ((TextView) list().getChildAt(0).findViewById(R.id.notes_list_title)).getText().toString());
	}
}
