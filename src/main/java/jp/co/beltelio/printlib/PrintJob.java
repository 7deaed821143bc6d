/*
 * Copies print settings into a job and drives output through a PrintContext. printPages asks the
 * context to prepare the job, then for each source file checks cancellation, updates physical-page
 * progress and calls drawPage. drawPage applies any per-image output size, then has the context
 * render and finish that page, and the context's printJob closes the run. Each source file is
 * treated as one page. The getters let contexts read the copied settings, accounting credentials
 * and page geometry.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class PrintJob
{
  private List sourceFiles;
  private PrintSettings$ColorType colorType;
  private PrintSettings$DuplexType duplexType;
  private PrintSettings$OutputSize outputSize;
  /**
   * Optional per-file output sizes, indexed like sourceFiles; drawPage may copy an entry into
   * outputSize.
   */
  private List outputSizesForEachImage;
  private PrintSettings$Nup nup;
  private PrintSettings$PageSize pageSize;
  private int copies;
  private PrintSettings$PaperSource paperSource;
  private PrintSettings$PaperType paperType;
  private boolean stapling;
  private boolean collate;
  private PrintSettings$Range range;
  private int rangeFrom;
  private int rangeTo;
  private PrintSettings$ColorAdjustment colorAdjustment;
  private PrintSettings$Punch punch;
  private PrintSettings$PunchPosition punchPosition;
  private boolean paperSizeInfoHidden;
  private String alternateJobName;
  private boolean hasAccounting;
  private String userId;
  private String passcodeForUserId;
  private String domainName;
  private String accountId;
  private String billingId;
  private String passcodeForBillingId;
  private ePrintLanguageType languageType;
  /**
   * Logical page count from settings, multiplied by copies when collating.
   */
  private int pageCount;
  private int currentPage;
  private ArrayList pageRects;
  /**
   * 12 on every side unless the settings turn margin drawing off, in which case the constructor
   * sets all four to zero.
   */
  private PrintableRect margins = new PrintableRect(12.0F, 12.0F, 12.0F, 12.0F);
  /**
   * Added to margins in getDrawableArea; all four sides are zero here.
   */
  private final PrintableRect extraMargins = new PrintableRect(0.0F, 0.0F, 0.0F, 0.0F);
  String documentName = "";
  
  public PrintJob(List outputFileList, PrintSettings settings) {
		this.colorType = settings.getColorType();
		this.duplexType = settings.getDuplexType();
		this.outputSize = settings.getOutputSize();
		this.outputSizesForEachImage = settings.getOutputSizeForEachImage();
		this.nup = settings.getNup();
		this.pageSize = settings.getPageSize();
		this.copies = settings.getCopies();
		this.paperSource = settings.getSource();
		this.paperType = settings.getPaperType();
		this.stapling = settings.isStapling();
		this.range = settings.getRange();
		this.rangeFrom = settings.getRangeFrom();
		this.rangeTo = settings.getRangeTo();	
		this.collate = settings.isCollate();
		this.colorAdjustment = settings.getColorAdjustment();
		this.punch = settings.getPunch();
		this.punchPosition = settings.getPunchPosition();
		this.paperSizeInfoHidden = settings.shouldPaperSizeInfoHidden();
		this.alternateJobName = settings.getAlternateJobName();

		// Accounting credentials are copied only when the settings provide an accounting object;
		// otherwise they stay null and hasAccounting reports false.
		if (settings.getAccounting() != null) {
			this.hasAccounting = true;
	    this.userId = settings.getAccounting().getUserId();
	    this.passcodeForUserId = settings.getAccounting().getPasscodeForUserId();
	    this.domainName = settings.getAccounting().getDomainName();
	    this.accountId = settings.getAccounting().getAccountId();
	    this.billingId = settings.getAccounting().getBillingId();
	    this.passcodeForBillingId = settings.getAccounting().getPasscodeForBillingId();
		} else {
			this.hasAccounting = false;
		}

		// 場合によっては余白をゼロにする
		if (!settings.isDrawingMargin()) {
			this.margins = new PrintableRect(0.0F, 0.0F, 0.0F, 0.0F);
		}

		// Defaults to PCL; PrintController sets the real type through setLanguageType on every
		// path that goes on to print.
		this.languageType = ePrintLanguageType.PCL;
		// Must run after copies and collate are copied, because setPageCount multiplies by copies
		// when collating.
		setPageCount(settings.getLogicalPageNum());
		this.sourceFiles = outputFileList;
	}
  
  private boolean isCollate()
  {
    return this.collate;
  }
  
  public PrintSettings$Punch getPunch() {
    return this.punch;
  }
  
  public PrintSettings$PunchPosition getPunchPosition() {
    return this.punchPosition;
  }
  
  /**
   * Simplex gives one sheet per file per copy; any other duplex type pairs files and rounds up,
   * e.g. 5 files and 2 copies give (2 + 1) × 2 = 6.
   */
  public int getPhysicalPageCount()
  {
    if (getDuplexType() == PrintSettings$DuplexType.SIMPLEX) {
      return getSourceCount() * getCopies();
    }
    int count = getSourceCount();
    return (count / 2 + count % 2) * getCopies();
  }
  
  public List getSourceFiles()
  {
    return this.sourceFiles;
  }
  
  public String getDocumentName() {
    return this.documentName;
  }
  
  public String getUserId2() {
    return this.userId;
  }
  
  public boolean isCollateEnabled() {
    return isCollate();
  }
  
  public boolean isStapling()
  {
    return this.stapling;
  }
  
  public boolean isPaperSizeInfoHidden() {
    return this.paperSizeInfoHidden;
  }
  
  /**
   * Subtracts both margin sets from the paper: 210 × 297 paper with 12 on each side gives origin
   * (12, 12) and size 186 × 273.
   */
  public PositionedRect getDrawableArea(SizeF paperSize)
  {
    PrintableRect drawableRect = this.margins;
    PrintableRect additionalMargins = this.extraMargins;
    
    float left = drawableRect.left + additionalMargins.left;
    float top = drawableRect.top + additionalMargins.top;
    float width = paperSize.width - (left + drawableRect.right + additionalMargins.right);
    float height = paperSize.height - (top + drawableRect.bottom + additionalMargins.bottom);
    
    return PositionedRect.fromCoords(left, top, width, height);
  }
  
  /**
   * Example: 5 logical pages, 3 copies and collate on give 15; with collate off the count stays 5.
   */
  public void setPageCount(int count) {
    this.pageCount = count;
    if (isCollateEnabled()) {
    	this.pageCount *= getCopies();
    }
  }
  
  public void setPageRects(ArrayList pageRects) {
    this.pageRects = pageRects;
  }
  
  /**
   * Zero sources return before prepareJob, and a refused prepareJob returns before printJob;
   * otherwise printJob is called even after a cancel or abort. Progress may be null, and then
   * cancellation is not polled.
   */
  protected void printPages(PrintContext printContext)
  {
    int numSourceFiles = getSourceCount();
    if (numSourceFiles <= 0) {
      return;
    }
    
    if (!printContext.prepareJob(this)) {
      return;
    }
    
    PrintJob$Progress progress = printContext.createProgress();
    if (progress != null) {
      progress.startPhysicalPagesProgress(numSourceFiles);
    }
    
    for (int i = 0; i < numSourceFiles; i++) {
      if (progress != null) {
        if (progress.isCancelled()) {
          break;
        }
        // Reports the share of pages done before page i is drawn: page 2 of 4 gives 0.5.
        progress.setPhysicalPagesProgress((float) i / numSourceFiles);
      }
      drawPage(printContext, i, progress);
      
      if (printContext.isAborted()) {
        break;
      }
    }
    
    // The full mark is posted only when the context did not abort.
    if ((!printContext.isAborted()) && (progress != null)) {
      progress.setPhysicalPagesProgress(1.0F);
    }
    
    printContext.printJob(this);
  }
  
  public void drawPage(PrintContext printContext, int pageIndex, PrintJob$Progress progress)
  {
    // Pages beyond the end of the per-image list keep the current output size.
    if (this.outputSizesForEachImage != null && this.outputSizesForEachImage.size() > pageIndex) {
      PrintSettings$OutputSize outputSize = (PrintSettings$OutputSize)this.outputSizesForEachImage.get(pageIndex);
      File srcFile = (File) this.sourceFiles.get(pageIndex);
      String ext = Util.getExtension(srcFile);
      
      // The per-image size applies only to image or bitmap files printed without N-up; the
      // assignment stays in outputSize for later pages and for getPaperArea.
      if ((Util.isImageFormat(ext) || Util.isBitmapFormat(ext)) && (this.nup == PrintSettings$Nup.NONE))
      {
        this.outputSize = outputSize;
      }
    }
    
    // A refused page is skipped without rendering and without onJobFinished.
    if (!printContext.isJobAllowed(this)) {
      Log.v("PrintUtil.PrintJob", "drawPhysicalPage: printContext.beginPage() failed.");
      return;
    }
    
    Progress jobProgress = new JobProgressAdapter(this, progress);
    
    // Each page is rendered and then closed with onJobFinished before the next one starts.
    printContext.onPageRendered(this, pageIndex, jobProgress);
    
    printContext.onJobFinished(this);
  }
  
  public void setOutputSize(PrintSettings$OutputSize outputSize) {
    this.outputSize = outputSize;
  }
  
  public void setLanguageType(ePrintLanguageType type) {
    this.languageType = type;
  }
  
  public boolean hasAccounting() {
    return this.hasAccounting;
  }
  
  public String getAccountId2() {
    return this.accountId;
  }
  
  public void setCurrentPage(int currentPage) {
    this.currentPage = currentPage;
  }
  
  public void print(PrintContext printContext) {
    printPages(printContext);
  }
  
  public String getAlternateJobName() {
    return this.alternateJobName;
  }
  
  public String getBillingId2() {
    return this.billingId;
  }
  
  public String getPasscodeForBillingId2() {
    return this.passcodeForBillingId;
  }
  
  public PrintSettings$ColorAdjustment getColorAdjustment() {
    return this.colorAdjustment;
  }
  
  public PrintSettings$ColorType getColorType() {
    return this.colorType;
  }
  
  public String getDomainName2() {
    return this.domainName;
  }
  
  public PrintSettings$DuplexType getDuplexType() {
    return this.duplexType;
  }
  
  public String getJobName() {
    return getAlternateJobName();
  }
  
  public int getPageCount() {
    return this.pageCount;
  }
  
  public SizeF getPaperArea() {
    return PaperSizes.getSize(getOutputSize());
  }
  
  public PrintSettings$OutputSize getOutputSize() {
    return this.outputSize;
  }
  
  public PrintSettings$Nup getNup() {
    return this.nup;
  }
  
  public int getCopies() {
    return this.copies;
  }
  
  public ArrayList getPageRects() {
    return this.pageRects == null ? null : this.pageRects;
  }
  
  public PrintSettings$PageSize getPageSize() {
    return this.pageSize;
  }
  
  public String getPasscodeForUserId2() {
    return this.passcodeForUserId;
  }
  
  public int getSourceCount() {
    return this.sourceFiles.size();
  }
  
  public int getCurrentPage() {
    return this.currentPage;
  }
  
  public ePrintLanguageType getLanguageType() {
    return this.languageType;
  }
  
  public PrintSettings$PaperType getPaperType() {
    return this.paperType;
  }
  
  public int getRangeTo() {
    return this.rangeTo;
  }

  public int getRangeFrom() {
    return this.rangeFrom;
  }

  public PrintSettings$Range getRange() {
    return this.range;
  }

  public PrintSettings$PaperSource getPaperSource() {
    return this.paperSource;
  }
}
