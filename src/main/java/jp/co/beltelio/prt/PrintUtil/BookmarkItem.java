/*
 * Holds one bookmark for display: its title, file path and thumbnail, plus the BookmarkActivity it
 * belongs to. All values are set in the constructor and the class offers only getters; the name
 * argument is stored as the title.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.graphics.Bitmap;

public class BookmarkItem {
    final BookmarkActivity activity;
    /** ブックマークの名前表示 */
    private String title;
    /** ブックマークしたファイルのパス */
    private String path;
    /** サムネイル */
    private Bitmap thumbnail;

    public BookmarkItem(BookmarkActivity activity, String name, String path, Bitmap thumbnail) {
        this.activity = activity;
        this.title = name;
        this.path = path;
        this.thumbnail = thumbnail;

    }

    /**
     * サムネイルの取得
     *
     * @return サムネイル
     */
    public Bitmap getThumbnail() {
        return this.thumbnail;
    }

    /**
     * パスの取得
     *
     * @return パス
     */
    public String getPath() {
        return this.path;
    }

    /**
     * ファイル名の取得
     *
     * @return ファイル名
     */
    public String getTitle() {
        return this.title;
    }

}
