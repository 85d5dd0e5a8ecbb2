/*
 * Lists the kana of every index entry of a downloaded book in a plain ListView built in code. The
 * entries are read once from the book's database, which is closed before the list is built. They
 * are kept in a final list that the click listener reads by position. A tap passes the entry's
 * idx, its kana and the book id to a new IndexListDetailFragment, which replaces the content frame
 * and adds a back stack entry. Each resume resets the title, the action bar items, the drawer lock
 * and the home button.
 */
package com.melraro.android.yubisashi.lib.userInterface.contentsViewer;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.database.ContentBook;
import com.melraro.android.yubisashi.lib.database.YubiDbContentManager;
import com.melraro.android.yubisashi.lib.database.YubiDbOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The index of the book "content_book_id"; a tap opens the entry's words (IndexListDetailFragment).
 */
public class IndexSearchFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final int contentBookId = getArguments().getInt("content_book_id");
		YubiDbOpenHelper.db_content_book cbInfo = ContentBook.getContent(getActivity(), contentBookId);
		final List<YubiDbContentManager.db_index> index;
		YubiDbContentManager yubiDb = new YubiDbContentManager(cbInfo.lang, cbInfo.content_key);
		try {
			index = yubiDb.getIndexList();
		} finally {
			yubiDb.close();
		}
		// The kana list is filled in the same order as index, so a row's position is also its
		// entry's position in index.
		List<String> kana = new ArrayList<String>();
		for (YubiDbContentManager.db_index row : index) {
			kana.add(row.kana);
		}
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, kana));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle args = new Bundle();
				args.putInt("idx", index.get(position).idx);
				args.putString("kana", index.get(position).kana);
				args.putInt("content_book_id", contentBookId);
				Fragment fragment = new IndexListDetailFragment();
				fragment.setArguments(args);
				// Because of addToBackStack, Back pops the detail and returns to this list.
				getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
			}
		});
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity activity = (MainActivity) getActivity();
		activity.setTitle(activity.getMenuTitles()[MainActivity.MENU_INDEX_INDEXSEARCH]);
		activity.setActionbarMenuItems(new String[] {});
		activity.setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_UNLOCKED);
		activity.getActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getActionBar().setHomeButtonEnabled(true);
	}
}
