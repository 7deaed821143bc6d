/*
 * Holds a mutable set of print options with defaults: one collated copy, colour, simplex, A4
 * fitted to paper, plain paper from automatic feed, all pages, margins drawn, and a fixed fallback
 * job name. Each checked setter returns true when it stores the value. It returns false and keeps
 * the old value when it rejects a null enum, a count below one or an empty job name. The setters
 * for booleans, accounting and the per-image size list accept any value, including null, and
 * always return true. Getters return the stored references as they are.
 */
package jp.co.beltelio.printlib;

import java.util.List;

public class PrintSettings {
  /**
   * Initial value of mAlternateJobName, kept until setAlternateJobName stores a non-empty name.
   */
  static final String DEFAULT_ALTERNATE_JOB_NAME = "Print from Android";
  private int mCopies = 1;
  private boolean mCollate = true;
  /**
   * Null by default, and setAccounting also accepts null, so callers of getAccounting must handle
   * it.
   */
  private Accounting mAccounting = null;
  private PrintSettings$ColorType mColorType = PrintSettings$ColorType.COLOR;
  private PrintSettings$ColorAdjustment mColorAdjustment = PrintSettings$ColorAdjustment.NONE;
  private PrintSettings$DuplexType mDuplexType = PrintSettings$DuplexType.SIMPLEX;
  private PrintSettings$Nup mNup = PrintSettings$Nup.NONE;
  /**
   * Starts at 1, and setLogicalPageNum rejects values below 1, so it stays at least 1.
   */
  private int mLogicalPageNum = 1;
  private PrintSettings$OutputSize mOutputSize = PrintSettings$OutputSize.A4;
  /**
   * Null until set; the setter stores the caller's list reference without copying it, so later
   * changes to that list show through the getter.
   */
  private List mOutputSizeForEachImage = null;
  private PrintSettings$PageSize mPageSize = PrintSettings$PageSize.FIT_TO_PAPER_SIZE;
  private PrintSettings$Punch mPunch = PrintSettings$Punch.NONE;
  private PrintSettings$PunchPosition mPunchPosition = PrintSettings$PunchPosition.Left;
  private PrintSettings$PaperSource mSource = PrintSettings$PaperSource.AUTO;
  private PrintSettings$PaperType mPaperType = PrintSettings$PaperType.PLAIN;
  private PrintSettings$Range mRange = PrintSettings$Range.ALL_PAGES;
  /**
   * mRangeFrom and mRangeTo each start at 1, and their setters keep them at least 1.
   */
  private int mRangeFrom = 1;
  private int mRangeTo = 1;
  private boolean mShouldPaperSizeInfoHidden = false;
  private boolean mStapling = false;
  private boolean mIsDrawingMargin = true;
  private String mAlternateJobName = DEFAULT_ALTERNATE_JOB_NAME;

  public Accounting getAccounting() {
    return mAccounting;
  }

  public String getAlternateJobName() {
    return mAlternateJobName;
  }

  public PrintSettings$ColorAdjustment getColorAdjustment() {
    return mColorAdjustment;
  }

  public PrintSettings$ColorType getColorType() {
    return mColorType;
  }

  public int getCopies() {
    return mCopies;
  }

  public PrintSettings$DuplexType getDuplexType() {
    return mDuplexType;
  }

  public int getLogicalPageNum() {
    return mLogicalPageNum;
  }

  public PrintSettings$Nup getNup() {
    return mNup;
  }

  public PrintSettings$OutputSize getOutputSize() {
    return mOutputSize;
  }

  public List getOutputSizeForEachImage() {
    return mOutputSizeForEachImage;
  }

  public PrintSettings$PageSize getPageSize() {
    return mPageSize;
  }

  public PrintSettings$PaperType getPaperType() {
    return mPaperType;
  }

  public PrintSettings$Punch getPunch() {
    return mPunch;
  }

  public PrintSettings$PunchPosition getPunchPosition() {
    return mPunchPosition;
  }

  public PrintSettings$Range getRange() {
    return mRange;
  }

  public int getRangeFrom() {
    return mRangeFrom;
  }

  public int getRangeTo() {
    return mRangeTo;
  }

  public PrintSettings$PaperSource getSource() {
    return mSource;
  }

  public boolean isCollate() {
    return mCollate;
  }

  public boolean isDrawingMargin() {
    return this.mIsDrawingMargin;
  }

  public boolean isStapling() {
    return mStapling;
  }

  public boolean setAccounting(Accounting accounting) {
    this.mAccounting = accounting;
    return true;
  }

  public boolean setAlternateJobName(String alternateJobName) {
    // Both null and "" are rejected, so the job name never becomes empty; " " is accepted because
    // isEmpty only checks the length.
    if (alternateJobName == null || alternateJobName.isEmpty()) {
      return false;
    }
    this.mAlternateJobName = alternateJobName;
    return true;
  }

  public boolean setCollate(boolean collate) {
    mCollate = collate;
    return true;
  }

  public boolean setColorAdjustment(PrintSettings$ColorAdjustment colorAdjustment) {
    if (colorAdjustment == null) {
      return false;
    }
    this.mColorAdjustment = colorAdjustment;
    return true;
  }

  public boolean setColorType(PrintSettings$ColorType colorType) {
    if (colorType == null) {
      return false;
    }
    mColorType = colorType;
    return true;
  }

  /**
   * Example: setCopies(0) returns false and mCopies keeps its previous value (1 by default), while
   * setCopies(3) stores 3.
   */
  public boolean setCopies(int copies) {
    if (copies < 1) {
      return false;
    }
    mCopies = copies;
    return true;
  }

  public boolean setDrawingMargin(boolean isDrawingMargin) {
    this.mIsDrawingMargin = isDrawingMargin;
    return true;
  }

  public boolean setDuplexType(PrintSettings$DuplexType duplexType) {
    if (duplexType == null) {
      return false;
    }
    mDuplexType = duplexType;
    return true;
  }

  public boolean setLogicalPageNum(int logicalPageNum) {
    if (logicalPageNum < 1) {
      return false;
    }
    mLogicalPageNum = logicalPageNum;
    return true;
  }

  public boolean setNup(PrintSettings$Nup nup) {
    if (nup == null) {
      return false;
    }
    mNup = nup;
    return true;
  }

  public boolean setOutputSize(PrintSettings$OutputSize outputSize) {
    if (outputSize == null) {
      return false;
    }
    mOutputSize = outputSize;
    return true;
  }

  public boolean setOutputSizeForEachImage(List list) {
    this.mOutputSizeForEachImage = list;
    return true;
  }

  public boolean setPageSize(PrintSettings$PageSize pageSize) {
    if (pageSize == null) {
      return false;
    }
    this.mPageSize = pageSize;
    return true;
  }

  public boolean setPaperType(PrintSettings$PaperType paperType) {
    if (paperType == null) {
      return false;
    }
    mPaperType = paperType;
    return true;
  }

  public boolean setPunch(PrintSettings$Punch punch) {
    if (punch == null) {
      return false;
    }
    this.mPunch = punch;
    return true;
  }

  public boolean setPunchPosition(PrintSettings$PunchPosition punchPosition) {
    if (punchPosition == null) {
      return false;
    }
    this.mPunchPosition = punchPosition;
    return true;
  }

  public boolean setRange(PrintSettings$Range range) {
    if (range == null) {
      return false;
    }
    mRange = range;
    return true;
  }

  /**
   * Only the lower bound is checked and nothing compares this value with mRangeTo, so from 5 and
   * to 3 are both stored as given.
   */
  public boolean setRangeFrom(int pageNum) {
    if (pageNum < 1) {
      return false;
    }
    mRangeFrom = pageNum;
    return true;
  }

  public boolean setRangeTo(int pageNum) {
    if (pageNum < 1) {
      return false;
    }
    mRangeTo = pageNum;
    return true;
  }

  /**
   * Read back through shouldPaperSizeInfoHidden rather than a get or is getter.
   */
  public boolean setShouldPaperSizeInfoHidden(boolean isHidden) {
    this.mShouldPaperSizeInfoHidden = isHidden;
    return true;
  }

  public boolean setSource(PrintSettings$PaperSource source) {
    if (source == null) {
      return false;
    }
    mSource = source;
    return true;
  }

  public boolean setStapling(boolean stapling) {
    this.mStapling = stapling;
    return true;
  }

  public boolean shouldPaperSizeInfoHidden() {
    return this.mShouldPaperSizeInfoHidden;
  }
}
