package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.Printing.AutoManualMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintSource;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

/**
 * Photo work screen: the pictures to print are added, reordered by drag, deleted, colour
 * corrected and clipped here, then handed on to the print settings.
 */
public class WorkingActivity extends AppCompatActivity implements ListSelectionCallback {

	// request codes
	static final int REQUEST_PICK_IMAGE = 1;
	final int REQUEST_CLIPPING = 2;

	ImagePagerController pageManager;
	View rootLayout;
	DragDropListener dragListener;
	ImageButton gradationButton;
	TextView selectedCountText;
	// copy tasks of picked pictures, by target path
	final Map<String, CopyFileTask> imageTasks = new HashMap<>();
	// set to stop the wait for the pictures before print settings
	volatile boolean processing = false;
	// a picture was colour corrected
	boolean unusedFlag = false;
	PrintSource sourceType = PrintSource.Local;
	AutoManualMode cropMode = AutoManualMode.None;

	private ViewPager viewPager;
	private RecyclerView gridView;
	private boolean gridMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_working);
		getSupportActionBar().setTitle(getString(R.string.smallTitle_photo));
		setTitle(getString(R.string.smallTitle_photo));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		rootLayout = findViewById(R.id.working_root);
		viewPager = (ViewPager) findViewById(R.id.working_pager);
		gridView = (RecyclerView) findViewById(R.id.working_grid);
		selectedCountText = (TextView) findViewById(R.id.working_count);
		gradationButton = (ImageButton) findViewById(R.id.working_btn_gradation);

		pageManager = new ImagePagerController(this, viewPager, gridView);
		WorkingGridAdapter gridAdapter = new WorkingProgressCallback(this, pageManager);
		pageManager.setThumbnailAdapter(gridAdapter);
		gridView.setAdapter(gridAdapter);
		// Drag works in all four directions so grid thumbnails can be moved anywhere; swipe
		// directions are 0, so a page is never swiped away.
		new ItemTouchHelper(new WorkingItemTouchCallback(this,
				ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0))
				.attachToRecyclerView(gridView);
		viewPager.addOnPageChangeListener(new PageChangeListener2(this));

		findViewById(R.id.working_btn_add).setOnClickListener(new AddButtonClickListener(this));
		findViewById(R.id.working_btn_delete).setOnClickListener(new DeleteSelectionListener(this));
		findViewById(R.id.working_btn_clear).setOnClickListener(new WorkingClearAllClickListener(this));
		findViewById(R.id.working_btn_clip).setOnClickListener(new WorkingStartListener(this));
		gradationButton.setOnClickListener(new ColorCorrectionToggleListener(this));
		findViewById(R.id.working_btn_grid).setOnClickListener(v -> setGridMode(!gridMode));
		findViewById(R.id.working_btn_print).setOnClickListener(v -> startPrintSettings());

		dragListener = new DragDropListener(this, AcceptExtensionType.ACCEPT_EXTENSION_JPG_PNG_ONLY);
		rootLayout.setOnDragListener(dragListener);

		Intent intent = getIntent();
		PrintSource source = (PrintSource) intent.getSerializableExtra(PrintSettingActivity.documentLocationKey);
		if (source != null) {
			sourceType = source;
		}
		ArrayList<Uri> dropped = intent.getParcelableArrayListExtra("KEY_IMAGE_URI_FROM_DRAGDROP");
		// Dropped pictures are added only on first creation, so a recreated activity, whose intent
		// still holds the same extra, does not add them again.
		if (dropped != null && savedInstanceState == null) {
			pageManager.addItems(dropped);
		}
		refreshSelection();
	}

	@Override
	protected void onDestroy() {
		// Copies and threads are stopped only when the screen really ends, not when it is
		// destroyed to be recreated.
		if (isFinishing()) {
			cancelImageTasks();
			pageManager.stopAllThreads();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Files dropped on the screen, already copied to the cache; -10 and -11 show what went wrong. */
	@Override
	public void onSelected(ArrayList selectedFiles, int mode) {
		// startPrintSettings removes the drop listener while it waits; it is set back here.
		rootLayout.setOnDragListener(dragListener);
		// -11 means a picture could not be read. -10 shows the list of accepted file types.
		if (mode == -10 || mode == -11) {
			String message = mode == -11 ? getString(R.string.err_main_msg_connotGetImage)
					: getString(R.string.dlg_support_files) + "\n\n" + getString(R.string.acceptable_images) + "\n"
					+ getString(R.string.acceptable_documents) + "\n\n" + getString(R.string.dlg_support_files_annotation);
			PrintingHelper.createAlertDialog(this, "", message, mode == -11 ? "err_main_msg_connotGetImage" : "dlg_support_files",
					null, null, true, new WorkingCancelListener(this), null);
		} else if (selectedFiles != null && !selectedFiles.isEmpty()) {
			pageManager.addItems(selectedFiles);
			refreshSelection();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_IMAGE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				ArrayList<Uri> picked = data.getParcelableArrayListExtra("KEY_IMAGE_URI_FROM_PIC_ACTIVITY");
				if (picked != null) {
					addPickedImages(picked);
				}
			}
		} else if (requestCode == REQUEST_CLIPPING) {
			// Auto orientation is turned off after clipping, whether or not it succeeded.
			PrintingHelper.setAutoOrientation(this, false);
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Manual when the clipping screen says the user edited the result, else Auto.
				cropMode = data.getBooleanExtra(ClippingActivity.IS_PAGELIFT_EDITED_KEY, false)
						? AutoManualMode.Manual : AutoManualMode.Auto;
				// the clipped picture takes the place of the page's shown file
				Uri shown = pageManager.isCurrentSelected() ? pageManager.getCurrentUri() : pageManager.getCurrentFile();
				new File(data.getStringExtra(ClippingActivity.TARGET_IMAGE_PATH_KEY)).renameTo(new File(shown.getPath()));
				pageManager.refreshCurrent();
			}
		}
	}

	/**
	 * Each picked picture gets a file in the cache at once; its copy runs in the background and
	 * the page shows it when it is there.
	 */
	private void addPickedImages(ArrayList<Uri> picked) {
		ArrayList<Uri> targets = new ArrayList<>();
		for (Uri uri : picked) {
			// A random name gives every pick its own cache file, even when the same picture is
			// picked twice.
			File target = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
			Uri targetUri = Uri.fromFile(target);
			CopyFileTask task = new CopyFileTask(this, getApplicationContext());
			// The map is shared under its own lock with cancelImageTasks.
			synchronized (imageTasks) {
				imageTasks.put(target.getPath(), task);
			}
			// The thread pool lets the copies run side by side instead of one after another on
			// AsyncTask's default serial executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri, targetUri);
			targets.add(targetUri);
		}
		// Pages are added before their copies finish, so a page's file may not exist yet;
		// ensureSourceExists checks for it.
		pageManager.addItems(targets);
		refreshSelection();
	}

	void openImagePicker() {
		startActivityForResult(new Intent(this, PicActivity.class), REQUEST_PICK_IMAGE);
	}

	/** The current page's file must be there before it is corrected or clipped. */
	boolean ensureSourceExists() {
		// With no pages there is nothing to act on, and no dialog is shown.
		if (pageManager.getCount() == 0) {
			return false;
		}
		if (!new File(pageManager.getCurrentFile().getPath()).exists()) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.err_file_not_found)
					.setPositiveButton(R.string.ok, new WorkingCancelListener(this))
					.show();
			return false;
		}
		return true;
	}

	void cancelImageTasks() {
		synchronized (imageTasks) {
			for (CopyFileTask task : imageTasks.values()) {
				// cancel(true) also interrupts a copy that is already running; the map is then
				// emptied so no task is cancelled twice.
				task.cancel(true);
			}
			imageTasks.clear();
		}
	}

	void updateButtonVisibility() {
		boolean hasPages = pageManager.getCount() > 0;
		findViewById(R.id.working_btn_delete).setEnabled(hasPages);
		findViewById(R.id.working_btn_clear).setEnabled(hasPages);
		// Clipping and colour correction act on the single shown page, so they are off in grid
		// mode.
		findViewById(R.id.working_btn_clip).setEnabled(hasPages && !gridMode);
		gradationButton.setEnabled(hasPages && !gridMode);
		findViewById(R.id.working_btn_print).setEnabled(hasPages);
	}

	void refreshSelection() {
		int count = pageManager.getCount();
		selectedCountText.setText(getString(R.string.working_msg_item_added, count));
		updateButtonVisibility();
		// The count is checked first, so the current page is asked about only when there is one.
		if (count > 0 && pageManager.isCurrentSelected()) {
			gradationButton.setImageResource(R.drawable.color_correction_on);
		} else {
			gradationButton.setImageResource(R.drawable.color_correction_off);
		}
	}

	/** The grid shows every page as a thumbnail, to reorder them; else one page is shown. */
	void setGridMode(boolean grid) {
		gridMode = grid;
		pageManager.setPagerVisible(grid);
		updateButtonVisibility();
	}

	/** Waits for every picture's file, then opens the print settings with them. */
	private void startPrintSettings() {
		// Cleared first so that a wait cancelled earlier does not stop this one at once.
		processing = false;
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.cmn_msg_progress_processing));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Back does not close the dialog; only the cancel button stops the wait.
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new CancelClickListener2(this));
		dialog.show();
		// No picture can be dropped in while the pictures are gathered; onSelected sets the
		// listener back.
		rootLayout.setOnDragListener(null);
		// The wait runs off the main thread. The Handler is made here on the main thread, so work
		// posted to it runs there.
		new Thread(new ImageLoadTask(this, new Handler(), dialog)).start();
	}
}
