/*
 * Lists the registered books by title and keeps them in mBooks in row order, so a tap's position
 * finds the book id. Outside edit mode a tap opens ContentsViewFragment through MainActivity. In
 * edit mode a tap deletes the book's row and folder, and deleting the app's own content book sends
 * the user back to the download prompt. The list is reread from the database after each change.
 */
package com.melraro.android.yubisashi.lib.bookshelf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.actionMenuBookshelfListenerInterface;
import com.melraro.android.yubisashi.lib.database.YubiDbManager;
import com.melraro.android.yubisashi.lib.database.YubiDbOpenHelper;
import com.melraro.android.yubisashi.lib.file.AppStorage;
import com.melraro.android.yubisashi.lib.network.ContentDownloadListener;
import com.melraro.android.yubisashi.lib.settings.AppPreferences;
import com.melraro.android.yubisashi.lib.settings.YubiApplication;
import com.melraro.android.yubisashi.lib.userInterface.contentsViewer.ContentsViewFragment;
import com.melraro.android.yubisashi.lib.userInterface.initiraize.DownloadConfirmActivity;
import com.melraro.android.yubisashi.lib.userInterface.initiraize.S3DownloadBookFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 本棚: the downloaded books. A tap opens the book; in edit mode a tap removes it with its files.
 * Arguments "content_book_id" and "content_page" open that book at that page, once;
 * "mS3ObjetId" downloads that content object first.
 */
public class BookshelfFragment extends Fragment implements actionMenuBookshelfListenerInterface {

	private ListView mListView;
	private List<YubiDbOpenHelper.db_bookshelf_list> mBooks;
	/**
	 * Flipped by actionMenuBookshelf; a new fragment starts outside edit mode.
	 */
	private boolean mEditMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListView = new ListView(getActivity());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int bookId = mBooks.get(position).id;
				if (mEditMode) {
					YubiDbManager db = new YubiDbManager(getActivity());
					try {
						// The row is read before it is deleted because its lang and content_key
						// are needed to find the folder to remove afterwards.
						YubiDbOpenHelper.db_content_book book = db.getOneContentBook(bookId);
						db.setDeleteContentBookById(bookId);
						AppStorage.deleteAll(AppStorage.getContentFolder(book.lang, book.content_key));
					} finally {
						// Closing in finally releases the database even when the lookup or the
						// delete throws.
						db.close();
					}
					// without its book the app asks for the contents again, as its launcher does; the
					// launcher closes itself while the main screen counts as started
					if (bookId == AppPreferences.GetYubiContentBookId()) {
						AppPreferences.SetContentsDownloded(false);
						((YubiApplication) getActivity().getApplication()).setStarted(false);
						startActivity(new Intent(getActivity(), DownloadConfirmActivity.class));
						getActivity().finish();
						return;
					}
					// Rereading from the database keeps mBooks and the rows in step after the
					// removal.
					showBooks();
				} else {
					openBook(bookId, 0);
				}
			}
		});
		showBooks();

		Bundle args = getArguments();
		if (args != null && args.containsKey("content_book_id")) {
			// A missing content_page key reads as 0, so the book opens at its first page.
			openBook(args.getInt("content_book_id"), args.getInt("content_page"));
			// once: Back brings this list back without opening the book again
			args.remove("content_book_id");
		} else if (args != null && args.getString("mS3ObjetId") != null) {
			// Only completion is handled: when the download finishes the list is rebuilt, while
			// the update and error callbacks do nothing.
			new S3DownloadBookFragment().downloadContent(new ContentDownloadListener() {
				@Override
				public void onFragmentUpdate() {
				}

				@Override
				public void onErrorDownload() {
				}

				@Override
				public void onComplete(Integer contentBookId) {
					// The download can finish after the fragment has left its activity, and
					// showBooks needs getActivity, so the rebuild runs only while the fragment is
					// added.
					if (isAdded()) {
						showBooks();
					}
				}
			}, args.getString("mS3ObjetId"));
		}
		return mListView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity activity = (MainActivity) getActivity();
		activity.setTitle(activity.getMenuTitles()[MainActivity.MENU_INDEX_BOOKSHELF]);
		// The bookshelf shows only its edit item; the other screens' items are hidden.
		activity.setActionbarMenuItems(new String[] { "menu_bookshelf_edit_off" });
	}

	private void showBooks() {
		YubiDbManager db = new YubiDbManager(getActivity());
		try {
			// Offset 0 takes every registered book, ordered by id.
			mBooks = db.getAllContentBookForBookShelfItemList(0);
		} finally {
			db.close();
		}
		List<String> titles = new ArrayList<String>();
		for (YubiDbOpenHelper.db_bookshelf_list book : mBooks) {
			titles.add(book.title);
		}
		// Each call sets a new adapter whose titles are in the same order as mBooks.
		mListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
	}

	private void openBook(int contentBookId, int page) {
		MainActivity activity = (MainActivity) getActivity();
		// The page goes to the activity, not into the arguments; only the book id travels in the
		// bundle to ContentsViewFragment.
		activity.setContentSelectPage(page);
		Fragment fragment = new ContentsViewFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("content_book_id", contentBookId);
		fragment.setArguments(bundle);
		activity.doFragmentTransaction(fragment);
	}

	@Override
	public void actionMenuBookshelf() {
		mEditMode = !mEditMode;
	}
}
