/*
 * Covers the phrase viewer, index search, bookshelf, beacon launch and purchase result in the main
 * activity, using the book startMain installs under zh_TW and yubisashi_taiwan. setUp registers
 * five sound files with ShadowMediaPlayer and records each player the app creates in
 * ShadowMediaPlayerHolder.last, which plays then inspects. Word lists are read through their
 * adapters as Japanese strings, so the expected lists are the installed content's words in adapter
 * order. Two tests change installed state: one empties the database index and one deletes the
 * book, after which the launcher asks for the contents again.
 */
package com.melraro.android.yubisashi.taiwan.jp;

import static com.melraro.android.yubisashi.taiwan.jp.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.bookshelf.BookshelfFragment;
import com.melraro.android.yubisashi.lib.file.AppStorage;
import com.melraro.android.yubisashi.lib.settings.AppPreferences;
import com.melraro.android.yubisashi.lib.userInterface.contentsViewer.ContentsViewFragment;
import com.melraro.android.yubisashi.lib.userInterface.contentsViewer.IndexListDetailFragment;
import com.melraro.android.yubisashi.lib.userInterface.contentsViewer.IndexSearchFragment;
import com.melraro.android.yubisashi.lib.userInterface.initiraize.DownloadConfirmActivity;
import com.melraro.android.yubisashi.lib.userInterface.initiraize.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Phrasebook: content viewer, index search, bookshelf. */
@RunWith(RobolectricTestRunner.class)
public class PhrasebookTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = startMain();
		// Same folder the app reads its sounds from, so the data sources below match the paths the
		// app passes to the player.
		File folder = AppStorage.getContentFolder("zh_TW", "yubisashi_taiwan");
		for (String sound : new String[] { "s0001", "s0002", "s0003", "s0004", "s0005" }) {
			// Each .dat sound gets media info with duration 300 and preparation delay 0, so
			// ShadowMediaPlayer accepts it as a data source.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder, sound + ".dat").getPath()),
					new ShadowMediaPlayer.MediaInfo(300, 0));
		}
		// Records every MediaPlayer the app creates, so a test can tell both which sound played
		// and whether a tap made a player at all.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> ShadowMediaPlayerHolder.last = player);
	}

	/**
	 * Reads every adapter item as IndexListDetailData and collects its Japanese text in position
	 * order.
	 */
	private static List<String> words(ListView list) {
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			words.add(((com.melraro.android.yubisashi.lib.datamodel.IndexListDetailData) list.getAdapter().getItem(i)).getJapanese());
		}
		return words;
	}

	/**
	 * Finds the viewer's word list and populates its rows so clicks by position reach real child
	 * views.
	 */
	private ListView wordList() {
		shown(main);
		ListView list = (ListView) main.findViewById(R.id.content_word_list);
		shadowOf(list).populateItems();
		return list;
	}

	/** Whether the player made last plays the sound of that name. */
	private static boolean plays(String fileName) {
		// True only if the latest player is STARTED and its source is that file in the book's
		// content folder.
		ShadowMediaPlayer shadow = shadowOf(ShadowMediaPlayerHolder.last);
		return shadow.getState() == ShadowMediaPlayer.State.STARTED && shadow.getDataSource().equals(DataSource.toDataSource(
				new File(AppStorage.getContentFolder("zh_TW", "yubisashi_taiwan"), fileName).getPath()));
	}

	@Test
	public void yubisashiShowsTheFirstViewThenTheViewerWhoseWordsPlay() throws Exception {
		main.selectItem(MainActivity.MENU_INDEX_YUBISASHI);
		Intent intent = nextStarted();
		// launch builds StartActivity from the recorded intent, and its WebView shows the first
		// view page.
		StartActivity start = launch(intent);
		WebView web = (WebView) start.findViewById(R.id.webView);
		assertEquals("http://tt.yubisashi.com/tabee/", shadowOf(web).getLastLoadedUrl());
		// Close finishes StartActivity; its result is then delivered back to main as RESULT_OK,
		// which brings up the viewer.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native://closeWebView"));
		assertTrue(start.isFinishing());
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);

		assertTrue(shown(main) instanceof ContentsViewFragment);
		ListView list = wordList();
		assertEquals("[こんにちは, ありがとう, すみません]", words(list).toString());
		assertEquals("Greetings", ((android.widget.TextView) main.findViewById(R.id.content_page_title)).getText().toString());

		shadowOf(list).performItemClick(1);
		// With readout_tap at its default, tapping row 1 plays s0002.dat.
		assertTrue(plays("s0002.dat"));
		AppPreferences.putBoolean(main, "readout_tap", false);
		// Clearing last first means a null after the tap shows that with readout_tap off no player
		// was created.
		ShadowMediaPlayerHolder.last = null;
		shadowOf(list).performItemClick(0);
		assertNull(ShadowMediaPlayerHolder.last);
	}

	@Test
	public void arcMenuPopsTheViewerMenuAndOpensTheBookshelf() throws Exception {
		// The page is set before the viewer is added, so it opens on page 1, whose words are ご飯
		// and 甘い.
		main.setContentSelectPage(1);
		ContentsViewFragment viewer = new ContentsViewFragment();
		android.os.Bundle args = new android.os.Bundle();
		// The viewer takes its book id from its arguments, copied here from preferences.
		args.putInt("content_book_id", AppPreferences.GetYubiContentBookId());
		viewer.setArguments(args);
		main.doFragmentTransaction(viewer);
		ListView list = wordList();
		assertEquals("[ご飯, 甘い]", words(list).toString());
		View bookshelf = main.findViewById(R.id.content_menu_bookshelf);
		// The arc menu's bookshelf button stays INVISIBLE until a long press on a word shows it
		// together with the index button.
		assertEquals(View.INVISIBLE, bookshelf.getVisibility());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, bookshelf.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.content_menu_index).getVisibility());
		bookshelf.performClick();
		assertTrue(shown(main) instanceof BookshelfFragment);
	}

	@Test
	public void indexSearchListsEntriesAndTheirWords() throws Exception {
		main.selectItem(MainActivity.MENU_INDEX_INDEXSEARCH);
		ListView index = (ListView) shown(main).getView();
		// Four index entries; entry 0's detail is titled Index(あ) and lists two words.
		assertEquals(4, index.getAdapter().getCount());
		shadowOf(index).performItemClick(0);
		assertTrue(shown(main) instanceof IndexListDetailFragment);
		assertEquals("Index(あ)", main.getActionBar().getTitle());
		ListView detail = (ListView) main.findViewById(R.id.fragment_index_list_listview);
		shadowOf(detail).populateItems();
		assertEquals("[ありがとう, 甘い]", words(detail).toString());

		// The preview image on row 1 plays that word's sound, s0005.dat, and the detail list stays
		// shown.
		detail.getChildAt(1).findViewById(R.id.imagePreview).performClick();
		assertTrue(plays("s0005.dat"));
		assertTrue(shown(main) instanceof IndexListDetailFragment);

		// Tapping the row itself opens the viewer at the word's page, here 1.
		shadowOf(detail).performItemClick(1);
		assertTrue(shown(main) instanceof ContentsViewFragment);
		assertEquals(1, main.getContentSelectPage());
		assertEquals("[ご飯, 甘い]", words(wordList()).toString());
	}

	@Test
	public void anEntryWithoutWordsShowsTheNoDataDialog() throws Exception {
		main.selectItem(MainActivity.MENU_INDEX_INDEXSEARCH);
		// Entry 3 has no words, so a dialog with map_keyword_miss appears; its negative button
		// returns to index search.
		shadowOf((ListView) shown(main).getView()).performItemClick(3);
		shown(main);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.map_keyword_miss), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(shown(main) instanceof IndexSearchFragment);
	}

	@Test
	public void aBookWithoutIndexShowsTheNoIndexDialogAndTheBookshelf() throws Exception {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(AppStorage.getContentFolder("zh_TW", "yubisashi_taiwan"),
				"content.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Emptying word_index in the installed database and building a new main activity leaves
		// index search with no entries.
		db.execSQL("DELETE FROM word_index");
		db.close();
		MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
		again.selectItem(MainActivity.MENU_INDEX_INDEXSEARCH);
		assertEquals(again.getString(R.string.index_search_noindex), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// With no index the app shows index_search_noindex and falls back to the bookshelf.
		assertTrue(shown(again) instanceof BookshelfFragment);
	}

	@Test
	public void bookshelfOpensBooksAndItsEditModeRemovesThem() throws Exception {
		main.selectItem(MainActivity.MENU_INDEX_BOOKSHELF);
		ListView books = (ListView) shown(main).getView();
		// The bookshelf adapter's items are plain book title strings.
		assertEquals("Yubisashi Taiwan", books.getAdapter().getItem(0));
		shadowOf(books).performItemClick(0);
		assertTrue(shown(main) instanceof ContentsViewFragment);

		main.selectItem(MainActivity.MENU_INDEX_BOOKSHELF);
		books = (ListView) shown(main).getView();
		// After menu_bookshelf_edit_off, tapping a book removes it instead of opening it: the
		// downloaded flag clears and its folder is deleted.
		shadowOf(main).clickMenuItem(R.id.menu_bookshelf_edit_off);
		shadowOf(books).performItemClick(0);
		assertFalse(AppPreferences.isContentsDownloded());
		assertFalse(AppStorage.getContentFolder("zh_TW", "yubisashi_taiwan").exists());
		// without the app's book the main screen closes and the launcher asks for the contents again
		assertTrue(main.isFinishing());
		DownloadConfirmActivity launcher = launch(awaitStarted(DownloadConfirmActivity.class));
		final View confirm = launcher.findViewById(R.id.imageViewDownloadConfirm);
		// The relaunched launcher must end up showing its confirm image and stay open.
		settle(() -> confirm.getVisibility() == View.VISIBLE, 10000);
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void beaconOpensItsBookAtItsPage() throws Exception {
		// The beacon is delivered while main is paused; the launcher finishes at once, and after
		// resume main shows the viewer with the words of the requested page.
		lastController.pause();
		HashMap<String, String> beacon = new HashMap<String, String>();
		beacon.put("Action", "OpenContent");
		beacon.put("ContentId", "yubisashi_taiwan");
		beacon.put("Page", "2");
		// The beacon travels as the BeaconData extra: Action OpenContent, a ContentId and a Page
		// given as a string.
		Intent intent = new Intent(main, DownloadConfirmActivity.class).putExtra("BeaconData", beacon);
		assertTrue(Robolectric.buildActivity(DownloadConfirmActivity.class, intent).create().get().isFinishing());
		lastController.resume();
		assertTrue(shown(main) instanceof ContentsViewFragment);
		assertEquals("[ご飯, 甘い]", words(wordList()).toString());
		// Back: the app hands it to Activity, which Robolectric finishes where Android pops the back stack
		main.onBackPressed();
		assertTrue(main.isFinishing());
		// resetIsFinishing undoes the finish, so popping the back stack by hand can show what lies
		// under the viewer, the bookshelf.
		shadowOf(main).resetIsFinishing();
		main.getFragmentManager().popBackStackImmediate();
		assertTrue(shown(main) instanceof BookshelfFragment);
	}

	@Test
	public void paidPurchaseResultDownloadsTheObjectIntoTheBookshelf() throws Exception {
		// The archive name to fetch is put on main's intent before the purchase result arrives.
		main.getIntent().putExtra("mS3ObjetId", "taiwan_jp.zip");
		// RESPONSE_CODE 0 with the purchase JSON in INAPP_PURCHASE_DATA, delivered with request
		// code 1001 and RESULT_OK.
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
				"{\"orderId\":\"1\",\"packageName\":\"p\",\"productId\":\"b\",\"purchaseTime\":\"0\",\"purchaseState\":\"0\",\"developerPayload\":\"\"}");
		shadowOf(main).callOnActivityResult(1001, Activity.RESULT_OK, paid);
		assertTrue(shown(main) instanceof BookshelfFragment);
		// A paid result sets the charge flag and shows the bookshelf, which gains the book once
		// the download completes.
		assertTrue(AppPreferences.getBoolean(main, "charge"));
		final ListView books = (ListView) shown(main).getView();
		settle(() -> books.getAdapter().getCount() == 1, 10000);
	}

	/** The player the app made last. */
	static class ShadowMediaPlayerHolder {
		/**
		 * Static so the create listener in setUp and plays share it; a test sets it to null to
		 * detect whether a new player was made.
		 */
		static android.media.MediaPlayer last;
	}
}
