/*
 * Decides when to ask for a store review and records the answer in default SharedPreferences. It
 * uses a review_request flag, true by default, and a review_success_count counter, 0 by default.
 * incrementSuccessCount adds one per success, and shouldShowReview turns true once the flag is set
 * and the count reaches 5. Accept and decline clear the flag; later and decline reset the count.
 * Each choice is reported through AnalyticsTracker2.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/**
 * レビューダイアローグ表示用のヘルパークラスです。
 */
public class ReviewHelper {

	/**
	 * レビュー画面を表示
	 */
	static AlertDialog createReviewDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {
		final AnalyticsTracker2 phelper = new AnalyticsTracker2(context);
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setMessage(R.string.review_request_message)
				.setPositiveButton(R.string.accept_review, (dialog1, which) -> {
					// Accept clears the flag but keeps the count, so no prompt appears until
					// resetReview sets the flag again.
					setReviewRequest(false, context);
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="+ context.getPackageName()));
					// Restricting the intent to the Play Store package sends it to that app rather
					// than to a browser.
					intent.setPackage("com.android.vending");
					phelper.sendStoreReview(UserChoice.ACCEPT.getLabel());
					context.startActivity(intent);
				})
				.setNeutralButton(R.string.review_lator, (dialog12, which) -> {
					// Later keeps the flag and restarts the count, so the prompt returns after
					// five more successes.
					resetSuccessCount(context);
					phelper.sendStoreReview(UserChoice.LATER.getLabel());
				})
				.setNegativeButton(R.string.decline_review, (dialog12, which) -> {
					setReviewRequest(false, context);
					resetSuccessCount(context);
					phelper.sendStoreReview(UserChoice.DECLINE.getLabel());
				})
				.setOnDismissListener(onDismissListener)
				.setCancelable(false)
				.create();
		return dialog;
	}

	/**
	 * レビュー統計値をクリアし、レビューリクエストのフラグをONにします。
	 * @param context  コンテキスト
	 */
	static void resetReview(Context context) {
		// Sets the flag and zeroes the count, so five new successes are needed before the prompt
		// shows again.
		setReviewRequest(true, context);
		resetSuccessCount(context);
	}

	/**
	 * レビューリクエストを可能にするか不可能にするかをセット
	 */
	private static void setReviewRequest(Boolean isRequest, Context context) {
		SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = defaultSP.edit();
		edit.putBoolean("review_request", isRequest);
		edit.apply();
	}

	/**
	 * 成功回数を1つ増やします。
	 */
	public static void incrementSuccessCount(Context context) {
		int currentCount = getReviewSuccessCount(context);
		SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = defaultSP.edit();
		// Written with apply, which updates the in-memory value at once and saves to disk
		// asynchronously.
		edit.putInt("review_success_count", currentCount + 1);
		edit.apply();
	}

	/**
	 * これまでの成功回数を取得します。
	 */
	static int getReviewSuccessCount(Context context) {
		SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(context);
		int currentCount = defaultSP.getInt("review_success_count", 0);
		return currentCount;
	}

	public static Boolean isReviewRequested(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("review_request", true);
	}

	public static void resetSuccessCount(Context context) {
		SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = defaultSP.edit();
		edit.putInt("review_success_count", 0);
		edit.apply();
	}

	static Boolean shouldShowReview(Context context) {
		boolean isTarget = isReviewRequested(context);
		int currentCount = getReviewSuccessCount(context);
		// Example: with the flag never written (true) and a count of 5, the dialog is due; at a
		// count of 4, or after a decline, it is not.
		if (isTarget && currentCount >= 5) {
			return true;
		}
		return false;
	}
}
