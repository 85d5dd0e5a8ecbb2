/*
 * Loads one note by the "id" argument into a title field and a body field, then acts on it from
 * the action bar or from Back. Return and Back write both fields and a fresh modified time to the
 * notes row with that id. Delete removes the row, and twitter hands the text to a share chooser.
 * Each of these then shows a new NotesListFragment. Every database use opens its own YubiDbManager
 * and closes it in a finally block.
 */
package com.melraro.android.yubisashi.lib.memo;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melraro.android.yubisashi.lib.BackPressedListener;
import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.actionMenuNotesListenerInterface;
import com.melraro.android.yubisashi.lib.database.YubiDbManager;
import com.melraro.android.yubisashi.lib.database.YubiDbOpenHelper;

/**
 * Edits the note of the "id" argument ("mode" is insert for a note just made, edit otherwise).
 * Return and Back save it, delete removes it, twitter shares its text; each goes back to the list.
 */
public class NoteEditorFragment extends Fragment implements actionMenuNotesListenerInterface, BackPressedListener {

	private int mId;
	private EditText mTitle;
	private EditText mBody;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_note_editor, container, false);
		mTitle = (EditText) view.findViewById(R.id.note_title);
		mBody = (EditText) view.findViewById(R.id.note_body);
		mId = getArguments().getInt("id");
		YubiDbManager db = new YubiDbManager(getActivity());
		try {
			YubiDbOpenHelper.db_notes_list note = db.getOneNote(mId);
			// When getOneNote finds nothing for this id, the fields keep whatever the layout gives
			// them.
			if (note != null) {
				mTitle.setText(note.title);
				mBody.setText(note.body);
			}
		} finally {
			db.close();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// These are set again on each resume because other screens set their own items on
		// MainActivity, for example an empty list.
		String[] item_list = { "menu_notes_return", "menu_notes_delete", "menu_notes_twitter" };
		((MainActivity) getActivity()).setActionbarMenuItems(item_list);
	}

	/**
	 * Edit is not in this screen's item_list, so this callback does nothing here.
	 */
	@Override
	public void actionMenuNotesEdit() {
	}

	@Override
	public void actionMenuNotesReturn() {
		ContentValues values = new ContentValues();
		values.put("title", mTitle.getText().toString());
		values.put("body", mBody.getText().toString());
		// The modified time is taken at save time, so it changes even when neither field was
		// edited.
		values.put("modified", YubiDbManager.getNow());
		YubiDbManager db = new YubiDbManager(getActivity());
		try {
			// Only the row whose id column equals mId is updated, and the id is passed as a bound
			// argument rather than joined into the clause.
			db.setUpdate("notes", values, "id = ?", new String[] { String.valueOf(mId) });
		} finally {
			db.close();
		}
		showList();
	}

	@Override
	public boolean onBackPressed() {
		// Back saves exactly as Return does and then returns true, which reports the press as
		// handled by this fragment.
		actionMenuNotesReturn();
		return true;
	}

	@Override
	public void actionMenuNotesDelete() {
		YubiDbManager db = new YubiDbManager(getActivity());
		try {
			// The row is removed without a confirmation step, and the list is shown right after.
			db.setDeleteNoteById(mId);
		} finally {
			db.close();
		}
		showList();
	}

	@Override
	public void actionMenuNotesTwitter() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mTitle.getText().toString());
		// The text is the title and body joined by a newline, so title "Lunch" and body "noodles"
		// give "Lunch\nnoodles".
		intent.putExtra(Intent.EXTRA_TEXT, mTitle.getText() + "\n" + mBody.getText());
		startActivity(Intent.createChooser(intent, null));
		// The list is shown straight after the chooser starts. This path writes nothing to the
		// database.
		showList();
	}

	/**
	 * Each call builds a fresh NotesListFragment and hands it to MainActivity to show.
	 */
	private void showList() {
		((MainActivity) getActivity()).initFragmentTransaction(new NotesListFragment());
	}
}
