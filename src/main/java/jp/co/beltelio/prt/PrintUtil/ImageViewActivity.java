/*
 * Full-screen image preview with pinch, double-tap and button zoom. onStart starts BitmapLoader on
 * a worker thread, which hands the image to setBitmap. Updates are posted to the main thread, and
 * the first window-focus change fits the image to the screen. zoom is a multiple of the fit scale,
 * clamped to 1..ZOOM_STEP, and applyZoom resizes the ImageView and scrolls its container so a
 * given ratio point stays centred. On a configuration change the bitmap, zoom and centre ratio are
 * kept in an ImageLayout. bitmapOwnedByState then stops onDestroy from recycling the bitmap the
 * next instance reuses.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomControls;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class ImageViewActivity extends AppCompatActivity {
	/**
	 * Upper zoom limit of 1.25^8, about 5.96, so from 1.0 eight zoomIn steps of 1.25 reach the
	 * cap.
	 */
	private static final float ZOOM_STEP = (float) Math.pow(1.25, 8);

	ImageView imageView;
	private View scrollView;
	View progressView;
	boolean isScaleChanged;
	float lastFocusX, lastFocusY;
	GestureDetector gestureDetector;

	float zoom = 1f;
	Bitmap bitmap;
	float zoomBase = 1f;
	private float fitScale;

	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Distance between pointers 0 and 1, read through PrintingHelper.callForFloat by method name
	 * and pointer index; the event must carry two pointers.
	 */
	private float distanceBetweenFingers(MotionEvent event) {
		float dx = PrintingHelper.callForFloat(event, "getX", 0.0f, new Object[]{0})
			 	 - PrintingHelper.callForFloat(event, "getX", 0.0f, new Object[]{1});

		float dy = PrintingHelper.callForFloat(event, "getY", 0.0f, new Object[]{0})
				 - PrintingHelper.callForFloat(event, "getY", 0.0f, new Object[]{1});

		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Static bridge that lets other classes in the package call the private method.
	 */
	static float distanceBetweenFingers(ImageViewActivity activity, MotionEvent event) {
		return activity.distanceBetweenFingers(event);
	}

	/**
	 * スクロール可能範囲内に収まるようにする。
	 *
	 * コンテンツがVIEWより短い場合には、scrollRange[0]に負値が入り、[1]に0が入る。
	 * コンテンツがVIEWより長い場合には、scrollRange[0]に0が入り、[1]に正値が入る。
	 */
	private int clampScroll(int scrollTo, int viewSize, int contentSize) {
		// For example, a view of 1000 and content of 600 give a range of [-400, 0], so -500 is
		// clamped to -400; content of 1500 gives [0, 500].
		int[] range = new int[2];
		computeScrollRange(range, viewSize, contentSize);

		if (scrollTo < range[0]) {
			return range[0];
		} else if (scrollTo > range[1]) {
			return range[1];
		}

		return scrollTo;
	}

	/**
	 * Keeps the point at the current view centre fixed while the scale changes.
	 */
	private void zoomTo(float scale) {
        float focusX[] = new float[2];
		getFocusRatio(focusX);
		applyZoom(scale, true, focusX[0], focusX[1]);
	}

	private void applyZoom(float scale, boolean scroll, float focusX, float focusY) {
		// 等倍(=1.0)以下には縮小しない
		if (scale < 1.0f) {
			scale = 1.0f;
		}
		// 最大倍率を超えて拡大しない
		else if (scale > ZOOM_STEP) {
			scale = ZOOM_STEP;
		}

		// zoom keeps the clamped multiple of the fit scale, and only the local scale is multiplied
		// into pixels.
		zoom = zoomBase = scale;

		if (fitScale != 0f) {
			scale *= fitScale;
		}

		int viewWidth = scrollView.getWidth();
		int viewHeight = scrollView.getHeight();
		// For example, a 2000 px wide bitmap with fitScale 0.5 and zoom 2 is laid out 2000 px
		// wide; bitmap must be non-null here.
		int imageWidth = (int) (bitmap.getWidth() * scale);
		int imageHeight = (int) (bitmap.getHeight() * scale);

		imageView.setLayoutParams(
			new FrameLayout.LayoutParams(imageWidth, imageHeight, Gravity.LEFT | Gravity.TOP)
		);

		// A focus ratio of 0.5 on a 2000 px image in a 1000 px view scrolls to 0.5*2000 - 500 =
		// 500, which puts the focus at the view centre.
		if (scroll) {
			scrollView.scrollTo(
					clampScroll((int) (focusX * imageWidth - viewWidth / 2), viewWidth, imageWidth),
					clampScroll((int) (focusY * imageHeight - viewHeight / 2), viewHeight, imageHeight)
			);
		}
	}

	private void setBitmap(Bitmap bitmap) {
		// A new bitmap posts ImageViewUpdater, and the same bitmap posts ImageViewHider. Posting
		// through the main-looper handler lets a worker thread call this.
		if (this.bitmap != bitmap) {
			this.bitmap = bitmap;
			handler.post(new ImageViewUpdater(this));
		} else {
			handler.post(new ImageViewHider(this));
		}
	}

	/**
	 * Static bridge that lets package classes such as the loader hand over a bitmap.
	 */
	static void setBitmap(ImageViewActivity activity, Bitmap bitmap) {
		activity.setBitmap(bitmap);
	}

	/**
	 * Writes the x and y ratio of the visible centre within the image. For example, a scrollX of
	 * 500 in a 1000 px view over a 2000 px image gives (500+500)/2000 = 0.5.
	 */
	private void getFocusRatio(float[] focusX) {
		// スクロール後の中心座標
		focusX[0] = (float) (scrollView.getScrollX() + scrollView.getWidth() / 2) / imageView.getWidth();
		focusX[1] = (float) (scrollView.getScrollY() + scrollView.getHeight() / 2) / imageView.getHeight();
	}

	private void computeScrollRange(int[] scrollRange, int viewSize, int contentSize) {
		// A negative distance means the content is smaller than the view, and scrolling to a
		// negative offset then shifts it inward.
		int scrollDist = contentSize - viewSize;

		if (contentSize < viewSize) {
			scrollRange[0] = scrollDist;
			scrollRange[1] = 0;
		} else {
			scrollRange[0] = 0;
			scrollRange[1] = scrollDist;
		}
	}

	static void zoomTo(ImageViewActivity activity, float scale) {
		activity.zoomTo(scale);
	}

	/**
	 * 最初に1回だけ、画像を画面にあわせる。
	 */
	final void fitToScreen() {
		// 画面の横幅と縦幅を取得する
		int viewWidth = scrollView.getWidth();
		int viewHeight = scrollView.getHeight();

		// A non-zero fitScale means the fit has already run. An unmeasured view or a missing
		// bitmap defers it to a later call.
		if (fitScale != 0f || viewWidth <= 0 || viewHeight <= 0 || bitmap == null) {
			return;
		}

		// 画像の幅と高さを取得
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		// 縦横比を維持したまま画面にあわせた場合の画像サイズを計算
		fitScale = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);

		// 画面にあわせた場合の画像サイズを計算
		int destWidth = (int) (bitmapWidth * fitScale);
		int destHeight = (int) (bitmapHeight * fitScale);

		// 保持された状態があればその状態から復帰する
		if (savedState != null) {
			// A retained state restores its zoom and centre ratio, and fitScale is already set so
			// the pixel size matches the new screen.
			applyZoom(savedState.scale, true, savedState.offsetX, savedState.offsetY);
		} else {
			// 画像をコントロールの画面サイズに合うようにする
			applyZoom(zoom, false, 0f, 0f);
			// 画像を画面の中央に表示する
			scrollView.scrollTo(-((viewWidth - destWidth) / 2), -((viewHeight - destHeight) / 2));
		}
	}

	/**
	 * applyZoom clamps the result, so zoomIn at the cap and zoomOut at 1.0 leave the size
	 * unchanged.
	 */
	final void zoomIn() {
		zoomTo(zoom * 1.25f);
	}

	final void zoomOut() {
		zoomTo(zoom / 1.25f);
	}

	/**
	 * Set only from getLastCustomNonConfigurationInstance in onCreate; when present, loading is
	 * skipped and its bitmap is reused.
	 */
	private ImageLayout savedState;
	/**
	 * Once the bitmap is handed to a retained state, this instance must not recycle it in
	 * onDestroy.
	 */
	private boolean bitmapOwnedByState;

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// With no image loaded there is nothing to keep, and the next instance loads again in
		// onStart.
		if (bitmap == null) {
			return null;
		}

		bitmapOwnedByState = true;

		ImageLayout state = new ImageLayout();
		state.bitmap = bitmap;
		state.scale = zoom;

		float focusX[] = new float[2];
		getFocusRatio(focusX);
		state.offsetX = focusX[0];
		state.offsetY = focusX[1];

		return state;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_view_activity);
		getSupportActionBar().setTitle(getString(R.string.menu_preview));
		this.setTitle(getString(R.string.menu_preview));
		// アクションバーに矢印を表示する。
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		imageView = (ImageView) findViewById(R.id.ImageView);
		imageView.setContentDescription(getString(R.string.menu_preview));

		scrollView = findViewById(R.id.ScrollView);
		// Touch and double-tap handling are separate listeners that reach this activity through
		// its package-visible fields and static bridges.
		scrollView.setOnTouchListener(new ImageZoomTouchListener(this));

		gestureDetector = new GestureDetector(this, new ImageDoubleTapListener(this));

		progressView = findViewById(R.id.Progress);
		progressView.setContentDescription(getString(R.string.menu_preview));

		ZoomControls controls = (ZoomControls) findViewById(R.id.ZoomControls);
		controls.setOnZoomInClickListener(new ImageViewFirstClickListener(this));
		controls.setOnZoomOutClickListener(new ImageViewSecondClickListener(this));

		// Picks up the ImageLayout returned by onRetainCustomNonConfigurationInstance from the
		// instance destroyed by the configuration change.
		Object state = getLastCustomNonConfigurationInstance();
		if (state != null) {
			savedState = (ImageLayout) state;
		}
	}

	@Override
	protected void onDestroy() {
		// The ImageView is cleared before recycle so it never draws a recycled bitmap.
		if (!bitmapOwnedByState && bitmap != null) {
			imageView.setImageBitmap(null);
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			// プレヴューからの戻り。
			case android.R.id.home:{
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onStart() {
    	super.onStart();

    	// 保持された状態がなければ画像を読み込む
    	if (savedState == null) {
			progressView.setVisibility(View.VISIBLE);
			new BitmapLoader(this).start();
    	}
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);

		// This runs on every focus gain and loss. After the first call the bitmap matches the
		// stored one, so setBitmap posts ImageViewHider; without a state the fitScale guard makes
		// repeat fits no-ops.
		if (savedState != null) {
			setBitmap(savedState.bitmap);
		} else {
			fitToScreen();
		}
    }
}
