/*
 * Holds one print job's settings, lays n-up cells out on a sheet, and turns the settings into
 * printlib PrintSettings. Setters that change layout-related values raise a dirty flag.
 * computeLayout recomputes the cell grid, the cell size and a possibly rotated print frame only
 * while that flag is set, then clears it and posts a callback to the main looper. Cell frames,
 * sheet counts, hit testing in pageAt and drawing in printPage and drawCell read that computed
 * grid, so computeLayout must run first, through fitPage, refresh or checkFit. pageAt and drawCell
 * also go through the PageSelection layout.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import com.print.sdk.media.size.MediaSize;
import jp.co.beltelio.printlib.Accounting;
import jp.co.beltelio.printlib.PrintSettings;
import jp.co.beltelio.printlib.SizeMeasurer;
import jp.co.beltelio.prt.PrintUtil.JobTimeRecord;
import jp.co.beltelio.prt.PrintUtil.a.PrinterStatus;
import jp.co.beltelio.printlib.PrintSettings$ColorAdjustment;
import jp.co.beltelio.printlib.PrintSettings$ColorType;
import jp.co.beltelio.printlib.PrintSettings$DuplexType;
import jp.co.beltelio.printlib.PrintSettings$Nup;
import jp.co.beltelio.printlib.PrintSettings$OutputSize;
import jp.co.beltelio.printlib.PrintSettings$PageSize;
import jp.co.beltelio.printlib.PrintSettings$PaperSource;
import jp.co.beltelio.printlib.PrintSettings$PaperType;
import jp.co.beltelio.printlib.PrintSettings$Punch;
import jp.co.beltelio.printlib.PrintSettings$PunchPosition;
import jp.co.beltelio.printlib.PrintSettings$Range;

public class PrintJob2 {
	/**
	 * Spacing left between neighbouring cells on both axes, in the same units as the sheet and
	 * frame sizes.
	 */
	private final float gap = 10;
	private final static String TAG = "PrintUtil.PrintJob";
	
	/**
	 * JobListener instances; iteration order is that of the HashSet, so callbacks reach listeners
	 * in no fixed order.
	 */
	private HashSet listeners;
	/**
	 * Set by the constructor, reset, copySettings and by setters whose value actually changes;
	 * computeLayout does nothing while it is false.
	 */
	private boolean dirty;
	
	private DocumentType documentType;
	private PrintSource format = PrintSource.Unknown;
	private DocumentFormat2 documentFormat = DocumentFormat2.Unknown;
	private SizeFloat sheetSize;
	private SizeFloat cellSize;
	private SizeFloat printArea;
	private PaperBox frame; // frame of cell area,
	private PaperBox printFrame; // frame of cell area at logical print orientation
	
	/**
	 * Grid size in print-frame space, already swapped when rotated is true, so cols always runs
	 * along printFrame's width.
	 */
	private int rows;
	private int cols;
	/**
	 * True when halving the frame for n-up produced cells whose orientation differs from the
	 * frame's, so the sheet is laid out turned by 90 degrees.
	 */
	private boolean rotated;
	private int cellsPerPage;
	/**
	 * Bound to the main looper, so runnables posted from computeLayout run on the UI thread after
	 * the current call returns.
	 */
	private Handler handler;
	private int m_nPageNum = 0;
	private PageSelection layout;
	
	private boolean preview = false;
	private String documentName = "";
	private boolean twoSided = false;
	private boolean fitToPage = false;
	private AutoManualMode border = AutoManualMode.None;
	private boolean stapling = false;
	private PrinterStatus state = PrinterStatus.Undefined;
	private String fileName = "";
	private String title = "";
	private int totalPages = 0;
	private JobTimeRecord jobInfo = null;
	private boolean sameAsPaperSize = false;
	
	/**
	 * Starts dirty, so the first computeLayout call always runs; rangeFrom, rangeTo and the
	 * accounting strings are left at Java defaults here, unlike reset.
	 */
	public PrintJob2() {
		listeners = new HashSet();
		handler = new Handler(Looper.getMainLooper());
		documentType = DocumentType.Unknown;
		format = PrintSource.Unknown;
		documentFormat = DocumentFormat2.Unknown;
		preview = false;
		documentName = "";
		twoSided = false;
		fitToPage = false;
		border = AutoManualMode.None;
		stapling = false;
		state = PrinterStatus.Undefined;
		fileName = "";
		title = "";
		jobInfo = null;
		sameAsPaperSize = false;
	
		colorMode = ColorMode.Color;
		sides = DuplexMode.Simplex;
		paperSize = PaperSize._A4;
		nup = NupMode._2UP;
		copies = 1;
		orientation = PageOrientation.Portrait;
		rotation = ImageSize._Auto;
		paperSource = PaperTray.Auto;
		paperType = PaperType.Plain;
		colorAdjustment = ContentType.Photo;
		contentType = DocumentFormat.IMAGE;
		
		documentType = DocumentType.Unknown;
		staple  = StapleType._none;
		range = PageRangeMode._All;
		punch = PunchType._none;
		punchPosition = PunchPosition._Left;
		pageScaling = ScalingMode.Fit_to_Paper_Size;
		dirty = true;
	}
	
	/**
	 * Returns at once unless dirty. A second call with a different frame keeps the old layout
	 * until a setter or caller sets dirty again.
	 */
	private void computeLayout(SizeFloat paperSize, PaperBox contentFrame) {
		if (!dirty) return;
		dirty = false;
		sheetSize = paperSize;
		frame = contentFrame;
		// Deliberate fall-through makes t the base-2 log of the n-up count, e.g. _8UP passes three
		// increments and gives t = 3, _1UP gives 0.
		int t = 0;
		switch (nup) {
			case _32UP:
				++t;
			case _16UP:
				++t;
			case _8UP:
				++t;
			case _4UP:
				++t;
			case _2UP:
				++t;
			case _1UP:
				break;
		}
		// Example with a 200x280 frame and _4UP (t = 2): the first pass halves the height to
		// 200x140 with rows 2, and the second halves the width to 100x140 with cols 2.
		cols = rows = 1;
		SizeFloat cellSize = new SizeFloat(frame.size);
		// each doubling of the n-up count halves the cell along its longer side
		while (t-- > 0) {
			if (SizeFloat.isPortraitSize(cellSize)) {
				cellSize.height /= 2;
				rows *= 2;
			} else {
				cellSize.width /= 2;
				cols *= 2;
			}
		}
		// Example with _2UP on a 200x280 frame: the cell becomes 200x140, landscape inside a
		// portrait frame, so rotated is true and rows 2, cols 1 swap to cols 2, rows 1.
		rotated = SizeFloat.isPortraitSize(frame.size) ^ SizeFloat.isPortraitSize(cellSize);
		if (rotated) {
			int x = cols;
			cols = rows;
			rows = x;
		}
		cellsPerPage = cols * rows;
		printArea = new SizeFloat(sheetSize);
		printFrame = new PaperBox(frame);
		if (rotated) {
			printArea = SizeFloat.transposed(printArea);
			// Turns the frame 90 degrees inside the transposed sheet. The new x is the old top,
			// the new y is the distance from the old right edge to the sheet edge, and width and
			// height swap.
			printFrame = PaperBox.create(printFrame.position.y, printArea.height - (printFrame.position.x + printFrame.size.width), printFrame.size.height, printFrame.size.width);
		}
		// Splits the print frame evenly after removing the gaps. For example, a 280-wide frame
		// with cols 2 gives (280 - 10) / 2 = 135 per cell.
		this.cellSize = SizeFloat.create((printFrame.size.width - (cols - 1) * gap) / cols, (printFrame.size.height - (rows - 1) * gap) / rows);
		if (layout != null) {
			layout.setPageSize(this.cellSize);
		}
		// Queues the runnable instead of calling it, so listeners are told about the new layout on
		// the UI thread and after this method has returned.
		handler.post(new CallbackRunnable(this));
	}
	
	/**
	 * Same check as checkFit, with the first two arguments in the other order.
	 */
	public static boolean canFit(PaperSize paperSize, ImageSize imageSize, NupMode nup) {
		return checkFit(imageSize, paperSize, nup);
	}
	
	static boolean checkFit(ImageSize imageSize, PaperSize paperSize, NupMode nup) {
		// Auto image size scales into any cell, so no layout is built for it.
		if (imageSize == ImageSize._Auto) return true;
		// Uses a throwaway job so the caller's own job and its dirty state are untouched; the new
		// job is dirty, so computeLayout runs once.
		PrintJob2 job = new PrintJob2();
		job.setPaperSize(paperSize);
		job.setNup(nup);
		job.setRotation(imageSize);
		// printlib's printable frame for the paper is read as x, y, width, height, the order
		// PaperBox.create takes.
		float[] area = SizeMeasurer.getPrintFrame(job.toOutputSize(paperSize));
		job.computeLayout(job.getPaperDimensions(), PaperBox.create(area[0], area[1], area[2], area[3]));
		SizeFloat cellSize = job.getCellSize(false);
		// job.cellSize is the computed grid cell, and the local cellSize is the fixed photo size;
		// the photo fits if the cell holds it in either orientation.
		return SizeFloat.contains(job.cellSize, cellSize) || SizeFloat.contains(job.cellSize, SizeFloat.transposed(cellSize));
	}

	/**
	 * Shared base for getPrintSettings and getMediaSettings, each of which adds its own fields on
	 * top.
	 */
	private PrintSettings buildPrintSettings() {
		PrintSettings settings = new PrintSettings();
		settings.setCopies(getCopies());
		settings.setOutputSize(buildOutputSize());
		settings.setColorType(toColorType());
		settings.setDuplexType(toDuplexType());
		settings.setNup(toNup());
		settings.setSource(toPaperSource());
		settings.setAccounting(buildAccounting());
		settings.setLogicalPageNum(getLogicalPageNum());
		settings.setAlternateJobName("Print Utility for Android");
		return settings;
	}

	private Accounting buildAccounting() {
		// When accounting is off, the settings get a null Accounting, not an empty one.
		if (accountingEnabled) {
			Accounting accounting = new Accounting();
			accounting.setUserId(userId);
			accounting.setPasscodeForUserId(passcodeForUserId);
			accounting.setDomainName(domainName);
			accounting.setAccountId(accountId);
			accounting.setBillingId(billingId);
			accounting.setPasscodeForBillingId(passcodeForBillingId);
			return accounting;
		} else {
			return null;
		}
	}

	private PrintSettings$ColorAdjustment toColorAdjustment() {
		// Any content type other than Web or Photo maps to NONE.
		switch (colorAdjustment) {
		case Web: return PrintSettings$ColorAdjustment.WEB;
		case Photo: return PrintSettings$ColorAdjustment.PHOTO;
		}
		
		return PrintSettings$ColorAdjustment.NONE;
	}

	private PrintSettings$ColorType toColorType() {
		switch (getColorMode()) {
		case Gray: return PrintSettings$ColorType.MONO;
		}
		
		return PrintSettings$ColorType.COLOR;
	}

	private PrintSettings$DuplexType toDuplexType() {
		boolean portrait = orientation == PageOrientation.Portrait;
		// Only Duplex is resolved from the content. Any value not listed falls through to SIMPLEX
		// below.
		switch (sides) {
		case Simplex:
			return PrintSettings$DuplexType.SIMPLEX;
		case Duplex_ShortEdge:
			return PrintSettings$DuplexType.DUPLEX_SHORTEDGE;
		case Duplex_LongEdge:
			return PrintSettings$DuplexType.DUPLEX_LONGEDGE;
		case Duplex:
			if (getContentType() == DocumentFormat.IMAGE) {
				// For images the binding edge follows the sheet as laid out. Portrait and not
				// rotated gives long edge, and portrait and rotated gives short edge. == binds
				// tighter than ^ here.
				return portrait ^ isRotated() ? PrintSettings$DuplexType.DUPLEX_LONGEDGE : PrintSettings$DuplexType.DUPLEX_SHORTEDGE;
			} else {
				return PrintSettings$DuplexType.DUPLEX_LONGEDGE;
			}
		}

		return PrintSettings$DuplexType.SIMPLEX;
	}

	private PrintSettings$Nup toNup() {
		// _1UP and any unlisted value fall through to NONE.
		switch (getNup()) {
		case _2UP: return PrintSettings$Nup._2up;
		case _4UP: return PrintSettings$Nup._4up;
		case _8UP: return PrintSettings$Nup._8up;
		case _16UP: return PrintSettings$Nup._16up;
		case _32UP: return PrintSettings$Nup._32up;
		}
		
		return PrintSettings$Nup.NONE;
	}
	
	private PrintSettings$OutputSize buildOutputSize() {
		return toOutputSize(getPaperSize());
	}

	private PrintSettings$PageSize toPageSize() {
		switch (getPageScaling()) {
		case No_Scaling:
			return PrintSettings$PageSize.NO_SCALING ;
		}
		
		return PrintSettings$PageSize.FIT_TO_PAPER_SIZE;
	}
	
	private PrintSettings$PaperSource toPaperSource() {
		switch (getPaperSource()) {
		// Only the SSI tray maps to the bypass tray; every other tray lets the printer choose.
		case SSI: return PrintSettings$PaperSource.BYPASS_TRAY;
		}
		
		return PrintSettings$PaperSource.AUTO;
	}

	private PrintSettings$PaperType toPaperType() {
		switch (getPaperType()) {
		case Covers: return PrintSettings$PaperType.LIGHT_CARD;
		case Covers_Side2: return PrintSettings$PaperType.LIGHT_CARD_S2;
		}
		
		return PrintSettings$PaperType.PLAIN;
	}

	private PrintSettings$Punch toPunch() {
		switch (getPunch() ) {
		case _2Halls: return PrintSettings$Punch._2Hole;
		case _3Halls: return PrintSettings$Punch._3Hole;
		case _4Halls: return PrintSettings$Punch._4Hole;
		}
		
		return PrintSettings$Punch.NONE;
	}

	private PrintSettings$PunchPosition toPunchPosition() {
		switch (getPunchPosition()) {
		case _Top: return PrintSettings$PunchPosition.Top;
		}
		return PrintSettings$PunchPosition.Left;
	}

	private PrintSettings$Range toRange() {
		switch (getRange()) {
		case _SpecifyPages: return PrintSettings$Range.PAGES;
		}

		return PrintSettings$Range.ALL_PAGES;
	}

	private ColorMode colorMode;
	public ColorMode getColorMode() { return colorMode; }
	private DuplexMode sides;
	private PaperSize paperSize;
	private NupMode nup;
	private int copies;
	public int getCopies() { return copies; }
	private PageOrientation orientation;
	public PageOrientation getOrientation() { return orientation; }
	private ImageSize rotation;
	private PaperTray paperSource;
	private PaperType paperType;
	private ContentType colorAdjustment;
	private PageRangeMode range;
	private int rangeFrom;
	private int rangeTo;
	private StapleType staple;
	private PunchType punch;
	private PunchPosition punchPosition;
	private ScalingMode pageScaling;
	private boolean accountingEnabled;
	private boolean collate;
	private String userId;
	private String passcodeForUserId;
	private String domainName;
	private String accountId;
	private String billingId;
	private String passcodeForBillingId;
	private DocumentFormat contentType;

	private boolean isCollateEnabled() {
		return collate;
	}

	public PageSelection getLayout() {
		return layout;
	}

	public AutoManualMode getBorder() {
		return border;
	}

	public ScalingMode getPageScaling() {
		return pageScaling;
	}

	public int getSheetCount() {
		// Ceiling division: 5 pages at 4 cells per sheet gives (5 + 3) / 4 = 2 sheets.
		// cellsPerPage is 0 until computeLayout has run, and integer division by 0 throws
		// ArithmeticException.
		return (getPageCount() + cellsPerPage - 1) / cellsPerPage;
	}

	public DocumentFormat2 getKind() {
		return documentFormat;
	}

	public PaperType getPaperType() {
		return paperType;
	}

	public int getRangeTo() {
		return rangeTo;
	}

	public int getRangeFrom() {
		return rangeFrom;
	}

	public PageRangeMode getRange() {
		return range;
	}

	public ImageSize getRotation() {
		return rotation;
	}

	public PaperTray getPaperSource() {
		return paperSource;
	}

	public PunchPosition getPunchPosition() {
		return punchPosition;
	}

	public PunchType getPunch() {
		return punch;
	}

	public StapleType getStaple() {
		return staple;
	}

	public String getLayoutName() {
		// Needs a layout to be set.
		return layout.getLabel();
	}

	public boolean isCollate() {
		return isCollateEnabled();
	}

	public boolean isStapling() {
		return stapling;
	}

	public boolean isPreview() {
		return preview;
	}

	public boolean isFitToPage() {
		return fitToPage;
	}

	public boolean isTwoSided() {
		return twoSided;
	}

	public boolean isSameAsPaperSize() {
		return sameAsPaperSize;
	}

	/**
	 * Only the top-left staple position turns stapling on in the printlib settings built by
	 * getPrintSettings.
	 */
	public boolean isStaplingTopLeft() {
		return staple == StapleType._TopLeft;
	}

	/**
	 * Uses the whole oriented sheet, from the origin, as the cell frame; does nothing unless
	 * dirty.
	 */
	public void fitPage() {
		SizeFloat paperSize = getPaperDimensions();
		computeLayout(paperSize, PaperBox.create(0, 0, paperSize.width, paperSize.height));
	}

	/**
	 * Restores printer settings and accounting to defaults and marks the layout dirty. The
	 * document, the layout, the listeners and the job state are kept.
	 */
	public void reset() {
		colorMode = ColorMode.Color;
		sides = DuplexMode.Simplex;
		paperSize = PaperSize._A4;
		nup = NupMode._1UP;
		copies = 1;
		orientation = PageOrientation.Portrait;
		rotation = ImageSize._Auto;
		paperSource = PaperTray.Auto;
		paperType = PaperType.Plain;
		colorAdjustment = ContentType.Photo;
		range = PageRangeMode._All;
		rangeFrom = 1;
		rangeTo = 1;
		staple = StapleType._none;
		punch = PunchType._none;
		punchPosition = PunchPosition._Left;
		pageScaling = ScalingMode.Fit_to_Paper_Size;
		accountingEnabled = false;
		collate = true;
		userId = "";
		passcodeForUserId = "";
		domainName = "";
		accountId = "";
		billingId = "";
		passcodeForBillingId = "";
		dirty = true;
	}
	
	/**
	 * Maps a point on a sheet to a page index and returns that page's index through
	 * layout.getUnselectedIndex. If the sheet has no cells, -1 is passed on to it.
	 */
	public int pageAt(int sheet, PointFloat p) {
		if (rotated) {
			// map the point back into the unrotated sheet coordinates
			float[] pt = { p.x, p.y };
			// The matrix models the sheet's turn-and-shift. Its inverse puts the point into the
			// same rotated print-frame space that getCellFrame uses.
			Matrix m = new Matrix();
			m.preRotate(-270);
			m.preTranslate(0, -sheetSize.width);
			Matrix mi = new Matrix();
			m.invert(mi);
			mi.mapPoints(pt);

			p = PointFloat.create(pt[0], pt[1]);
		}
		// Pages on this sheet: sheet 1 with 4 cells per page and 6 pages gives the indices 4 and
		// 5.
		int kstart = sheet * cellsPerPage;
		int kend = getPageCount();
		if (kend > kstart + cellsPerPage) {
			kend = kstart + cellsPerPage;
		}
		int k = -1;
		for (int i = kstart; i < kend; i++) {
			PaperBox cell = getCellFrame(i);
			if (new RectF(cell.left(), cell.top(), cell.right(), cell.bottom()).contains(p.x, p.y)) {
				k = i;
				break;
			}
		}
		if (k < 0) {
			// no cell hit: take the one whose center is nearest
			double minDist = 0;
			for (int i = kstart; i < kend; i++) {
				PaperBox cell = getCellFrame(i);
				RectF cr = new RectF(cell.left(), cell.top(), cell.right(), cell.bottom());
				double dist = Math.pow(p.x - (cr.left + cr.right) / 2, 2) + Math.pow(p.y - (cr.top + cr.bottom) / 2, 2);
				// A zero minDist marks "nothing chosen yet", so the first cell always becomes the
				// first candidate.
				if (minDist == 0 || minDist > dist) {
					k = i;
					minDist = dist;
				}
			}
		}
		return layout.getUnselectedIndex(k);
	}
	
	/**
	 * Flips the page's selection, tells listeners through notifyChanged, and returns the page
	 * count after the change.
	 */
	public int togglePage(int page, boolean portrait) {
		boolean selected = !isPageSelected(page, portrait);
		layout.setSelected(selected, page, portrait);
		notifyChanged();
		return getPageCount();
	}

	public PrintSettings$OutputSize toOutputSize(PaperSize paperSize) {
		// Any paper size not listed, _A4 included, falls to A4.
		switch (paperSize) {
		case _SameAsPaperSize: return PrintSettings$OutputSize.SAME_AS_PAPER_SIZE;
		case _A3: return PrintSettings$OutputSize.A3;
		case _A5: return PrintSettings$OutputSize.A5;
		case _B4: return PrintSettings$OutputSize.B4;
		case _B5: return PrintSettings$OutputSize.B5;
		case _Letter: return PrintSettings$OutputSize.LETTER;
		case _Legal: return PrintSettings$OutputSize.LEGAL;
		case _Tabloid: return PrintSettings$OutputSize.TABLOID;
		case _4_6inch: return PrintSettings$OutputSize.PHOTO_4x6;
		case _2L: return PrintSettings$OutputSize.PHOTO_2L;
		case _Hagaki: return PrintSettings$OutputSize.POSTCARD;
		default: return PrintSettings$OutputSize.A4;
		}
	}

	/**
	 * Cells run row by row. With cols 2 and rows 2, page 6 gives i = 2, icol 0 and irow 1, i.e. x
	 * = left and y = top + cellHeight + gap, in print-frame space.
	 */
	public PaperBox getCellFrame(int page) {
		PaperBox cell;
		int i = page % cellsPerPage;
		int icol = i % cols;
		int irow = i / cols % rows;
		PointFloat pt = printFrame.position;
		float cellWidth = cellSize.width;
		float cellHeight = cellSize.height;
		cell = PaperBox.create(pt.x + (cellWidth + gap) * icol, pt.y + (cellHeight + gap) * irow, cellWidth, cellHeight);
		return cell;
	}
	
	public SizeFloat getCellSize(boolean portrait) {
		SizeFloat size;
		
		// True when the computed cell is portrait.
		boolean needSwap = SizeFloat.isPortraitSize(cellSize);
		switch (rotation) {
		case _Auto:
			// With _Auto the cell itself is returned, transposed only when the caller passes false
			// and the cell is not portrait.
			if (!portrait && !needSwap) {
				size = SizeFloat.create(cellSize.height, cellSize.width);
			} else {
				size = new SizeFloat (cellSize);
			}
			break;
		default:
			// A fixed image size uses the photo's dimensions, transposed only when the caller
			// passes true and the cell is not portrait.
			size = PaperDimensions.getPhotoSize(rotation);
			if (portrait && !needSwap) {
				size = SizeFloat.create(size.height, size.width);
			}
		}
		return size;
	}

	protected void notifyChanged() {
		// Calls onJobFinished on every listener. A listener that adds or removes listeners inside
		// the callback can make this fail-fast iterator throw ConcurrentModificationException.
		for (Iterator i = listeners.iterator(); i.hasNext(); ) {
			JobListener listener = (JobListener)i.next(); 
			listener.onJobFinished(this);
		}
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setColorAdjustment(ContentType colorAdjustment) {
		this.colorAdjustment = colorAdjustment;
	}

	public void printPage(PrintLayout output, int sheet, ProgressTracker tracker) {
		// For one page per sheet at same-as-paper size, each sheet takes its own page's paper
		// size. The forced dirty flag makes fitPage lay the sheet out again.
		if (layout instanceof PageLayout && (isSameAsPaperSize() || getPaperSize() == PaperSize._SameAsPaperSize) && getNup() == NupMode._1UP)
		{
			PageLayout pageLayout = (PageLayout)layout;
			paperSize = pageLayout.getPageData(sheet);
			dirty = true;
			fitPage();
		}
		int kstart = sheet * cellsPerPage;
		int kend = getPageCount();
		if (kend > kstart + cellsPerPage) {
			kend = kstart + cellsPerPage;
		}
		// Number of cells drawn on this sheet, which may be fewer than cellsPerPage on the last
		// sheet.
		int n = kend - kstart;
		if (tracker != null) {
			tracker.setPageCount(n);
		}
		output.finish();
		// Cell frames are in rotated print-frame space, so the output is set up for the rotated
		// sheet before any cell is drawn.
		if (rotated) {
			output.setPageSize(sheetSize.width, 0);
			output.setScale(90);
		}
		for (int k = kstart; k < kend; k++) {
			if (tracker != null) {
				// Cancellation is checked before each cell, so a cancelled sheet stops with its
				// earlier cells drawn.
				if (tracker.isCancelled()) break;
				// Progress before each cell; with 4 cells it reports 0, 0.25, 0.5 and 0.75, then 1
				// after the loop.
				tracker.setPage((float)(k - kstart) / n);
			}
			PaperBox cellFrame = getCellFrame(k);
			drawCell(output, k, cellFrame, true, false, false, tracker);
			if (tracker != null) {
				tracker.moveBy(1);
			}
		}
		output.prepare();
		if (tracker != null) {
			tracker.setPage(1);
		}
		Log.i(TAG, "=== page composition: End. ===");
	}
	
	public void drawCell(PrintLayout output, int page, PaperBox cellFrame, boolean includeIndex, boolean completly, boolean useJapanese, ProgressTracker tracker) {
		int index = page;
		// Unless completly is set, page counts only unselected pages and is mapped to the layout's
		// own index.
		if (!completly) {
			index = layout.getUnselectedIndex(page);
		}
		// Each cell is bracketed by finish and prepare, the same pair printPage uses around the
		// whole sheet.
		output.finish();
		output.setMargins(cellFrame);
		PointFloat tl = cellFrame.position;
		output.setPageSize(tl.x, tl.y);
		SizeFloat pageSize = getCellSize(true);
		layout.drawPage(output, index, cellFrame.size, pageSize, includeIndex, useJapanese, tracker);
		output.prepare();
	}

	public void addListener(JobListener l) {
		listeners.add(l);
	}

	public void setColorMode(ColorMode mode) {
		// Any change of value marks the layout dirty, even though color does not enter
		// computeLayout.
		if (colorMode != mode) dirty = true;
		colorMode = mode;
	}

	public void setFormat(PrintSource format) {
		this.format = format;
	}

	/**
	 * Copies only printer and accounting settings. Document info, the layout, listeners and the
	 * same-as-paper flag stay as they are. The layout is marked dirty.
	 */
	public void copySettings(PrintJob2 job) {
		colorMode = job.colorMode;
		sides = job.sides;
		paperSize = job.paperSize;
		nup = job.nup;
		copies = job.copies;
		orientation = job.orientation;
		rotation = job.rotation;
		paperSource = job.paperSource;
		paperType = job.paperType;
		colorAdjustment = job.colorAdjustment;
		range = job.range;
		rangeFrom = job.rangeFrom;
		rangeTo = job.rangeTo;
		staple = job.staple;
		punch = job.punch;
		punchPosition = job.punchPosition;
		pageScaling = job.pageScaling;
		accountingEnabled = job.isAccountingEnabled();
		collate = job.collate;
		userId = job.userId;
		passcodeForUserId = job.passcodeForUserId;
		domainName = job.domainName;
		accountId = job.accountId;
		billingId = job.billingId;
		passcodeForBillingId = job.passcodeForBillingId;
		dirty = true;
	}

	public void setDocumentType(DocumentType documentType) {
		this.documentType = documentType;
	}

	public void setSides(DuplexMode sides) {
		if (this.sides != sides) dirty = true;
		this.sides = sides;
	}

	public void setContentType(DocumentFormat contentType) {
		this.contentType = contentType;
	}

	public void setBorder(AutoManualMode border) {
		this.border = border;
	}

	public void setOrientation(PageOrientation orientation) {
		if (this.orientation != orientation) dirty = true;
		this.orientation = orientation;
	}

	protected void setLayout(PageSelection selection) {
		// Dirty only when an existing layout is replaced by one that is not equal; a first
		// assignment leaves the flag as it is.
		if (layout != null && !layout.equals(selection)) {
			dirty = true;
		}
		layout = selection;
	}

	public void setPageScaling(ScalingMode pageScaling) {
		this.pageScaling = pageScaling;
	}

	public void setKind(DocumentFormat2 kind) {
		documentFormat = kind;
	}

	public void setNup(NupMode nup) {
		if (this.nup != nup) dirty = true;
		this.nup = nup;
	}

	public void setPaperType(PaperType paperType) {
		this.paperType = paperType;
	}

	public void setRange(PageRangeMode range) {
		this.range = range;
	}

	public void setRotation(ImageSize rotation) {
		if (this.rotation != rotation) dirty = true;
		this.rotation = rotation;
	}

	public void setPaperSource(PaperTray paperSource) {
		this.paperSource = paperSource;
	}

	public void setPunch(PunchType punch) {
		this.punch = punch;
	}

	public void setPunchPosition(PunchPosition punchPosition) {
		this.punchPosition = punchPosition;
	}

	public void setStaple(StapleType staple) {
		this.staple = staple;
	}

	public void setState(PrinterStatus state) {
		this.state = state;
	}

	public void setJobInfo(JobTimeRecord jobInfo) {
		this.jobInfo = jobInfo;
	}
	
	/**
	 * The layout decides first; if it reports neither Portrait nor Landscape, the job's own
	 * orientation is used, and anything but Landscape counts as portrait.
	 */
	public boolean isPortraitPage(int page, boolean completly, boolean informing) {
		int index = page;
		if (!completly) {
			index = layout.getUnselectedIndex(page);
		}
		switch (layout.getOrientation(index, informing)) {
		case Portrait: return true;
		case Landscape: return false;
		}
		
		switch (orientation) {
		case Landscape: return false;
		default: return true;
		}
	}

	public void refresh() {
		fitPage();
	}
	
	protected void notifyUpdated() {
		// Calls onJobStarted on every listener, in HashSet order.
		for (Iterator i = listeners.iterator(); i.hasNext(); ) {
			JobListener listener = (JobListener)i.next(); 
			listener.onJobStarted(this);
		}
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public void setBillingId(String billingId) {
		this.billingId = billingId;
	}

	public void removeListener(JobListener l) {
		listeners.remove(l);
	}

	public void applyPaperRules(PrintJob2 job) {
		// Only sets the flag, on both jobs, and never clears it.
		if (job.getPaperSize() == PaperSize._SameAsPaperSize) {
			setSameAsPaperSize(true);
			job.setSameAsPaperSize(true);
		}
	}

	public void setPaperSize(PaperSize size) {
		if (paperSize != size) dirty = true;
		paperSize = size;
	}

	public void setCollate(boolean collate) {
		this.collate = collate;
	}

	public boolean isPageSelected(int page, boolean portrait) {
		return layout.isSelected(page, portrait);
	}

	public PrintSettings getPrintSettings() {
		PrintSettings settings = buildPrintSettings();

		// Range, collation, finishing and scaling are added only here, not in getMediaSettings.
		settings.setRange(toRange());
		settings.setRangeFrom(getRangeFrom());
		settings.setRangeTo(getRangeTo());
		settings.setCollate(isCollate());
		settings.setStapling(isStaplingTopLeft());
		settings.setPunch(toPunch());
		settings.setPunchPosition(toPunchPosition());
		settings.setPageSize(toPageSize());

		return settings;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}

	public void setPasscodeForBillingId(String passcodeForBillingId) {
		this.passcodeForBillingId = passcodeForBillingId;
	}

	public void setAccountingEnabled(boolean enabled) {
		this.accountingEnabled = enabled;
	}
	
	public PrintSettings getMediaSettings() {
		PrintSettings settings = buildPrintSettings();

		// Paper type and color adjustment are added only here, not in getPrintSettings.
		settings.setPaperType(toPaperType());
		settings.setColorAdjustment(toColorAdjustment());
		
		return settings;
	}

	public void setRangeTo(int rangeTo) {
		this.rangeTo = rangeTo;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public void setStapling(boolean stapling) {
		this.stapling = stapling;
	}

	public void setRangeFrom(int rangeFrom) {
		this.rangeFrom = rangeFrom;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public boolean isAccountingEnabled() {
		return accountingEnabled;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFitToPage(boolean fitToPage) {
		this.fitToPage = fitToPage;
	}

	public PrinterStatus getState() {
		return state;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public void setTwoSided(boolean twoSided) {
		this.twoSided = twoSided;
	}

	public PrintSource getFormat() {
		return format;
	}

	public void setPasscodeForUserId(String passcodeForUserId) {
		this.passcodeForUserId = passcodeForUserId;
	}

	public void setSameAsPaperSize(boolean sameAsPaperSize) {
		this.sameAsPaperSize = sameAsPaperSize;
	}

	public DocumentType getDocumentType() {
		return documentType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public DuplexMode getDuplex() {
		return sides;
	}

	public DocumentFormat getContentType() {
		return contentType;
	}

	public String getDescription() {
		return "";
	}

	public String getTitle() {
		return title;
	}

	public String getFileName() {
		return fileName;
	}
	
	public int getPageCount() {
		// With a layout, the count is whatever it reports as unselected, and the range settings
		// are ignored.
		if (layout != null) {
			return layout.getUnselectedCount();
		}
		
		int count;
		if (getRange() == PageRangeMode._All) {
			count = totalPages;
		} else {
			int pageFrom = getRangeFrom();
			int pageTo = getRangeTo();
			// The end is clipped to totalPages. With 10 pages, 3 to 20 gives 8 and 3 to 5 gives 3;
			// 12 to 20 gives -1, which the return turns into 0.
			if (pageTo > totalPages) {
				count = totalPages - pageFrom + 1;
			} else {
				count = pageTo - pageFrom + 1;
			}
		}
		
		return count < 0 ? 0 : count;
	}

	public int getLogicalPageNum() {
		return m_nPageNum;
	}
	
	public boolean isRotated() {
		return rotated;
	}

	public SizeFloat getPaperDimensions() {
		SizeFloat size = PaperDimensions.getSize(paperSize);
		// == binds tighter than ^, so the size is transposed when the job's orientation and the
		// table size's orientation differ.
		boolean needSwap = orientation == PageOrientation.Portrait ^ SizeFloat.isPortraitSize(size);
		if (needSwap) {
			size = SizeFloat.transposed(size);
		}
		return size;
	}

	public SizeFloat getPrintArea() {
		// Returns a copy, so callers cannot change the stored print area.
		return new SizeFloat(printArea);
	}

	public PaperSize getPaperSize() {
		return paperSize;
	}

	public String getDocumentName() {
		return documentName;
	}

	public JobTimeRecord getJobInfo() {
		return jobInfo;
	}

	public NupMode getNup() {
		return nup;
	}

	public int getCellsPerPage() {
		return cellsPerPage;
	}

	public MediaSize toPrintLibPaperSize() {
		// Only six paper sizes have a MediaSize; any other is logged and then thrown as a checked
		// Exception that is not declared.
		switch (paperSize) {
		case _A4: return MediaSize.A4;
		case _Letter: return MediaSize.Letter;
		case _Legal: return MediaSize.Legal;
		case _4_6inch: return MediaSize.Index4x6;
		case _2L: return MediaSize.Photo2L;
		case _Hagaki: return MediaSize.Hagaki;
		}
		Log.d(TAG, this.paperSize.toString());
		// Writing throw before the call tells the compiler the method ends here, even though
		// sneakyThrow itself does the throwing.
		throw sneakyThrow(new Exception("Unsuported paper size."));
	}

	public List getCellFrames() {
		// Stays empty unless the layout is a PageLayout with a page list.
		ArrayList list = new ArrayList();
		if (layout instanceof PageLayout) {
			List<PrintImage> pages = ((PageLayout)layout).getPages();
			if (pages != null) {
				// Each image's own paper size, as printlib's per-image output sizes.
				for (PrintImage image : pages) {
					list.add(toOutputSize(image.getPaperSize()));
				}
			}
		}
		
		return list;
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the Exception object itself is thrown. T is
		// inferred as RuntimeException at the call site, which needs no throws clause.
		throw (T) thrown;
	}
	
}
