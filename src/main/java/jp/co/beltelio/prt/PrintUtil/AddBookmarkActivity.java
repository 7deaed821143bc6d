/*
 * Shows a form for a bookmark's title and URL, fills it once from the launching intent's "title"
 * and "url" extras, and saves it when OK is tapped. validateAndSave flags every empty field and
 * saves only when both are filled. Below Android M it inserts a row through the content resolver
 * and returns that row's URI with RESULT_OK. From M onward appendLocalBookmark adds the entry to a
 * JSON array in the default SharedPreferences. The screen closes only after a successful save, or
 * on Cancel, which returns RESULT_CANCELED.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.Date;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ブックマーク追加画面
 *
 */
public class AddBookmarkActivity extends Activity {
	private EditText titleEditText;
	private EditText urlEditText;
	private final String logTag = "PrintUtil.AddBookmarkActivity";
	/**
	 * Set on the first onStart so later restarts keep what the user has typed instead of reloading
	 * the intent extras.
	 */
	private boolean fieldsFilled = false;

	/**
	 * ブックマークデータを検証し、問題がなければ保存する
	 *
	 * @return ブックマークデータの検証にパスした場合true、失敗した場合false
	 */
	private boolean validateAndSave() {
		// 表示をクリア
		titleEditText.setError(null);
		// Old errors are cleared first, so a field fixed since the last tap loses its marker.
		urlEditText.setError(null);

		boolean ret = true;

		// Both checks always run, so two empty fields show two errors at once. A title of only
		// spaces has a nonzero length and passes.
		if (titleEditText.getText().length() == 0) {
			// タイトルなし
			titleEditText.setError(getString(R.string.err_web_notitle));
			ret = false;
		}
		if (urlEditText.getText().length() == 0) {
			// URLなし
			urlEditText.setError(getString(R.string.err_web_nourl));
			ret = false;
		}

		if (ret) {
			// Below Android M the bookmark goes to the content provider at
			// BookmarkActivity.BOOKMARKS_URI; from M onward it is appended to the app's own JSON list
			// in SharedPreferences instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				// データを挿入
				ContentValues values = new ContentValues();
				values.put("bookmark", "1");
				values.put("title", titleEditText.getText().toString());
				values.put("url", urlEditText.getText().toString());
				// Creation time in milliseconds since the epoch.
				values.put("created", (new Date()).getTime());
				Uri result = getContentResolver().insert(BookmarkActivity.BOOKMARKS_URI, values);
				// 挿入結果のURIをセット
				Intent intent = getIntent();
				// The launching intent is reused as the result, with its data replaced by the new
				// row's URI.
				intent.setData(result);
				// 結果を返す
				setResult(Activity.RESULT_OK, intent);
			} else {
				// SharedPreferenceにブックマークを登録
				ret = appendLocalBookmark(titleEditText.getText().toString(), urlEditText.getText().toString());
			}
		}
		return ret;
	}

	/**
	 * アプリケーション独自のブックマークに追加する。
	 *
	 * @param title　追加するブックマークのタイトル
	 * @param url　追加するブックマークのURL
	 * @return true: 追加に成功した場合 / false: 追加に失敗した場合
	 */
	private boolean appendLocalBookmark(String title, String url) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String bookmarks = pref.getString("PRTUTIL_LOCAL_BOOKMARKS", "");

		boolean ret = false;
		try {
			// ブックマークをロード
			JSONArray json;
			// An empty stored value means no list yet. A new array is built, since parsing an
			// empty string would throw.
			if (bookmarks.length() == 0) {
				json = new JSONArray();
			} else {
				// A stored value that is not a JSON array throws here. The catch below returns
				// false and leaves the preference unchanged.
				json = new JSONArray(bookmarks);
			}

			// 登録するブックマークは末尾に追加する
			JSONObject bookmarkObject = new JSONObject();
			bookmarkObject.put("Title", title);
			bookmarkObject.put("Url", url);
			// Entries are appended with no duplicate check. Adding the same title and URL twice to
			// [{"Title":"A","Url":"u"}] gives a two-element array.
			json.put(bookmarkObject);

			// SharedPreferenceに書き込む
			SharedPreferences.Editor spe = pref.edit();
			spe.putString("PRTUTIL_LOCAL_BOOKMARKS", json.toString());
			// commit writes synchronously before the method reports success.
			spe.commit();
			ret = true;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(logTag, "failed add bookmark.");
		}
		return ret;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bookmark_activity);
		setTitle(R.string.web_add_bookmark_dialog_title);

		titleEditText = (EditText) findViewById(R.id.EditTextTitle);
		urlEditText = (EditText) findViewById(R.id.EditTextUrl);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

		// onStart runs on every return to the foreground, not only after onCreate.
		if (fieldsFilled) {
			return;
		}
		fieldsFilled = true;

		Intent intent = getIntent();
		Bundle b = intent.getExtras();

		// 渡されたブックマークの情報をセット
		titleEditText.setText(b.getString("title"));
		urlEditText.setText(b.getString("url"));
	}

	/**
	 * Cancelがタップされた
	 *
	 * @param v - このViewを起点にタップされた
	 */
	public void onClickCancelButton(View v) {
		// The launching intent is handed back unchanged.
		setResult(Activity.RESULT_CANCELED, getIntent());
		finish();
	}

	/**
	 * Okがタップされた
	 *
	 * @param v - このViewを起点にタップされた
	 */
	public void onClickOKButton(View v) {
		// On failure the activity stays open with the error markers shown.
		if (this.validateAndSave()) {
			finish();
		}
	}
}
