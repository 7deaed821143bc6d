/*
 * Holds the settings of one print job, turns them into an n-up sheet geometry, and draws the job
 * through a PrintContext while reporting progress on one overall bar. Setters that affect geometry
 * only mark the layout dirty; update or layoutUpdate must run before the geometry getters, page
 * counts or drawing are used. print runs drawAllPages, which calls drawPhysicalPage for each
 * sheet; that calls drawLogicalPage for each cell, and the PageLayout draws the content. Layout
 * changes reach listeners through a post to the main looper. The nested progress classes map each
 * sub-task's 0..1 fraction into its slice of the overall bar.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 印刷設定情報を管理するクラスです．
 */
public class PrintJob {
	private static final String TAG = "PrintUtil.PrintJob";

    /**
     * Maps a sub-task's 0..1 fraction into the post-process share of the current physical page. It
     * adds ratio times the fraction to the post-process position reached when it was constructed.
     * Example: created at offset 0.2 with ratio 0.3, setProgress(0.5) reports 0.35 and
     * setProgress(1) reports 0.5. Instances created one after another, with ratios summing to 1,
     * therefore fill the post-process range in order.
     */
    public static class PagePostProcessProgress implements jp.co.beltelio.prt.PrintUtil.Printing.Progress {
    	private PrintJob.Progress _progress;
    	private float _offset;
    	private float _ratio;

    	public PagePostProcessProgress(PrintJob.Progress progress, float ratio){
    		_progress = progress;
    		// Read once here, so later setPagePostProcessProgress calls made elsewhere do not move
    		// this instance's starting point.
    		_offset = _progress.getPagePostProcessProgress();
    		_ratio = ratio;
    	}

        @Override
        public boolean isCancelled() {
            // With no parent progress there is nothing that can cancel, so the work always
            // continues.
            return _progress == null ? false : _progress.isCancelled();
        }

        @Override
        public void setProgress(float progress) {
            if (_progress != null) {
                _progress.setPagePostProcessProgress(_offset + _ratio * progress);
            }
        }
    }

    /**
     * Splits one bar into nested ranges. The first 1 − ratioTransfer is shared equally among the
     * physical pages and the rest is transfer. Inside each physical page, the first 1 −
     * ratioPagePostprocess is shared equally among its logical pages and the rest is
     * post-processing. Each setRaw method maps a local fraction one level outward until
     * setProgress receives the overall value. startPhysicalPagesProgress and
     * startLogicalPagesProgress must run with the page count before the matching set calls,
     * because they fix the per-page shares.
     */
    public static abstract class Progress {
        private static final boolean USE_SECONDARY_PROGRESS = false;

        private float _ratioPhysicalPages;
        private float _ratioTransfer;
        private float _ratioLogicalPages;
        private float _ratioPagePostprocess;
        private float _ratioAPhysicalPage;
        private float _offsetPhysicalPages;

        private float _ratioALogicalPage;
        private float _offsetLogicalPages;
        private float _offsetPagePostProcess;

        /**
         * Both ratios are fractions of their enclosing range. Example: ratioTransfer 0.2 gives the
         * physical pages 0.8 of the bar and leaves the last 0.2 for transfer.
         */
        public Progress(float ratioTransfer, float ratioPagePostprocess) {
            _ratioPhysicalPages = 1.0f - ratioTransfer;
            _ratioTransfer = ratioTransfer;
            _ratioLogicalPages = 1.0f - ratioPagePostprocess;
            _ratioPagePostprocess = ratioPagePostprocess;
        }

        public abstract boolean isCancelled();
        protected abstract void setProgress(float progress);
        protected abstract void setSecondaryProgress(float progress);

        public void startPhysicalPagesProgress(int numPages) {
            // Each sheet gets an equal share, e.g. 0.25 for 4 sheets; drawAllPages only calls this
            // with a positive count.
            _ratioAPhysicalPage = 1.0f / (float)numPages;
        }

        /**
         * Also records the value as the start of the current sheet, which later in-sheet progress
         * is added to. Example: with 4 sheets and ratioTransfer 0.2, setPhysicalPagesProgress(0.5)
         * reports 0.4 overall.
         */
        public void setPhysicalPagesProgress(float progress) {
            setRawPhysicalPagesProgress(progress);
            _offsetPhysicalPages = progress;
        }
        
        /**
         * Goes straight to setProgress with no range mapping, so the caller supplies an overall
         * value.
         */
        public void setDocumentProgress(float progress){
        	setProgress(progress);
        }
        
        /**
         * Maps 0..1 onto the tail range from 1 − ratioTransfer up to 1; with ratioTransfer 0.2, a
         * value of 0.5 reports 0.9.
         */
        public void setTransferProgress(float progress){
        	setRawTransferProgress(progress);
        }

        public void startLogicalPagesProgress(int numPages) {
            _ratioALogicalPage = 1.0f / numPages;
        }

        /**
         * Takes a fraction of the logical pages on the current sheet and records it as the start
         * of the current cell for setProgressInLogicalPage. Example: ratioPagePostprocess 0.5,
         * sheet offset 0.5 and sheet share 0.25 turn 0.5 into 0.25 in the sheet, then 0.5625 of
         * the pages, then 0.45 overall with ratioTransfer 0.2.
         */
        public void setLogicalPagesProgress(float progress) {
            setRawLogicalPagesProgress(progress);
            _offsetLogicalPages = progress;

            // Once a sheet's logical pages are complete, the post-process offset returns to zero,
            // so the next PagePostProcessProgress starts at the beginning of its range.
            if( progress == 1.0f ){
            	_offsetPagePostProcess = 0.0f;
            }
        }

        /**
         * Also stores the value as the offset that the next PagePostProcessProgress reads in its
         * constructor.
         */
        public void setPagePostProcessProgress(float progress){
        	setRawPagePostProcessProgress(progress);
        	_offsetPagePostProcess = progress;
        }
        
        public float getPagePostProcessProgress(){ return _offsetPagePostProcess; }

        /**
         * Fraction of the current cell; it is added to the cell start recorded by
         * setLogicalPagesProgress.
         */
        public void setProgressInLogicalPage(float progress) {
            setRawProgressInLogicalPage(progress);
        }

        protected void setRawPhysicalPagesProgress(float progress) {
            setProgress(_ratioPhysicalPages * progress);
        }

        /**
         * Uses the sheet offset stored by setPhysicalPagesProgress; calls through here never
         * update that offset.
         */
        protected void setRawProgressInPhysicalPage(float progress) {
            setRawPhysicalPagesProgress(_offsetPhysicalPages + _ratioAPhysicalPage * progress);
        }

        protected void setRawTransferProgress(float progress) {
            setProgress(_ratioPhysicalPages + _ratioTransfer * progress);
        }

        /**
         * Logical pages cover only the first _ratioLogicalPages of a sheet, which leaves room for
         * post-processing.
         */
        protected void setRawLogicalPagesProgress(float progress) {
            setRawProgressInPhysicalPage(_ratioLogicalPages * progress);
        }

        protected void setRawProgressInLogicalPage(float progress) {
            setRawLogicalPagesProgress(_offsetLogicalPages + _ratioALogicalPage * progress);
        }

        /**
         * Post-processing starts where the logical pages end, at _ratioLogicalPages, and fills the
         * remaining share of the sheet.
         */
        protected void setRawPagePostProcessProgress(float progress){
        	setRawProgressInPhysicalPage(_ratioLogicalPages + _ratioPagePostprocess * progress);
        }
    }

    /**
     * <code>PrintJob</code>に対する変更を監視します．
     */
    public interface OnPrintJobSettingChangedListener {
        /**
         * Called on the main looper through the handler post in layoutUpdate, not on the thread
         * that ran the update.
         */
        void onPrintJobLayoutChanged(PrintJob job);
        /**
         * Called synchronously by flipDisabled on whatever thread toggled the page.
         */
        void onPrintJobDisabledPageChanged(PrintJob job);
        void onPrintJobColorSpaceChanged(PrintJob job);
    }

    /**
     * Gap in pt between neighbouring n-up cells, used both across columns and down rows.
     */
    private final float _spaceSize = 10.0f;

    /**
     * Area on each side that cannot be printed. It defaults to 12 pt per side and is replaced by
     * setUnprintableArea.
     */
    private Margins _unprintableSize = new Margins(12, 12, 12, 12);
    /**
     * Added to the unprintable area when the print frame is computed; it stays zero because this
     * class never reassigns it.
     */
    private final Margins _printMargin = new Margins(0, 0, 0, 0);
    /**
     * Content source that computes page counts from the cell size and draws each page into its
     * cell.
     */
    private PageLayout _pageLayout;

    private CGSize _mediaSize;         // pt 単位の用紙サイズ
    /**
     * Printable rectangle on the sheet in pt: the media size less the unprintable area and margin.
     */
    private CGRect _printFrame;

    /**
     * Media, frame and cell sizes in the space the cells are drawn in. That space is the sheet
     * turned 90 degrees when _logicalPageRotate is set; otherwise these are copies of the
     * unrotated values.
     */
    private CGSize _mediaSizeRotated;
    private CGRect _printFrameRotated;
    private CGSize _logicalPageFrameSizeRotated;

    /**
     * True when the cells have the opposite orientation to the print frame, so drawing happens in
     * the rotated space.
     */
    private boolean _logicalPageRotate;
    /**
     * Cells per sheet, equal to _pageColumnCount × _pageRowCount, where both counts are taken in
     * the rotated drawing space.
     */
    private int _nUpCount;
    private int _pageRowCount;
    private int _pageColumnCount;

    /**
     * A set, so registering the same listener twice keeps one entry, and the order of notification
     * is not defined.
     */
    private HashSet<OnPrintJobSettingChangedListener> _settingListeners = new HashSet<OnPrintJobSettingChangedListener>();

    /**
     * Bound to the main looper, so layout-change callbacks run on the UI thread even when
     * layoutUpdate runs on a worker thread.
     */
    private Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * When set, together with a photo layout and 1UP, drawPhysicalPage takes each sheet's media
     * type from the layout.
     */
    private boolean _isSameAsPaperSize = false;
    private ePrintMediaType _mediaType = ePrintMediaType._A4;
    private ePrintSizeType _printSizeType = ePrintSizeType._Auto;
    private ePrintNUPType _nUpType = ePrintNUPType._2UP;
    private int _pageCopies = 1;
    private eColorSpaceType _colorSpaceType = eColorSpaceType.Color;
    private eDuplexSimplex _duplexSimplex = eDuplexSimplex.Simplex;

    private ePrintTrayType _printTrayType = ePrintTrayType.Auto;
    private ePrintPaperType _printPaperType = ePrintPaperType.Plain;
    private eColorAdjustment _colorAdjustment = eColorAdjustment.Photo;

    private ePrintLanguageType _printLanguageType = ePrintLanguageType.PCL;
    private ePageOrientation _pageOrientation = ePageOrientation.Portrait;
    private int _printRangeStart;
    private int _printRangeEnd;
    private ePrintRangeType _printRangeType;
    private boolean _enableCollate;

    /**
     * Starts true so the first update computes the geometry. Geometry setters set it only when the
     * value actually changes.
     */
    private boolean _needLayoutUpdate = true;

    /**
     * Snapshot taken by setLogicalPageCountForJobInfo; it does not follow later changes.
     */
    private int logicalPageCountForJobInfo;

    public ePrintMediaType getMediaType() {
        return _mediaType;
    }

    public void setMediaType(ePrintMediaType mediaType) {
        // Setting the same value again leaves the cached geometry valid; any change makes the next
        // layoutUpdate recompute it.
        if( _mediaType != mediaType ){
            _needLayoutUpdate = true;
        }
        _mediaType = mediaType;
    }

    public ePrintNUPType getNUpType() {
        return _nUpType;
    }

    public void setNUpType(ePrintNUPType nUpType) {
        if( _nUpType != nUpType ){
            _needLayoutUpdate = true;
        }
        _nUpType = nUpType;
    }

    public ePrintSizeType getPrintSizeType() {
        return _printSizeType;
    }

    public void setPrintSizeType(ePrintSizeType printSizeType) {
        if( _printSizeType != printSizeType ){
            _needLayoutUpdate = true;
        }
        _printSizeType = printSizeType;
    }

    public int getPageCopies() {
        return _pageCopies;
    }

    public void setPageCopies(int copies) {
        // Copies do not touch the geometry; they only scale getSheetCount and the job-info page
        // count.
        _pageCopies = copies;
    }

    public ePrintRangeType getPrintRangeType(){ return _printRangeType; }
    public int getPrintRangeStart(){ return _printRangeStart; }
    public int getPrintRangeEnd(){ return _printRangeEnd; }

    public void setPrintRangeType(ePrintRangeType printRangeType){ _printRangeType = printRangeType; }
    public void setPrintRangeStart(int start){ _printRangeStart = start; }
    public void setPrintRangeEnd(int end){ _printRangeEnd = end; }

    public boolean isCollateOn() { return this.isCollateEnable(); }

    private boolean isCollateEnable(){ return _enableCollate; }
    public void setCollateEnable(boolean flag){ _enableCollate = flag; }

    public ePrintLanguageType getPrintJobLanguageType(){ return _printLanguageType; }
    public void setJobLanguageType(ePrintLanguageType type){ _printLanguageType = type; }

    public eColorSpaceType getColorSpaceType() {
        return _colorSpaceType;
    }

    public void setColorSpaceType(eColorSpaceType colorSpaceType) {
        // A colour space change also marks the layout dirty, so the next layoutUpdate recomputes
        // and posts a layout-changed callback.
        if( _colorSpaceType != colorSpaceType ){
            _needLayoutUpdate = true;
        }
        _colorSpaceType = colorSpaceType;
    }

    public eDuplexSimplex getDuplexSimplex() {
        return _duplexSimplex;
    }

    public void setDuplexSimplex(eDuplexSimplex duplexSimplex) {
        if( _duplexSimplex != duplexSimplex ){
            _needLayoutUpdate = true;
        }
        _duplexSimplex = duplexSimplex;
    }

    /**
     * For PCL, long edge always gives vertical binding and short edge horizontal. For other
     * languages, portrait paper XOR rotated cells picks the mode: portrait without rotation gives
     * vertical binding for long edge, and either landscape paper or rotated cells flips it.
     * Simplex and any other value return null. The result depends on _logicalPageRotate as left by
     * the last layoutUpdate.
     */
    public eDuplexPageModeType getDuplexPageModeType() {
        eDuplexPageModeType duplexPageModeType = null;
        
        boolean isPaperPortrait = (_pageOrientation == ePageOrientation.Portrait);

        switch (_duplexSimplex) {
            case Duplex_LongEdge:
            case Duplex:
                duplexPageModeType =
                        (_printLanguageType == ePrintLanguageType.PCL) ?
                                eDuplexPageModeType.VerticalBinding :
                                isPaperPortrait ^ _logicalPageRotate ? eDuplexPageModeType.VerticalBinding :
                                        eDuplexPageModeType.HolizontalBinding;
                break;
            case Duplex_ShortEdge:
                duplexPageModeType =
                        (_printLanguageType == ePrintLanguageType.PCL) ?
                                eDuplexPageModeType.HolizontalBinding :
                                isPaperPortrait ^ _logicalPageRotate ? eDuplexPageModeType.HolizontalBinding :
                                        eDuplexPageModeType.VerticalBinding;
                break;
        }

        return duplexPageModeType;
    }

    public ePrintTrayType getPrintTrayType() {
        return _printTrayType;
    }

    public void setPrintTrayType(ePrintTrayType printTrayType) {
        _printTrayType = printTrayType;
    }

    public ePrintPaperType getPrintPaperType() {
        return _printPaperType;
    }

    public void setPrintPaperType(ePrintPaperType printPaperType) {
        _printPaperType = printPaperType;
    }

    public ePageOrientation getPageOrientation() {
        return _pageOrientation;
    }

    public void setPageOrientation(ePageOrientation pageOrientation) {
        // Orientation decides whether getMediaSizeFromType turns the media size, so it counts as a
        // geometry change.
        if( _pageOrientation != pageOrientation ) _needLayoutUpdate = true;
        _pageOrientation = pageOrientation;
    }

    public eColorAdjustment getColorAdjustment() {
        return _colorAdjustment;
    }

    public void setColorAdjustment(eColorAdjustment colorAdjustment) {
        _colorAdjustment = colorAdjustment;
    }

    /**
     * The authentication and account values below are only stored and returned; nothing in this
     * class reads them.
     */
    private boolean _enableAuthInfo;

    public boolean enableAuthInfo() {
        return _enableAuthInfo;
    }

    public void setEnableAuthInfo(boolean enable) {
        _enableAuthInfo = enable;
    }

    private String _userID;

    public String getUserID() {
        return _userID;
    }

    public void setUserID(String userID) {
        _userID = userID;
    }

    private String _password;

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    private String _domain;

    public String getDomain() {
        return _domain;
    }

    public void setDomain(String domain) {
        _domain = domain;
    }

    private String _accountID;

    public String getAccountID() {
        return _accountID;
    }

    public void setAccountID(String accountID) {
        _accountID = accountID;
    }

    private String _authID;

    public String getAuthID() {
        return _authID;
    }

    public void setAuthID(String authID) {
        _authID = authID;
    }

    private String _authPassword;

    public String getAuthPassword() {
        return _authPassword;
    }

    public void setAuthPassword(String authPassword) {
        _authPassword = authPassword;
    }

    public PageLayout getPageLayout() {
        return _pageLayout;
    }

    protected void setPageLayout(PageLayout pageLayout) {
        // Replacing a non-null layout with one that is not equal marks the geometry dirty. The
        // first assignment over null does not mark it.
        if(( _pageLayout != null )&&( !_pageLayout.equals(pageLayout) )){
            _needLayoutUpdate = true;
        }
        _pageLayout = pageLayout;
    }

    public eDocumentType getDocumentType(){
        // Delegates to the page layout, so one must have been set first; the same holds for the
        // other page-layout getters below.
        return _pageLayout.getDocumentType();
    }

    /**
     *
     * 印刷するコンテンツのURIを取得します．
     *
     * @return コンテンツのURI
     */
    public String getURL(){
        return _pageLayout.getURL();
    }

    /**
     *
     * 印刷するコンテンツのファイル名を取得します．
     *
     * @return コンテンツのファイル名
     */
    public String getJobFileName(){
        return "";
    }

    public void registerOnPrintJobSettingChangedListener(OnPrintJobSettingChangedListener listener) {
        _settingListeners.add(listener);
    }

    public void unregisterOnPrintJobSettingChangedListener(OnPrintJobSettingChangedListener listener) {
        _settingListeners.remove(listener);
    }

    public void update() {
        layoutUpdate();
    }

    public void layoutUpdate() {
        // Does nothing unless a setter marked the layout dirty. The flag is cleared first, then
        // frame, grid, rotation and cell size are recomputed in that order, because each step
        // reads the previous one.
        if (_needLayoutUpdate) {
            _needLayoutUpdate = false;

            // _mediaType を pt 単位の _mediaSize に変換します．
            _mediaSize = this.getMediaSizeFromType();

            // Example: 600 × 800 pt media with the default 12 pt unprintable area and zero margin
            // gives origin (12, 12) and size 576 × 776.
            _printFrame = CGRect.Make(
                    _unprintableSize.left + _printMargin.left,
                    _unprintableSize.top + _printMargin.top,
                    _mediaSize.width - (
                            _unprintableSize.left + _printMargin.left +
                                    _unprintableSize.right + _printMargin.right),
                    _mediaSize.height - (
                            _unprintableSize.top + _printMargin.top +
                                    _unprintableSize.bottom + _printMargin.bottom));

            // NUP の場合 _NUp を Xnum と Ynum に分離します．
            int divideCount;
            // Number of halvings, each doubling the cell count: 2UP gives 2 cells, 4UP 4, and 32UP
            // 32. Any other value, 1UP included, gives one cell.
            switch( _nUpType ){
                case _2UP:  divideCount = 1; break;
                case _4UP:  divideCount = 2; break;
                case _8UP:  divideCount = 3; break;
                case _16UP: divideCount = 4; break;
                case _32UP: divideCount = 5; break;
                default:    divideCount = 0; break;
            }

            CGSize frameSize = new CGSize(_printFrame.size);
            _pageColumnCount = 1;
            _pageRowCount = 1;
            // A portrait cell is halved in height, adding a row; a landscape cell is halved in
            // width, adding a column. For 4UP on 576 × 776, the first pass gives 576 × 388 with 2
            // rows, and the second gives 288 × 388 with 2 columns.
            for( int count=divideCount; count>0; count-- ){
                if( CGSize.isPortrait(frameSize) ){
                    frameSize.height /= 2.0f;
                    _pageRowCount *= 2;
                } else {
                    frameSize.width /= 2.0f;
                    _pageColumnCount *= 2;
                }
            }

            // 縦横の違いを比べて回転要否を調べています．
            _logicalPageRotate = CGSize.isPortrait(_printFrame.size) ^ CGSize.isPortrait(frameSize);
            if( _logicalPageRotate ){
                int tmp = _pageColumnCount;
                _pageColumnCount = _pageRowCount;
                _pageRowCount = tmp;
            }

            _nUpCount = _pageColumnCount * _pageRowCount;

            // print frame and page size on portrait.
            _mediaSizeRotated = new CGSize(_mediaSize);
            _printFrameRotated = new CGRect(_printFrame);
            if( _logicalPageRotate ){
                _mediaSizeRotated = CGSize.MakeRotate90Degree(_mediaSizeRotated);
                _printFrameRotated = CGRect.Make(
                        _printFrameRotated.origin.y,
                        _mediaSizeRotated.height - (_printFrameRotated.origin.x + _printFrameRotated.size.width),
                        _printFrameRotated.size.height,
                        _printFrameRotated.size.width);
            }

            // スペースを考慮した NUP ページのサイズを計算します．
            _logicalPageFrameSizeRotated = CGSize.Make(
                    (_printFrameRotated.size.width - ((_pageColumnCount-1) * _spaceSize)) / _pageColumnCount,
                    (_printFrameRotated.size.height - ((_pageRowCount-1) * _spaceSize)) / _pageRowCount
            );
            // The layout recomputes its total page count from the new cell size, but only if a
            // layout has been set.
            if (_pageLayout != null) {
                _pageLayout.calcTotalPageCount(_logicalPageFrameSizeRotated);
            }

            // Posted rather than called, so listeners run later on the main thread and read the
            // fields as they are when the runnable runs.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    broadcastOnPrintJobLayoutChanged();
                }
            });
        }
    }

    public static boolean isValidWithMediaType(ePrintMediaType mediaType,
                                               ePrintSizeType printSizeType,
                                               ePrintNUPType nUpType) {
        return isValidPrintSizeWithMediaType(printSizeType, mediaType, nUpType);
    }

    /**
     * Builds a throwaway job with default orientation and margins and no layout, then computes its
     * cell size. A fixed print size is accepted only if comprisable reports that the cell holds it
     * upright or turned 90 degrees. _Auto is always accepted because it takes the cell size
     * itself.
     */
    static boolean isValidPrintSizeWithMediaType(
            ePrintSizeType printSizeType, ePrintMediaType mediaType, ePrintNUPType nUpType){
        boolean result = true;
        if (printSizeType != ePrintSizeType._Auto) {
            PrintJob job = new PrintJob();
            job.setMediaType(mediaType);
            job.setNUpType(nUpType);
            job.setPrintSizeType(printSizeType);
            job.update();
            CGSize printSize = job.getLogicalPageSize(false);
            if (!CGSize.comprisable(job._logicalPageFrameSizeRotated, printSize) &&
                    !CGSize.comprisable(job._logicalPageFrameSizeRotated,
                            CGSize.MakeRotate90Degree(printSize))) {
                result = false;
            }
        }
        return result;
    }

    public CGSize getMediaSizeFromType() {
        // MediaSize gives the size in pt. It is turned 90 degrees when its orientation differs
        // from _pageOrientation, so landscape orientation with a taller-than-wide size yields a
        // wider-than-tall result.
        CGSize size = MediaSize.getSize(_mediaType);

        if( (_pageOrientation == ePageOrientation.Portrait) ^ CGSize.isPortrait(size) ){
            size = CGSize.MakeRotate90Degree(size);
        }

        return size;
    }

    public CGSize getMediaSize() {
        // Returns a copy, so callers cannot alter the cached geometry; it reflects the last
        // layoutUpdate.
        return new CGSize(_mediaSize);
    }

    public CGSize getMediaSizeRotated() {
        return new CGSize(_mediaSizeRotated);
    }

    /**
     * rotated=true gives the size in the rotated drawing space; false gives it upright. _Auto uses
     * the cell itself and, when not rotated, swaps a landscape cell to portrait (a 383 × 576 cell
     * is returned unchanged). A fixed size comes from MediaSize and is swapped only in rotated
     * mode when the cell is landscape, so it matches the cell's orientation.
     */
    public CGSize getLogicalPageSize(boolean rotated) {
        CGSize size;

        boolean islogicalPageFramePortrait = CGSize.isPortrait(_logicalPageFrameSizeRotated);

        switch( _printSizeType ){
            case _Auto:
                if( rotated ) {
                    size = new CGSize(_logicalPageFrameSizeRotated);
                } else {
                    if (islogicalPageFramePortrait) {
                        size = new CGSize(_logicalPageFrameSizeRotated);
                    } else {
                        size = CGSize.Make(
                                _logicalPageFrameSizeRotated.height,
                                _logicalPageFrameSizeRotated.width);
                    }
                }
                break;
            default:
                size = MediaSize.getSize(_printSizeType);
                if( rotated ){
                    if( !islogicalPageFramePortrait ){
                        size = CGSize.Make(size.height, size.width);
                    }
                }
                break;
        }

        return size;
    }

    public boolean getLogicalPageRotate() {
        return _logicalPageRotate;
    }

    public int getTotalLogicalPageCount() {
        return _pageLayout.getTotalPageCount();
    }

    public int getLogicalPageCount() {
        return _pageLayout.getPageCount();
    }

    public boolean isPageDisabled(int pageIndex, boolean isIndexTotal) {
        return _pageLayout.isPageDisabled(pageIndex, isIndexTotal);
    }

    public int flipDisabled(int pageIndex, boolean isIndexTotal) {
        // Toggles the page and notifies listeners at once on the calling thread. It returns the
        // logical page count read after the change and leaves the geometry flag alone.
        boolean disabled = !isPageDisabled(pageIndex, isIndexTotal);
        _pageLayout.setPageDisabled(disabled, pageIndex, isIndexTotal);

        broadcastOnPrintJobDisabledPageChanged();

        return this.getLogicalPageCount();
    }

    public int getPhysicalPageCount() {
        // Ceiling division by cells per sheet: 5 logical pages in 4UP give (5 + 3) / 4 = 2 sheets,
        // and 8 also give 2. _nUpCount comes from the last layoutUpdate.
        return (getLogicalPageCount() + _nUpCount - 1) / _nUpCount;
    }

    /**
     * Converts a per-job index to a total index when isIndexTotal is false. An explicit Portrait
     * or Landscape from the layout wins; Auto and any other value fall back to the job's page
     * orientation.
     */
    public boolean isContentPortrait(int pageIndex, boolean isIndexTotal, boolean useThumbnail) {

        boolean isPortrait = true;

        if (!isIndexTotal)
            pageIndex = _pageLayout.getPageTotalIndex(pageIndex);

        switch (_pageLayout.getContentOrientation(pageIndex, useThumbnail)) {
            case Portrait:
                isPortrait = true;
                break;

            case Landscape:
                isPortrait = !true;
                break;

            default:
            case Auto:
                switch (_pageOrientation) {
                    case Portrait:
                        isPortrait = true;
                        break;

                    case Landscape:
                        isPortrait = !true;
                        break;
                }
                break;
        }

        return isPortrait;
    }

    public void print(PrintContext printContext) {
        // Geometry and counts come from the last layoutUpdate; only the same-as-paper photo case
        // in drawPhysicalPage recomputes them while printing.
        drawAllPages(printContext);
    }

    protected void broadcastOnPrintJobLayoutChanged() {
        for( OnPrintJobSettingChangedListener listener : _settingListeners ){
            listener.onPrintJobLayoutChanged(this);
        }
    }

    protected void broadcastOnPrintJobDisabledPageChanged() {
        for( OnPrintJobSettingChangedListener listener : _settingListeners ){
            listener.onPrintJobDisabledPageChanged(this);
        }
    }

    protected void broadcastOnPrintJobColorSpaceChanged() {
        for( OnPrintJobSettingChangedListener listener : _settingListeners ){
            listener.onPrintJobColorSpaceChanged(this);
        }
    }

    protected void drawAllPages(PrintContext printContext) {
        int physicalPageCount = getPhysicalPageCount();
        // With zero sheets, or when beginJob refuses, nothing is drawn. Once beginJob succeeds,
        // endJob runs exactly once, including after a cancel or abort.
        if (physicalPageCount > 0 && printContext.beginJob(this)) {
            Progress progress = printContext.startProgress();

            if (progress != null) {
                progress.startPhysicalPagesProgress(physicalPageCount);
            }

            // Cancellation is checked before each sheet and abort after it. With 4 sheets, sheet 2
            // reports a physical progress of 0.5.
            for (int pageIndex = 0; pageIndex < physicalPageCount; ++pageIndex) {
                if (progress != null) {
                    if (progress.isCancelled()) break;
                    progress.setPhysicalPagesProgress(((float)pageIndex) / physicalPageCount);
                }
                drawPhysicalPage(printContext, pageIndex, progress);
                if (printContext.isAborted()) break;
            }

            // A cancel, unlike an abort, still reaches this point, so the bar moves to the end of
            // the physical range.
            if (!printContext.isAborted() && progress != null ) {
                progress.setPhysicalPagesProgress(1.0f);
            }

            printContext.endJob(this);
            if (!printContext.isAborted() && progress != null) {
                // Sets the overall value directly, covering the transfer share that physical
                // progress never reaches: with ratioTransfer 0.2, a physical progress of 1.0
                // reports only 0.8.
                progress.setProgress(1.0f);
            }
        }
    }

    public void drawPhysicalPage(PrintContext printContext, int pageIndex, Progress progress){
        // For a photo layout with same-as-paper and 1UP, each sheet takes its own media type from
        // the layout. _mediaType is overwritten and the geometry recomputed for every such sheet,
        // which also posts a layout-changed callback each time.
        if (_pageLayout instanceof PhotoPageLayout &&(_isSameAsPaperSize||_mediaType == ePrintMediaType._SameAsPaperSize) && _nUpType == ePrintNUPType._1UP) {
            _mediaType = ((PhotoPageLayout) _pageLayout).getPageSize(pageIndex);
            _needLayoutUpdate = true;
            layoutUpdate();
        }
        if (printContext.beginPage(this)) {
            GraphicsContext graphicsContext = printContext.getGraphicsContext();
            int logicalPageCount = getLogicalPageCount();
            // Cells on this sheet run from pageIndex × _nUpCount up to, but not including, the
            // smaller of the logical count and that plus _nUpCount. For 5 pages in 4UP, sheet 1
            // covers index 4 only, so rangePageCount is 1.
            int logicalPageIndex = pageIndex * _nUpCount;
            int endPageIndex = logicalPageCount;
            if (endPageIndex > logicalPageIndex + _nUpCount) {
                endPageIndex = logicalPageIndex + _nUpCount;
            }
            int rangePageCount = endPageIndex - logicalPageIndex;

            if (progress != null) {
                progress.startLogicalPagesProgress(rangePageCount);
            }

            // Saves the state so the rotation below is undone before endPage.
            graphicsContext.saveGState();

            if( _logicalPageRotate ){
                // Translating by the media width and then rotating 90 degrees makes later drawing
                // in rotated coordinates land on the sheet. findLogicalPageIndex inverts the same
                // mapping for hit testing.
                graphicsContext.translateCTM(_mediaSize.width, 0.0f);
                graphicsContext.rotateCTM(90.0f);
            }

            for (; logicalPageIndex < endPageIndex; ++logicalPageIndex) {
                if (progress != null) {
                    if (progress.isCancelled()) break;
                    // endPageIndex − rangePageCount equals the sheet's first index, so this is the
                    // cell's position on the sheet over the cell count; the second of 4 cells
                    // reports 0.25.
                    progress.setLogicalPagesProgress(((float)(logicalPageIndex - (endPageIndex - rangePageCount))) / rangePageCount);
                }

                // 書き込み用ページの origin を計算します．
                CGRect pageFrameRotated = getLogicalPageFrame(logicalPageIndex);

                // Passes false for isIndexTotal so drawLogicalPage maps the per-job index through
                // getPageTotalIndex; images may be rotated and trimmed.
                drawLogicalPage(graphicsContext, logicalPageIndex, pageFrameRotated, true, false, false, progress );

                if (printContext.isAborted()) break;
                // Moves the bar to the end of this cell's share; the next cell's
                // setLogicalPagesProgress then records its own start.
                if (progress != null) progress.setProgressInLogicalPage(1.0f);
            }
            graphicsContext.restoreGState();

            if (!printContext.isAborted() && progress != null) {
                progress.setLogicalPagesProgress(1.0f);
            }

            // Reached only when beginPage succeeded. A failed beginPage only logs, and
            // drawAllPages goes on to the next sheet.
            printContext.endPage(this);
        }
        else
        {
        	Log.v(TAG, "drawPhysicalPage: printContext.beginPage() failed.");
        }
    }

    public void drawLogicalPage(GraphicsContext graphicsContext, int pageIndex,
    		CGRect pageFrame, boolean rotateImage, boolean isIndexTotal, boolean noTrimming, Progress progress) {
        // Clip and translation both happen inside this saved state, so restoreGState removes them
        // and one cell's clip never limits the next. The layout then draws from (0, 0) across
        // pageFrame.size.
        graphicsContext.saveGState();

        // クリッピングは保存状態でする必要がある
        graphicsContext.clipToRect(pageFrame);

        // CTM を pt 単位に適応させる
        graphicsContext.translateCTM(pageFrame.origin.x, pageFrame.origin.y);

        if( !isIndexTotal ){
            pageIndex = _pageLayout.getPageTotalIndex(pageIndex);
        }

        // The rotated-space size is used so the print size matches the cell's orientation in the
        // drawing space.
        CGSize imagePrintSize = getLogicalPageSize(true);

        _pageLayout.drawPage(graphicsContext, pageIndex, pageFrame.size, imagePrintSize, rotateImage, noTrimming, progress);
        graphicsContext.restoreGState();
    }

    /**
     * Returns the total index of the cell on the given sheet that contains the point. If no cell
     * contains it, for example a point in a gap or margin, it returns the cell with the nearest
     * centre.
     */
    public int findLogicalPageIndex(
            int pageIndex, CGPoint pt) {
        // pageIndex は _nUpCount 単位のページ番号

        if( _logicalPageRotate ){
            float pts[] = new float[2];
            pts[0] = pt.x;
            pts[1] = pt.y;

            // The matrix is R(−270)·T(0, −W); its inverse maps (x, y) to (y, W − x), the same
            // mapping used for _printFrameRotated. With W = 600, (100, 200) becomes (200, 500).
            Matrix mt = new Matrix();
            mt.preRotate(-270.0f);
            mt.preTranslate(0.0f, -_mediaSize.width);

            Matrix invMt = new Matrix();
            mt.invert(invMt);
            mt = invMt;

            mt.mapPoints(pts);
            pt = CGPoint.Make(pts[0], pts[1]);
        }

        int logicalPageCount = getLogicalPageCount();
        int logicalPageIndex = pageIndex * _nUpCount;
        int endPageIndex = logicalPageCount;
        if( endPageIndex > logicalPageIndex+_nUpCount )
        {
            endPageIndex = logicalPageIndex+_nUpCount;
        }
        int foundPageIndex = -1;

        /// まず点を含むページを探す
        for( int bbsPage=logicalPageIndex; bbsPage<endPageIndex ; bbsPage++ ){
            CGRect cgPageFrameRotated = getLogicalPageFrame(bbsPage);
            RectF pageFrameRotated = new RectF(
                    cgPageFrameRotated.getLeft(), cgPageFrameRotated.getTop(),
                    cgPageFrameRotated.getRight(), cgPageFrameRotated.getBottom() );

            if( pageFrameRotated.contains(pt.x, pt.y) ){
                foundPageIndex = bbsPage;
                return _pageLayout.getPageTotalIndex(foundPageIndex);
            }
        }

        /// 直近のページを探す
        double lastLength2 = 0.0f;
        for( int bbsPage=logicalPageIndex; bbsPage<endPageIndex ; bbsPage++ ){
            CGRect cgPageFrameRotated = getLogicalPageFrame(bbsPage);
            RectF pageFrameRotated = new RectF(
                    cgPageFrameRotated.getLeft(), cgPageFrameRotated.getTop(),
                    cgPageFrameRotated.getRight(), cgPageFrameRotated.getBottom() );

            double thisLength2 = Math.pow((pageFrameRotated.left+pageFrameRotated.right)/2.0f-pt.x, 2)
                    + Math.pow((pageFrameRotated.top+pageFrameRotated.bottom)/2.0f-pt.y, 2);
            if( lastLength2 == 0.0f ){
                foundPageIndex = bbsPage;
                lastLength2 = thisLength2;
            }
            else if( lastLength2 > thisLength2 ){
                foundPageIndex = bbsPage;
                lastLength2 = thisLength2;
            }
        }

        // If the sheet has no cells in range, foundPageIndex stays −1 and is passed on as it is.
        foundPageIndex = _pageLayout.getPageTotalIndex(foundPageIndex);
        return foundPageIndex;
    }

    /**
     * Cells are numbered row by row. Example: 2UP rotated (2 columns, 1 row, 383 × 576 cell),
     * index 3 → slot 1 → column 1, row 0 → origin (12 + 393, 12) = (405, 12), ending at 788 = 12 +
     * 776.
     */
    private CGRect getLogicalPageFrame(int logicalPageIndex){
        int indexAtPage = logicalPageIndex % _nUpCount;
        int columnPos = indexAtPage % _pageColumnCount;
        int rowPos = (indexAtPage / _pageColumnCount) % _pageRowCount;

        // スペースサイズ(PointSize)
        CGRect pageFrameRotated = CGRect.Make(
                _printFrameRotated.origin.x + (columnPos*(_logicalPageFrameSizeRotated.width + _spaceSize)),
                _printFrameRotated.origin.y + (rowPos*(_logicalPageFrameSizeRotated.height + _spaceSize)),
                _logicalPageFrameSizeRotated.width,
                _logicalPageFrameSizeRotated.height
        );

        return pageFrameRotated;
    }

    public void setLogicalPageCountForJobInfo(){
        // With collate on, the count is multiplied by the copies: 5 pages and 3 copies give 15;
        // with collate off it stays 5.
        logicalPageCountForJobInfo=getLogicalPageCount();
        if(isCollateOn()){logicalPageCountForJobInfo*=getPageCopies();}
    }

    public int getLogicalPageCountForJobInfo(){
        return logicalPageCountForJobInfo;
    }

    /**
     * Set by callers as given; nothing here derives it.
     */
    private int physicalPageCountForJobInfo;

    public void setPhysicalPageCountForJobInfo(int n){
        physicalPageCountForJobInfo = n;
    }

    public int getPhysicalPageCountForJobInfo(){
        return physicalPageCountForJobInfo;
    }

    private ArrayList<String> pageInfo;


    /**
     * ジョブ情報としてのページ情報を取得します．
     *
     * @return ページ情報
     */
    public ArrayList<String> getPageInfo(){
        // Returns the stored list itself, not a copy, and null when none was set.
        return (pageInfo==null?null:pageInfo);
    }

    /**
     * ジョブ情報としてのページ情報を設定します．
     *
     * @param _pageinfo ページ情報
     */
    public void setPageInfo(ArrayList<String> _pageinfo){
        pageInfo=_pageinfo;
    }

    /**
     * 消費シート数を取得します．
     *
     * @return 消費シート数
     */
    public int getSheetCount(){
        int i = 0;
        if(getDuplexSimplex().equals(eDuplexSimplex.Simplex)){
            i=getPhysicalPageCount()*getPageCopies();
        }
        else{
            int page=getPhysicalPageCount();
            int set = ((page/2)+(page%2));
            i = getPageCopies() * set;
        }
        return i;
    }

    /**
     * 印刷不可領域を設定します．
     * @param left Margins
     * @param top Margins
     * @param right Margins
     * @param bottom Margins
     */
    public void setUnprintableArea(float left, float top, float right, float bottom){
        // This marks the layout dirty, so the new margins take effect at the next layoutUpdate.
        _unprintableSize = new Margins(left,top,right,bottom);
        _needLayoutUpdate = true;
    }

    /**
     * Same as paper sizeによる設定をPrintJobクラスに保存します．
     *
     * @param _job Same as paper sizeが選択された時のジョブ
     */
    public void saveSameAsPaperSize(PrintJob _job){
        // Only when the other job uses same-as-paper are both flags set. Otherwise neither is
        // changed, and nothing here clears them.
        if(_job.getMediaType()==ePrintMediaType._SameAsPaperSize){
            _isSameAsPaperSize = true;
            _job.setSameAsPaperSize(true);
        }
    }

    /**
     * ジョブごとのSame as paper size設定が可能か否かを設定します．
     *
     * @param b 設定の可否
     */
    public void setSameAsPaperSize(boolean b){
        _isSameAsPaperSize=b;
    }

    /**
     * ジョブごとのSame as paper size設定が可能かを取得します．
     *
     * @return 設定可否
     */
    public boolean isSameAsPaperSize(){
        return _isSameAsPaperSize;
    }

    /**
     * Forwards to setDocumentProgress, which takes overall values without range mapping. Because
     * the constructor sets ratio to zero, each setProgress reports the offset unchanged until
     * updateOffsetAndRatio sets a range. With offset 0.1 and ratio 0.4, a value of 0.5 becomes
     * 0.3.
     */
    public static class PutContentsBrigdeProgress implements jp.co.beltelio.prt.PrintUtil.Printing.Progress {
        private PrintJob.Progress _progress;
        private float _offset;
        private float _ratio;

        public PutContentsBrigdeProgress(PrintJob.Progress progress){
            _progress = progress;
            _offset = 3.0f;
            _ratio = 0.0f;
        }

        @Override
        public boolean isCancelled() {
            return _progress == null ? false : _progress.isCancelled();
        }

        @Override
        public void setProgress(float progress) {
            if (_progress != null) {
                _progress.setDocumentProgress(_offset + _ratio * progress);
            }
        }

        public float getRatio(){ return _ratio; }

        public float getOffset(){ return _offset; }

        public void updateOffsetAndRatio(float offset, float ratio){
            _offset = offset;
            _ratio = ratio;
        }
    }

    /**
     * Maps 0..1 onto the first 0.3 of the transfer range; TransferProgress covers 0.3 to 1.0, so
     * used in that order the two fill the transfer range once. With ratioTransfer 0.2, a finished
     * PutPageProgress reports 0.8 + 0.2 × 0.3 = 0.86 overall.
     */
    public static class PutPageProgress implements jp.co.beltelio.prt.PrintUtil.Printing.Progress {
        private PrintJob.Progress _progress;
        private float _offset;
        private float _ratio;

        public PutPageProgress(PrintJob.Progress progress){
            _progress = progress;
            _offset = 0.0f;
            _ratio = 0.3f;
        }

        @Override
        public boolean isCancelled() {
            return _progress == null ? false : _progress.isCancelled();
        }

        @Override
        public void setProgress(float progress) {
            if (_progress != null) {
                _progress.setTransferProgress(_offset + _ratio * progress);
            }
        }
    }

    /**
     * Maps 0..1 onto 0.3..1.0 of the transfer range, continuing where PutPageProgress ends; 0.5
     * becomes 0.65.
     */
    public static class TransferProgress implements jp.co.beltelio.prt.PrintUtil.Printing.Progress {
        private PrintJob.Progress _progress;
        private float _offset;
        private float _ratio;

        public TransferProgress(PrintJob.Progress progress){
            _progress = progress;
            _offset = 0.3f;
            _ratio = 0.7f;
        }

        @Override
        public boolean isCancelled() {
            return _progress == null ? false : _progress.isCancelled();
        }

        @Override
        public void setProgress(float progress) {
            if (_progress != null) {
                _progress.setTransferProgress(_offset + _ratio * progress);
            }
        }
    }

}
