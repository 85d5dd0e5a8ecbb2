/*
 * Builds a list of the words on one page of a downloaded book. The book row comes from
 * ContentBook, the page number from MainActivity, and the words and page label from the book's own
 * database, which is closed before the list is built. Tapping a word plays its sound file through
 * YubiMediaPlayer when the readout_tap preference is on. A touch listener records where the finger
 * went down, so a long press can open an ArcMenu at that point. The menu's two buttons close it
 * and switch MainActivity to the bookshelf or the index search item.
 */
package com.melraro.android.yubisashi.lib.userInterface.contentsViewer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.database.ContentBook;
import com.melraro.android.yubisashi.lib.database.YubiDbContentManager;
import com.melraro.android.yubisashi.lib.database.YubiDbOpenHelper;
import com.melraro.android.yubisashi.lib.datamodel.IndexListDetailAdapter;
import com.melraro.android.yubisashi.lib.datamodel.IndexListDetailData;
import com.melraro.android.yubisashi.lib.multimedia.YubiMediaPlayer;
import com.melraro.android.yubisashi.lib.settings.AppPreferences;
import com.melraro.android.yubisashi.lib.userInterface.IMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the words of the selected page of the book "content_book_id". A tap on a word plays its
 * sound when "readout_tap" is on; a long press pops the viewer's menu (Bookshelf, Index) there.
 */
public class ContentsViewFragment extends Fragment {

	/**
	 * Both menu buttons share one click listener, which tells them apart by view id.
	 */
	private static final int[] MENU_IDS = { R.id.content_menu_bookshelf, R.id.content_menu_index };

	private YubiDbOpenHelper.db_content_book mCbInfo;
	private ArcMenu mArcMenu;
	private float mTouchX;
	private float mTouchY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contents_view, container, false);
		mCbInfo = ContentBook.getContent(getActivity(), getArguments().getInt("content_book_id"));
		// The page comes from the activity rather than from the arguments, so it follows whatever
		// page was last selected there.
		int page = ((IMainActivity) getActivity()).getContentSelectPage();

		final List<IndexListDetailData> words = new ArrayList<IndexListDetailData>();
		String label;
		YubiDbContentManager yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
		try {
			for (YubiDbContentManager.db_word row : yubiDb.getPageWords(page)) {
				words.add(new IndexListDetailData(row.page, row.sound, row.japanese, row.alien, row.ruby, row.kana));
			}
			// Labels are keyed by the page number as a string, so page 3 reads key "3".
			label = yubiDb.getPageMapList(new ArrayList<Integer>()).get(String.valueOf(page));
		} finally {
			yubiDb.close();
		}
		((TextView) view.findViewById(R.id.content_page_title)).setText(label);

		ListView listView = (ListView) view.findViewById(R.id.content_word_list);
		listView.setAdapter(new IndexListDetailAdapter(getActivity(), 0, words));
		String sound = getArguments().getString("sound");
		// Every word whose sound equals the "sound" argument moves the selection, so among
		// duplicates the last match wins. With no match the list stays at the top.
		for (int i = 0; i < words.size(); i++) {
			if (words.get(i).getSound().equals(sound)) {
				listView.setSelection(i);
			}
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The preference is read on each tap, so a change to it applies without reopening
				// the page.
				if (AppPreferences.getBoolean(getActivity(), "readout_tap")) {
					// The file name is the word's sound value plus ".dat", so "a012" plays
					// a012.dat from the book's content folder.
					YubiMediaPlayer.play(mCbInfo.lang, mCbInfo.content_key, words.get(position).getSound() + ".dat",
							new YubiMediaPlayer.YubiMediaPlayerCallbascks() {
								// Playback errors are ignored here. By this point YubiMediaPlayer
								// has already released its player.
								@Override
								public void onError() {
								}
							});
				}
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the coordinates are kept. Returning false lets the list handle the touch as
				// usual.
				mTouchX = event.getX();
				mTouchY = event.getY();
				return false;
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// The menu opens at the last recorded touch point. Returning true marks the long
				// press as consumed.
				mArcMenu.popMenus(mTouchX, mTouchY);
				return true;
			}
		});

		// This is created after the list listeners are set, but they only use it on a long press,
		// which comes after onCreateView returns.
		mArcMenu = new ArcMenu(getActivity(), R.id.content_view_base, MENU_IDS);
		View.OnClickListener menuListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu closes from the tapped button's own position before the screen changes.
				mArcMenu.CloseMenu(v.getX(), v.getY());
				((MainActivity) getActivity()).selectItem(v.getId() == R.id.content_menu_bookshelf
						? MainActivity.MENU_INDEX_BOOKSHELF : MainActivity.MENU_INDEX_INDEXSEARCH);
			}
		};
		for (int id : MENU_IDS) {
			view.findViewById(id).setOnClickListener(menuListener);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		((IMainActivity) getActivity()).setActionbarMenuItems(new String[] {});
		getActivity().setTitle(mCbInfo.title);
	}
}
