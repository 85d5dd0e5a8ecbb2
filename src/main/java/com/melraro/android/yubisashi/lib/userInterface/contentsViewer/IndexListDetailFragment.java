/*
 * Lists the words under one index entry of a content book and lets the user play a word's sound or
 * jump to its page. onActivityCreated reads the "idx", "kana" and "content_book_id" arguments,
 * queries the book's database for entries and for the page map, drops pages listed as absent, and
 * binds the adapter. onResume then configures the action bar, the title and a closed, locked
 * drawer. If nothing was bound it shows a dialog whose OK pops back. A row tap records the page on
 * the activity and replaces the content with ContentsViewFragment.
 */
package com.melraro.android.yubisashi.lib.userInterface.contentsViewer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.database.ContentBook;
import com.melraro.android.yubisashi.lib.database.YubiDbContentManager;
import com.melraro.android.yubisashi.lib.database.YubiDbOpenHelper;
import com.melraro.android.yubisashi.lib.datamodel.IndexListDetailAdapter;
import com.melraro.android.yubisashi.lib.datamodel.IndexListDetailData;
import com.melraro.android.yubisashi.lib.datamodel.IndexListDetailDatas;
import com.melraro.android.yubisashi.lib.multimedia.YubiMediaPlayer;
import com.melraro.android.yubisashi.lib.settings.AppPreferences;
import com.melraro.android.yubisashi.lib.userInterface.IMainActivity;
import com.melraro.android.yubisashi.lib.userInterface.actionMenu.actionMenuFavoritesListenerInterface;
import com.melraro.android.yubisashi.lib.userInterface.actionMenu.actionMenuIndexListListenerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexListDetailFragment extends Fragment implements AdapterView.OnItemClickListener, actionMenuFavoritesListenerInterface, actionMenuIndexListListenerInterface {
    private IndexListDetailAdapter mAdapter;
    private IndexListDetailDatas mListdatas = null;
    protected YubiDbOpenHelper.db_content_book mCbInfo;
    private int m_idx;                                  // インデックス
    private String m_kana;//カナ

    /**
     * Page numbers reported as absent for this book; both database queries receive them so those
     * pages are excluded.
     */
    private List<Integer> not_exist_page_no_list;
    /**
     * Page-number keys as decimal strings. When non-empty it acts as the whitelist of pages that
     * rows may point to.
     */
    private Map<String, String> real_page_map_list = new HashMap<String, String>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_index_list_detail, container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        m_idx = this.getArguments().getInt("idx");
        m_kana = this.getArguments().getString("kana");
        mCbInfo = ContentBook.getContent(getActivity(), getArguments().getInt("content_book_id"));
        // mCbInfo is dereferenced immediately, so the "content_book_id" argument must match an
        // existing book.
        not_exist_page_no_list = ContentBook.getNotExistPageNoList(mCbInfo.lang, mCbInfo.content_key);
        List<YubiDbContentManager.db_word> list;
        YubiDbContentManager yubiDb = null;
        try {
            yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
            list = yubiDb.getIndexListDetail(m_idx, not_exist_page_no_list);
        } finally {
            yubiDb.close();
        }
        YubiDbContentManager yubiContentDb = null;
        try {
            yubiContentDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
            //ページ情報のマップ取得
            real_page_map_list = yubiContentDb.getPageMapList(not_exist_page_no_list);
        } finally {
            yubiContentDb.close();
        }
        // With no rows the adapter is never created, and onResume then shows the no-data dialog.
        if (list.size() > 0) {
            if (mListdatas == null) {
                mListdatas = new IndexListDetailDatas(new ArrayList<IndexListDetailData>());
            }
            mListdatas.getList().clear();
            for (YubiDbContentManager.db_word row : list) {
                // A row is kept when its page equals a parsed key. With keys {"3","5"}, rows on
                // pages 3 and 4 keep only the page-3 row. With an empty map every row is kept. A
                // non-numeric key makes parseInt throw.
                if (real_page_map_list.size() > 0) {
                    for (Map.Entry<String, String> e : real_page_map_list.entrySet()) {
                        if (Integer.parseInt(e.getKey()) == row.page) {
                            mListdatas.getList().add(new IndexListDetailData(row.page, row.sound, row.japanese, row.alien, row.ruby, row.kana));
                        }
                    }
                } else {
                    mListdatas.getList().add(new IndexListDetailData(row.page, row.sound, row.japanese, row.alien, row.ruby, row.kana));
                }

            }
            // The adapter wraps mListdatas' list directly, so later changes to that list show in
            // the ListView after a refresh.
            mAdapter = new IndexListDetailAdapter(getActivity(), 0, mListdatas.getList());

            ListView listview = (ListView) getActivity().findViewById(R.id.fragment_index_list_listview);
            // リストにアダプターを設定
            listview.setAdapter(mAdapter);
            listview.setOnItemClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // アクションバーのメニュー項目を設定
        String[] item_list = new String[]{"menu_index_list_return"};
        ((IMainActivity) getActivity()).setActionbarMenuItems(item_list);
        // アクションバーの変更
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.show();

        String title_str = (String) getResources().getText(R.string.content_footer_menu02);
        getActivity().setTitle(title_str + "(" + m_kana + ")");

        //ドロワーをロックモード（閉じたまま動かなくロック）にする。
        ((IMainActivity) getActivity()).setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Covers both a null adapter, when no rows were loaded, and an adapter whose filtered list
        // ended up empty.
        if (mAdapter == null || mAdapter.isEmpty()) {
            //データが存在しない旨のダイアログを表示する
            showErrorDialog(R.string.map_keyword_miss);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        IndexListDetailData item = mAdapter.getItem(pos);
        // A click whose view has the preview id plays the word's "<sound>.dat" file and leaves the
        // page alone; playback errors are ignored. Any other click first tells the activity the
        // page and then opens the viewer.
        if (view.getId() == R.id.imagePreview) {
            YubiMediaPlayer.play(mCbInfo.lang, mCbInfo.content_key, item.getSound() + ".dat",
                    new YubiMediaPlayer.YubiMediaPlayerCallbascks() {

                        @Override
                        public void onError() {

                        }
                    });
        } else {
            ((IMainActivity) getActivity()).setContentSelectPage(item.getPage());
            //コンテンツ表示画面へ
            moveFragment(item.getSound());
        }

    }

    @Override
    public void actionMenuFavoritesEdit() {

    }
    /**
     * Non-cancelable dialog whose OK finishes the whole activity, unlike the message-ID variant
     * below, which only steps back.
     */
    public void showErrorDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getText(R.string.main_dlg_title))
                .setMessage(getResources().getText(R.string.main_dlg_message))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        getActivity().finish();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 指定したメッセージIDダイアログを表示させる
     *
     * @param errorMessage
     */
    private void showErrorDialog(int errorMessage) {
        // Non-cancelable, so the only way out is the OK button, which returns to the previous list
        // via actionMenuIndexListReturn.
        AlertDialog.Builder alearDialogBuilder = new AlertDialog.Builder(getActivity());
        alearDialogBuilder.setMessage(errorMessage).setCancelable(false);
        alearDialogBuilder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                actionMenuIndexListReturn();
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alearDialogBuilder.create();
        alertDialog.show();

    }

    private void showYubisashiFragment() {
        final FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack();//バックスタックから、前の状態を再度引っ張り出す。
        fragmentManager.popBackStack();//バックスタックから、前の状態を再度引っ張り出す。

    }

    /**
     * Stores the sound both in the "sound" preference and in the fragment arguments. It then pops
     * the back stack up to and including its first entry, so the content viewer replaces the list
     * with no list history left behind it.
     */
    private void moveFragment(String sound) {

        AppPreferences.putString(getActivity(), "sound", sound);

        //コンテンツ詳細画面へ
        Fragment yubiFragment = new ContentsViewFragment();
        Bundle args = new Bundle();
        args.putInt("content_book_id", mCbInfo.id);
        args.putString("sound", sound);
        yubiFragment.setArguments(args);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        //バックスタックを先頭の履歴まで含めて破棄する。
        getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.content_frame, yubiFragment);
        ft.commit();
    }

    @Override
    public void actionMenuIndexListReturn() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    @Override
    public void actionMenuFavoritesReturn() {

    }
}
