package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

/**
 * Pages of the scanned (or captured) files, one ScanPreviewFragment each, in a pager. Each page can
 * be turned by 90 degrees and switched to its colour-corrected copy; the files handed on for
 * sharing, saving and printing carry those changes.
 */
public class ScanPreviewImageFragment extends Fragment {
	private ArrayList<Uri> imageUris = new ArrayList<>();
	private int[] rotations = new int[0];
	private boolean[] flipped = new boolean[0];
	/** Set when a page was turned or switched since the last refresh. */
	private boolean edited = false;
	private ViewPager pager;

	/** Pager adapter that builds every page again on a refresh. */
	private class PageAdapter extends FragmentStatePagerAdapter {
		PageAdapter() {
			super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public int getCount() {
			return imageUris.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			ScanPreviewFragment fragment = new ScanPreviewFragment();
			Bundle args = new Bundle();
			args.putString(ScanPreviewFragment.IMAGE_URI_KEY, shownPath(position));
			args.putInt(ScanPreviewFragment.PAGE_POSITION_KEY, position);
			args.putString(ScanPreviewFragment.PAGE_CAPTION_KEY, (position + 1) + " / " + imageUris.size());
			args.putInt(ScanPreviewFragment.ROTATE_ANGLE_KEY, rotations[position]);
			fragment.setArguments(args);
			return fragment;
		}
	}

	private String shownPath(int page) {
		String path = imageUris.get(page).getPath();
		return flipped[page] ? PrintingHelper.addCorrectSuffix(path) : path;
	}

	private int currentPage() {
		return pager == null ? 0 : pager.getCurrentItem();
	}

	private File rotationDir(Context context) {
		return new File(context.getCacheDir(), "scan_preview_rotated");
	}

	/** Captured pages are shown and handed on the same way as scanned ones. */
	void setCaptureMode(boolean captureMode) {
	}

	boolean isColorCorrectionOn() {
		return flipped.length > 0 && flipped[currentPage()];
	}

	boolean isCurrentFlipped() {
		return isColorCorrectionOn();
	}

	String getCurrentFilePath() {
		return imageUris.get(currentPage()).getPath();
	}

	/** Shows the current page's colour-corrected copy instead of the original, or back. */
	void toggleFlip() {
		int page = currentPage();
		flipped[page] = !flipped[page];
		edited = true;
		refreshImages();
	}

	/** Turns the current page by 90 degrees. */
	void rotateCurrent() {
		int page = currentPage();
		rotations[page] = (rotations[page] + 90) % 360;
		edited = true;
		refreshImages();
	}

	/**
	 * The files of all pages as they are shown (colour-corrected copy, turned copy). Turned copies
	 * are written here, so this runs on a worker thread.
	 */
	ArrayList<Uri> getCurrentImageSetUriList(Context context) {
		ArrayList<Uri> uris = new ArrayList<>();
		for (int i = 0; i < imageUris.size(); i++) {
			String path = shownPath(i);
			if (rotations[i] != 0) {
				File dir = rotationDir(context);
				dir.mkdirs();
				String rotated = PrintingHelper.rotateImage(rotations[i], path, dir.getPath());
				if (rotated != null) {
					path = rotated;
				}
			}
			uris.add(Uri.fromFile(new File(path)));
		}
		return uris;
	}

	/** The files to print (captured pages as they are shown). */
	ArrayList<Uri> collectPrintUris(Context context) {
		return getCurrentImageSetUriList(context);
	}

	/** Runs the callback on the main thread once the pages are ready to hand on. */
	void runWhenReady(final ResultCallback3 callback) {
		final boolean refresh = edited;
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(refresh));
	}

	/** Nothing of this fragment runs in the background, so the listener is told at once. */
	void runAfterCancel(CompletionListener listener, CharSequence title) {
		listener.onCompleted();
	}

	/** Builds all pages again from the files. */
	void refreshImages() {
		if (pager != null && pager.getAdapter() != null) {
			pager.getAdapter().notifyDataSetChanged();
		}
		edited = false;
	}

	/** Loads the current page's file again (after it was replaced). */
	void reloadImage() {
		refreshImages();
	}

	/** Forgets the turned copies. */
	void clearImageCache() {
		if (getContext() != null) {
			PrintingHelper.deleteRecursively(rotationDir(getContext()));
		}
		rotations = new int[imageUris.size()];
	}

	/** Forgets the colour-corrected copies. */
	void clearThumbnails() {
		for (Uri uri : imageUris) {
			PrintingHelper.deleteRecursively(new File(PrintingHelper.addCorrectSuffix(uri.getPath())));
		}
		flipped = new boolean[imageUris.size()];
	}

	/** Deletes the copies made for the pages. */
	void releaseResources() {
		clearImageCache();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		Bundle args = getArguments();
		ArrayList<Uri> uris = (args == null) ? null : args.<Uri>getParcelableArrayList("bundle_key_image_list");
		if (uris != null) {
			imageUris = uris;
		}
		rotations = new int[imageUris.size()];
		flipped = new boolean[imageUris.size()];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getCurrentFilePath().endsWith("pdf")) {
			// A PDF's pages are rendered and paged through by the document preview.
			FrameLayout frame = new FrameLayout(inflater.getContext());
			frame.setId(R.id.frg_scanpreview_pager);
			if (getChildFragmentManager().findFragmentById(R.id.frg_scanpreview_pager) == null) {
				Fragment preview = new PrintPreviewFragment();
				preview.setArguments(getArguments());
				getChildFragmentManager().beginTransaction().add(R.id.frg_scanpreview_pager, preview).commit();
			}
			return frame;
		}
		View view = inflater.inflate(R.layout.fragment_scan_preview_image, container, false);
		pager = (ViewPager) view.findViewById(R.id.frg_scanpreview_pager);
		pager.setAdapter(new PageAdapter());
		return view;
	}
}
