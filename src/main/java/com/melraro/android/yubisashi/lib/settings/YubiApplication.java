/*
 * Serves as the app-wide base Application that holds state shared across screens. This state is a
 * started flag, a Bundle describing which content book and page to open, and a Google Analytics
 * tracker created on the first send. Subclasses supply the rest of IYubiApplication, including the
 * tracking ID read through getGATrackingID.
 */
package com.melraro.android.yubisashi.lib.settings;

import android.app.Application;
import android.os.Bundle;

import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.database.ContentBook;
import com.melraro.android.yubisashi.lib.database.YubiDbOpenHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * YubiSashiアプリケーションの基底クラス
 */
abstract public class  YubiApplication extends Application implements IYubiApplication {
    private boolean started = false;
    /**
     * Carries "content_book_id" and a zero-based "content_page". It is null when nothing is queued
     * or when the key given to setBookBundle(String, int) matched no book.
     */
    private Bundle bookBundle = null;
    private Tracker mTracker;

    public boolean getStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public Bundle getBookBundle() {
        return bookBundle;
    }

    public void setBookBundle(Bundle value) {
        bookBundle = value;
    }

    /**
     * startPageNo is one-based and is stored zero-based, so page 1 becomes "content_page" 0. An
     * unknown key clears the bundle rather than keeping the previous one.
     */
    public synchronized void setBookBundle(String key, int startPageNo) {
        YubiDbOpenHelper.db_content_book cb = ContentBook.getContent(this, key);
        if (cb != null) {
            bookBundle = new Bundle();
            bookBundle.putInt("content_book_id", cb.id);
            bookBundle.putInt("content_page", startPageNo - 1);
        } else {
            bookBundle = null;
        }
    }

    @Override
    public boolean isShowFastView() {
        return true;
    }

    /**
     * Google Analyticsへログメッセージを送信する。
     *
     * @param viewName  ビュー名
     */
    public void sendGoogleAnalytics(String viewName) {
        sendGoogleAnalytics(viewName, null, null, null);
    }

    /**
     * Google Analyticsへログメッセージを送信する。
     *
     * @param viewName  ビュー名
     * @param category  イベントのカテゴリ
     * @param action    イベントのアクション
     * @param label     イベントに対するラベル
     */
    public synchronized void sendGoogleAnalytics(String viewName, String category, String action, String label) {
        // The tracker is built lazily on the first call. The method is synchronized so concurrent
        // first calls cannot race on creating mTracker. The tracker kept is the one created from
        // the tracking ID.
        if (mTracker == null) {
            //初回時にはxmlフォルダのapp_tracker.xmlからロードする
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            mTracker = ga.newTracker(R.xml.app_tracker);
            //アプリトラッキング IDを取得
            String tId = getGATrackingID();
            //トラッキングIDからトラッカを生成
            mTracker = ga.newTracker(tId);
        }

        //イベントのビュー名をログに追加
        mTracker.setScreenName(viewName);

        //カテゴリ、アクション、ラベルの引数が設定されていた場合にイベントをログに追加
        if (category != null && action != null) {
            // An event hit is sent only when both category and action are non-null, and label may
            // be null. Otherwise a plain screen-view hit is sent for viewName.
            mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        } else {
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }
}
