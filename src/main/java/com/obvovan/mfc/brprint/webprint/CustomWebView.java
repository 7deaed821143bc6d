/*
 * WebView that reports its content width and height from its scroll ranges, so the sizes it gives
 * follow the rendered page and not the view's own bounds.
 */
package com.obvovan.mfc.brprint.webprint;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs XMLに指定した属性
	 */
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * webViewの幅を取得する
	 * 倍率自動調整でも正確にwebViewの幅を取得する
	 */
	@Override
	public int getContentWidth() {
		return computeHorizontalScrollRange();
	}
	
	/**
	 * webViewの高さを取得する
	 * 自動ページネーションでwebViewの高さを取得するため自作
	 */
	public int getCustomHeight() {
		return computeVerticalScrollRange();
	}
}
