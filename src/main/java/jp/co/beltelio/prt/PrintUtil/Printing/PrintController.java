/*
 * Runs one print job on a worker thread and reports the outcome as a PrintError. start or
 * startPrint stores the target, listener and context, then starts a PrintThread; the static
 * runPrint forwards to doPrint, which checks the target, asks the subclass's prepareSettings for
 * the address, model and capabilities, connects, and then takes one of three paths: rendered page
 * images sent through PrintManager, rendered pages turned into a BPDL spool file and transferred,
 * or the document file sent unchanged. Each failure stores an error code and detail through
 * setErrorInfo before returning. onPrintFinished records analytics and the job record, then
 * finishPrint waits for the worker, closes the dialogs and notifies the listener. The cancelled
 * flag is checked between steps, and progress from 0 to 1 is spread over a 0 to 100 dialog through
 * progressWeight and remainingWeight.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import app.pdf.print.core.setting.option.PrintMode;
import app.pdf.print.core.setting.option.PrinterSpec;
import app.pdf.render.PrintRenderer;
import app.pdf.render.RenderedJob;
import app.printing.sdk.common.settings.Resolution;
import app.printing.sdk.common.settings.device.MarginType;
import app.printing.sdk.common.settings.device.MediaType;
import app.printing.sdk.common.settings.device.PrinterModel;
import jp.co.beltelio.printlib.OutputTarget;
import jp.co.beltelio.printlib.OutputTargetNetworkPrinter;
import jp.co.beltelio.printlib.PrintCapability;
import jp.co.beltelio.printlib.PrintManager;
import jp.co.beltelio.printlib.PrintSettings;
import jp.co.beltelio.prt.PrintUtil.AnalyticsTracker2;
import jp.co.beltelio.prt.PrintUtil.DeviceManager;
import jp.co.beltelio.prt.PrintUtil.JobTimeRecord;
import jp.co.beltelio.prt.PrintUtil.LogUtil;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PrinterPreferences;
import jp.co.beltelio.prt.PrintUtil.PrintJobs;
import jp.co.beltelio.prt.PrintUtil.PrintUtilApp;
import jp.co.beltelio.prt.PrintUtil.ReviewHelper;
import jp.co.beltelio.prt.PrintUtil.SourceFilePreferenceModel;

/**
 * Subclasses supply only prepareSettings; connection, conversion, sending, cancellation and
 * progress reporting are all handled here.
 */
public abstract class PrintController {

    private static final String TAG = "PrintController";

    // 印刷機からの各種情報を管理
    private DeviceManager printTarget;
    // 結果を上位に返す
    private PrintResultListener resultListener;

    // 印刷操作に関する情報
    PrintJob2 printJob;
    // エラーコード
    private String errorCode = "";
    /**
     * errorCode is the error flag: hasError tests only whether it is non-empty, and errorDetail is
     * sent beside it to analytics.
     */
    private String errorDetail = "";

    // ハンドラ
    Handler handler;
    /**
     * Created anew on each sending path in doPrint; until then cancel and cancelFor can only set
     * the flag, because there is no manager to stop.
     */
    PrintManager printManager;
    // printlib
    OutputTargetNetworkPrinter networkPrinter;
    // printlib用のデータ
    File spoolFile;
    /**
     * Set by startPrint; finishPrint joins it and clears it again.
     */
    private Thread worker;

    private ProgressDialog progressDialog;
    private AlertDialog abortDialog;
    private ProgressListener progressListener;
    /**
     * Set by cancel and cancelFor; nothing in this class sets it back to false, so a cancelled
     * controller stays cancelled.
     */
    private boolean cancelled;

    // キャッシュ
    File printDataCacheDir;
    /**
     * progressWeight is the bar share before the main step and remainingWeight the rest, so the
     * two always add up to 1 (0.3 + 0.7 by default; setProgressWeight keeps the sum).
     */
    private float progressWeight = 0.3f;
    private float remainingWeight = 0.7f;

    // BPDL変換
    PrintRenderer converter = null;
    private Context context;
    PrintUtilApp application;

    private final int maxProgress = 100;

    /**
     * The handler is bound to the main looper, so work posted to it runs on the UI thread whatever
     * thread builds the controller.
     */
    public PrintController(PrintJob2 printJob) {
        this.progressListener = null;
        this.handler = new Handler(Looper.getMainLooper());
        this.printManager = null;
        this.networkPrinter = null;
        this.spoolFile = null;
        this.printDataCacheDir = null;
        this.printJob = printJob;
    }

    /** Printing a file on your printer.
         * @param printTarget - represents a printing target
         */
    public void start(DeviceManager printTarget, PrintResultListener resultListener, Activity activity){
        // The progress dialog is shown before the worker starts; startPrint on its own shows no
        // dialog and reports only through the ProgressListener.
        showProgressDialog(activity);
        startPrint(printTarget, resultListener, null, activity);
    }

    /**
     * All fields are assigned before worker.start(), so the new thread sees them; a second call
     * replaces the worker reference without stopping the first thread.
     */
    public void startPrint(DeviceManager printTarget, PrintResultListener listener, ProgressListener progressListener, Context context){
        this.printTarget = printTarget;
        this.resultListener = listener;
        this.progressListener = progressListener;
        this.context = context;

        worker = new PrintThread(this, context);
        // Runs the print thread below normal priority: 5 - 2 = 3.
        worker.setPriority(Thread.NORM_PRIORITY-2);
        worker.start();
    }

    // 印刷スレッドから印刷処理を呼び出す
    static PrintError runPrint(PrintController controller, Context context) {
        return controller.doPrint(context);
    }

    // 印刷スレッドからエラーコードを状態コードに変換する
    static PrintError toPrintStatus(PrintController controller, String errorCode) {
        return controller.statusFromErrorCode(errorCode);
    }

    // 印刷時の状態コードを返す
    private PrintError doPrint(Context context) {
        // The context must be an Activity whose Application is a PrintUtilApp, or a PrintUtilApp
        // itself; anything else fails the cast. onPrintFinished and convertPdfToImages rely on
        // this field.
        this.application = context instanceof Activity ? (PrintUtilApp)((Activity) context).getApplication() : (PrintUtilApp)context;
        // The cache directory lives under the app's internal cache; delete() only removes it if it
        // is empty, and mkdir() then makes sure it exists.
        this.printDataCacheDir = new File(context.getCacheDir().getAbsolutePath() + "/printDataCache");
        if (printDataCacheDir.exists()) {
            printDataCacheDir.delete();
        }
        printDataCacheDir.mkdir();
        PrintJob2 job = this.printJob;

        // 印刷先が選択されているかの確認
        if (!this.printTarget.hasValidConnection()) {
            Log.i(TAG, "isPrinterSelected() returns false.");
            return PrintError.no_printer_selected;
        }

        // 印刷設定の準備
        PrintJob3 printSettingsInfo = prepareSettings(printTarget);
        InetSocketAddress address = printSettingsInfo.address;
        String modelName = printSettingsInfo.modelName;
        PrintCapability.Support pdfSupp = printSettingsInfo.pdfSupport;
        PrintCapability.Support xdwSupp = printSettingsInfo.xdwSupport;
        boolean duplexSupported = printSettingsInfo.twoSided;

        // ジョブの情報をセット
        if (!this.printJob.isPreview()) {
            this.printJob.setDocumentName(modelName);
        }
        this.printJob.setTwoSided(duplexSupported);

        // アドレス解決できたか
        if (address == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String selectBy = pref.getString("printer_selectby", "");
            this.setErrorInfo("ERR_RESOLVE_ADDRESS_FAILED", selectBy);
            return PrintError.resolve_address_failed;
        }

        // プリンタにつなぐ
        this.networkPrinter = new OutputTargetNetworkPrinter(address, PrinterPreferences.getQueue(context));
        networkPrinter.setModelName(modelName);
        networkPrinter.setPdfDirectSupport(pdfSupp);
        networkPrinter.setXdwDirectSupport(xdwSupp);
        networkPrinter.setRemainSpoolFileFlag(true);
        // A null string means the printer answered; any other string becomes the error detail.
        // Once this passes, the printer object is told not to run its connection check again.
        String connectionError = networkPrinter.checkConnectionWithErrorString();
        if (connectionError != null) {
            this.setErrorInfo("ERR_CHECK_CONNECTION", connectionError);
            Log.e(TAG, "checkConnection(" + address.getAddress().getHostAddress() + ") failed.");
            return PrintError.printer_not_responded;
        }
        networkPrinter.disableCheckConnection(true);

        // 種類と拡張子の確認
        DocumentFormat filetype = this.printJob.getContentType();
        if (this.printJob.getPageCount() == 0 && (filetype == DocumentFormat.PDF || filetype == DocumentFormat.XBD || filetype == DocumentFormat.XDW)) {
            this.printJob.setBillingId(PrintingHelper.convertToPdf(context, this.printJob.getLayoutName()));
        }
        // PDF印刷が非サポートの機種でPDFのときは画像にして印刷する
        boolean convertToFXPS = false;
        // PDF on a printer without PDF support is rendered to images; XBD or XDW without DocuWorks
        // support cannot be printed at all; every other type is sent as it is.
        if (filetype == DocumentFormat.PDF) {
            if (pdfSupp == PrintCapability.Support.UNSUPPORTED) {
                // 画像にする
                convertToFXPS = true;
            }
        } else if (filetype == DocumentFormat.XBD || filetype == DocumentFormat.XDW) {
            // DocuWorksが非サポートのときは印刷できない
            if (xdwSupp == PrintCapability.Support.UNSUPPORTED) {
                return PrintError.docuworks_not_supported;
            } else {
                convertToFXPS = false;
            }
        }

        // Cancellation is returned as no_error; finishPrint and onPrintFinished tell it apart
        // through isCancelled.
        if (isCancelled()) {
            return PrintError.no_error;
        }

        // プリンタの対応を確認してPCL用かHBPL用かを決める。
        final OutputTarget.PDLType fxpsType = networkPrinter.getPDLTypeForImage();
        // mapPdlType gives the default kind; when a PDF is rendered the switch below overrides it,
        // e.g. a PCL printer turns the PDF job into PCL, and HBPL_ALLA, HBPL_JBIG or BPDL turn it
        // into HBPL.
        DocumentFormat2 type = mapPdlType(filetype, fxpsType);
        if (convertToFXPS) {
            switch (fxpsType) {
                case HBPL_ALLA:
                case HBPL_JBIG:
                case BPDL:
                    type = DocumentFormat2.HBPL;
                    break;

                case PCL:
                    type = DocumentFormat2.PCL;
                    break;

                default:
                    type = DocumentFormat2.Unknown;
                    break;
            }

            // PDF->HBPL/PCL
            PrintError res = convertPdfToImages(job, context);

            if (res != PrintError.no_error) {
                return res;
            }
            // Marking the content as images sends a rendered PDF down the same branch as an image
            // job.
            filetype = DocumentFormat.IMAGE;
        }
        job.setKind(type);

        if (isCancelled()) {
            return PrintError.no_error;
        }

        // printlib
        List<File> spoolFiles = new ArrayList<File>();

        // Image branch: pages are drawn into files, then sent as PCL or HBPL through PrintManager,
        // or as a BPDL spool file.
        if (filetype == DocumentFormat.IMAGE) {
            // HBPL/PCL
            // 用紙サイズチェック
            if (!checkMediaTypes(fxpsType, this.printJob)) {
                Log.e(TAG, "checkMediaType() failed");
                return PrintError.illegal_print_parameter;
            }

            Log.d(TAG, "Drawing physical page start");

            // レイアウトを組む
            final PrintPageDrawer drawer = new PrintPageDrawer(printJob, printDataCacheDir, new PrintCallbackAdapter(this), context);
            // With logical pages the drawing step gets no share of the bar, so later progress
            // fills all of it.
            if (drawer.usesLogicalPages()) {
                setProgressWeight(0f);
            }
            // BPDL output is drawn as JPEG pages, which writeBpdlSpool later renders.
            if (fxpsType == OutputTarget.PDLType.BPDL) {
                drawer.setUseJpeg(true);
            }

            // 物理ページを生成する
            List<File> physicalPages = drawer.drawPages(this);

            if (isCancelled()) {
                return PrintError.no_error;
            }

            // A null or empty list counts as a drawing failure; an error code already set by the
            // drawer is kept rather than overwritten.
            if (physicalPages == null || physicalPages.isEmpty()) {
                Log.e(TAG, "Drawing physical page failed");
                if (!hasError()) {
                    setErrorInfo("ERR_DRAW_PHISICAL_PAGE", "");
                }
                return PrintError.draw_physical_page_failed;
            }
            Log.d(TAG, "Drawing physical page finished");
            for (File f: physicalPages) {
                Log.d(TAG, f.getAbsolutePath());
            }

            // For PCL and HBPL printers the drawn pages go straight to PrintManager with the job's
            // media settings.
            if (fxpsType != OutputTarget.PDLType.BPDL) {
                // ハンドラ
                PrintProgressClient callback = new PrintProgressClient(this, this.printJob, convertToFXPS);
                PrintSettings settings = this.printJob.getMediaSettings();

                // Only rendered PDFs get collate and per-image sizes; per-image sizes are applied
                // only for 1-up when the cell frame count equals the page count, e.g. 3 frames for
                // 3 pages.
                if (convertToFXPS) {
                    settings.setCollate(this.printJob.isCollate());
                    if (this.printJob.isSameAsPaperSize()) {
                        if (this.printJob.getNup() == NupMode._1UP) {
                            List cellFrames = this.printJob.getCellFrames();
                            if (cellFrames != null && cellFrames.size() == physicalPages.size()) {
                                settings.setOutputSizeForEachImage(cellFrames);
                            }
                        }
                        settings.setShouldPaperSizeInfoHidden(true);
                    }
                }
                // Any fixed rotation turns the drawing margin off; only _Auto keeps it.
                if (this.printJob.getRotation() != ImageSize._Auto) {
                    settings.setDrawingMargin(false);
                }

                // 印刷
                this.printManager = new PrintManager(context, callback);
                int result = this.printManager.print(physicalPages, settings, this.networkPrinter);
                // Any non-zero result stores an error code through reportPrintError and becomes
                // print_failed.
                if (result != 0) {
                    this.reportPrintError(result);
                    return this.resultFromCode(result);
                }
            } else {
                // BPDL path: pages are rendered into one spool file in the cache directory, then
                // that file is sent.
                this.spoolFile = PrintingHelper.createTempFileSafe("spool_", ".prn", this.printDataCacheDir);

                // スプールファイルを作る
                PrintError bpdlResult = writeBpdlSpool(this.printJob, physicalPages, this.spoolFile, context);
                if (bpdlResult != PrintError.no_error) {
                    return bpdlResult;
                }

                // A cancel during rendering leaves a partial spool file, so the send is skipped.
                if (isCancelled()) {
                    return PrintError.no_error;
                }

                // プリンタに送る
                PrintPreviewProgressClient callback = new PrintPreviewProgressClient(this, job, convertToFXPS);
                this.printManager = new PrintManager(context, callback);
                int result = this.printManager.transferSpoolJob(this.spoolFile, job.getDescription(), this.networkPrinter);
                if (result != 0) {
                    this.reportPrintError(result);
                    return this.resultFromCode(result);
                }
            }
            // HBPL/PCLなので終わり
            return PrintError.no_error;
        } else {
            // 拡大縮小なしで用紙サイズが原稿と同じときは用紙サイズに合わせる
            if (this.printJob.getPageScaling() == ScalingMode.No_Scaling && this.printJob.getPaperSize() == PaperSize._SameAsPaperSize) {
                Log.d(TAG, "cancel page size");
                this.printJob.setPageScaling(ScalingMode.Fit_to_Paper_Size);
            }
        }
        // The direct document path has no drawing step, so its progress covers the whole bar.
        this.setProgressWeight(0);

        File layoutFile = null;
        // An empty layout name means the document is only reachable by content URI and is first
        // copied into the cache; any failure there, caught or null, ends with
        // ERR_COPY_DOCUMENT_TO_CACHE.
        if (this.printJob.getLayoutName().equals("")) {
            // コンテントURIからキャッシュディレクトリにコピーする
            String absolutePath = null;
            try {
                absolutePath = PrintingHelper.copyUriToCache(context, ((SourceFilePreferenceModel) job).toColorType(), this.printDataCacheDir).getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (absolutePath == null) {
                this.setErrorInfo("ERR_COPY_DOCUMENT_TO_CACHE", "");
                return PrintError.print_failed;
            }
            layoutFile = new File(absolutePath);
        } else {
            layoutFile = new File(job.getLayoutName());
        }
        spoolFiles.add(layoutFile);

        // ハンドラ
        PrintStatusHandler callback = new PrintStatusHandler(this, this.printJob, convertToFXPS);
        PrintSettings settings = this.printJob.getPrintSettings();

        // 印刷開始
        this.printManager = new PrintManager(context, callback);
        int result = this.printManager.print(spoolFiles, settings, this.networkPrinter);
        if (result != 0) {
            this.reportPrintError(result);
            return this.resultFromCode(result);
        }
        return PrintError.no_error;
    }

    /**
     * Maps the content type to the job kind: IMAGE becomes PCL only for PCL printers and HBPL for
     * every other image language, including BPDL; unlisted types become Unknown.
     */
    private DocumentFormat2 mapPdlType(DocumentFormat type, OutputTarget.PDLType fxpsType) {
        // OutputTargetNetworkPrinterで判定されたPDL種別をもとに設定する
        switch (type) {
            case PDF:
                return DocumentFormat2.PDF;
            case XDW:
                return DocumentFormat2.XDW;
            case XBD:
                return DocumentFormat2.XBD;
            case IMAGE:
                if (fxpsType == OutputTarget.PDLType.PCL) {
                    return DocumentFormat2.PCL;
                }
                return DocumentFormat2.HBPL;
            default:
                return DocumentFormat2.Unknown;
        }
    }

    /**
     * Collapses any non-zero library result to print_failed; the detail is in the error code set
     * by reportPrintError.
     */
    private PrintError resultFromCode(int code) {
        if (code == 0) {
            return PrintError.no_error;
        }
        return PrintError.print_failed;
    }

    // エラーコードから状態コードを返す
    private PrintError statusFromErrorCode(String code) {
        if (code.equalsIgnoreCase("ERR_RESOLVE_ADDRESS_FAILED")) {
            return PrintError.resolve_address_failed;
        }
        if (code.equalsIgnoreCase("ERR_CHECK_CONNECTION") || code.equalsIgnoreCase("ERR_PRINTER_CANT_OPEN")) {
            return PrintError.printer_not_responded;
        }
        if (code.equalsIgnoreCase("ERR_INVALID_PRINT_PARAM")) {
            return PrintError.illegal_print_parameter;
        }
        return PrintError.print_failed;
    }

    // ラスタライズ
    private PrintError convertPdfToImages(PrintJob2 job, Context context) {
        int pageMin = 0;
        int pageMax = 0;
        // Bounds are read only for _SpecifyPages; otherwise both stay 0. A range of 3 to 5 passes,
        // 5 to 3 fails with ERR_TRANSFORM_PDF_TO_IMAGE_INVALID_RANGE.
        if (job.getRange().equals(PageRangeMode._SpecifyPages)) {
            pageMin = job.getRangeFrom();
            pageMax = job.getRangeTo();
        }

        // ページ抽出設定が正しいかの確認
        if (pageMin > pageMax) {
            this.setErrorInfo("ERR_TRANSFORM_PDF_TO_IMAGE_INVALID_RANGE", "");
            return PrintError.print_failed;
        }

        // キャッシュからファイルを読み込む
        String path = job.getLayoutName();
        // If the copy from the content URI throws, path stays empty, no images are made, and the
        // method ends with ERR_PRINT_IMAGE_EMPTY.
        if (TextUtils.isEmpty(path)) {
            try {
                path = PrintingHelper.copyUriToCache(context, ((SourceFilePreferenceModel) job).toColorType(), printDataCacheDir).getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 画像に変換
        List images = null;
        if (!TextUtils.isEmpty(path)) {
            // Rendered images go under the external cache; this path needs getExternalCacheDir to
            // be non-null.
            File cacheDir = new File(context.getExternalCacheDir().getAbsolutePath() + "/printCache");
            if (cacheDir.exists()) {
                cacheDir.delete();
                cacheDir.mkdir();
            }
            PdfPageRenderer renderer = new PdfPageRenderer(context, cacheDir.getAbsolutePath(), true);
            boolean opened = renderer.open(path, pageMin, pageMax);
            if (opened) {
                images = renderer.getPages();
            }
        }

        if (isCancelled()) {
            return PrintError.no_error;
        }

        // application is set at the start of doPrint; without it no job can be created from the
        // images.
        if (images == null || images.isEmpty() || application == null) {
            this.setErrorInfo("ERR_PRINT_IMAGE_EMPTY", "");
            return PrintError.print_failed;
        }

        // 画像からジョブを作成
        int jobId = PrintJobs.createPagesJob(this.application, images, Boolean.valueOf(false));
        this.printJob = PrintJobs.getPrintJobById(this.application, jobId);

        // 画像の方向から向き設定に反映
        SizeFloat imageSize = ((PrintImage) images.get(0)).getSize(false);
        PageOrientation orientation = imageSize.height >= imageSize.width ? PageOrientation.Portrait : PageOrientation.Landscape;
        job.setOrientation(orientation);

        // 印字オプション設定に反映
        this.printJob.applyPaperRules(job);

        // 印刷設定を保存
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("doc_print_karin_page_copies", String.valueOf(job.getCopies()));
        edit.putString("doc_print_karin_collate_onoff", job.isCollate() ? "On" : "Off");
        edit.putString("doc_print_karin_colorspace_type", String.valueOf(job.getColorMode()));
        edit.putString("doc_print_karin_nup_type", String.valueOf(job.getNup()));
        edit.putString("doc_print_karin_range_type", String.valueOf(PageRangeMode._All));
        edit.putString("doc_print_karin_duplex_simplex", String.valueOf(job.getDuplex()));
        edit.putString("doc_print_karin_page_orientation", String.valueOf(job.getOrientation()));
        edit.putString("doc_print_karin_size_type", String.valueOf(job.getRotation()));
        edit.putString("doc_print_karin_tray_type", String.valueOf(job.getPaperSource()));
        edit.putString("doc_print_karin_paper_type", String.valueOf(job.getPaperType()));
        PaperSize papersize = job.getPaperSize();
        // A same-as-paper size is kept only for 1-up; with 2-up or more, A4 is stored instead.
        if (papersize.equals(PaperSize._SameAsPaperSize) && job.getNup() != NupMode._1UP) {
           papersize = PaperSize._A4;
        }
        edit.putString("doc_print_karin_media_type", String.valueOf(papersize));
        // commit() writes synchronously, so the values are stored before refresh() runs on the new
        // job.
        edit.commit();
        this.printJob.refresh();

        return PrintError.no_error;
    }

    // BPDLのデータ作成
    private PrintError writeBpdlSpool(PrintJob2 job, List<File> pageFiles, File spoolFile, Context context) {
        String tempDir = context.getExternalCacheDir().getAbsolutePath() + "/BPDL";
        // Progress from the renderer is forwarded through a handler on the main looper.
        Handler handler = new Handler(context.getMainLooper());

        // 作業ディレクトリ
        File workingsFolder = new File(tempDir);
        if (!workingsFolder.exists()) {
            workingsFolder.mkdir();
        }

        try {
            // スプールファイルを作る
            app.pdf.print.job.PrintSettings settings = new app.pdf.print.job.PrintSettings();
            settings.mode = PrintMode.Photographic;
            settings.size = new Resolution(300, 300);
            settings.marginType = MarginType.Normal;
            settings.paperSize = job.toPrintLibPaperSize();
            settings.duplex = app.printing.sdk.common.settings.DuplexMode.Simplex;
            settings.mediaType = MediaType.Plain;
            settings.colorMode = app.printing.sdk.common.settings.ColorMode.Grayscale;
            settings.copies = job.getCopies();
            settings.scaling = app.pdf.print.core.setting.option.ScalingMode.UniformFitToPrintableArea;
            PrinterSpec options = new PrinterSpec();
            options.model = PrinterModel.PCL_BrotherMonochrome;
            // Kept in a field, so the renderer stays reachable after this method returns.
            converter = PrintRenderer.create(options, new ScanProgressForwarder(this, handler));

            RenderedJob output = converter.render(settings, pageFiles, workingsFolder);

            FileOutputStream out = new FileOutputStream(spoolFile);

            // ファイルサイズ計算
            int fileLength = output.length();

            // 書き込む
            int chunkSize = 1024;
            byte[] buffer = new byte[1024];
            // Copies the rendered output in blocks of up to 1024 bytes until read returns -1; on
            // cancel it cancels and closes the output and stops, leaving the spool file
            // incomplete.
            while (true) {
                int buflen = output.read(buffer, 0, buffer.length);
                if (buflen == -1) {
                    break;
                }
                if (isCancelled()) {
                    output.cancel();
                    output.close();
                    break;
                }
                out.write(buffer, 0, buflen);
                fileLength -= chunkSize;
                if (chunkSize > fileLength) {
                    chunkSize = fileLength;
                }
            }
            Log.d(TAG, "copy end");
            Log.i(TAG, "spool file completed.");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            this.setErrorInfo("ERR_BPDL_CON_FILENOTFOUND", e.toString());
            return PrintError.print_failed;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, String.valueOf(e.getMessage()));
            this.setErrorInfo("ERR_BPDL_CON_EXCEPTION", e.toString());
            return PrintError.print_failed;
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            this.setErrorInfo("ERR_BPDL_CON_THROWABLE", e.toString());
            return PrintError.print_failed;
        } finally {
            PrintingHelper.deleteRecursively(workingsFolder);
        }
        return PrintError.no_error;
    }

    /**
     * For same-as-paper 1-up jobs every page size of a PageLayout is checked and any unsupported
     * one fails; a layout of another type passes. Any other job checks only its chosen paper size.
     */
    private boolean checkMediaTypes(OutputTarget.PDLType fxpsType, PrintJob2 job2) {
        PaperSize size = job2.getPaperSize();
        NupMode nup = job2.getNup();
        if (size.equals(PaperSize._SameAsPaperSize) && nup.equals(NupMode._1UP)) {
            PageSelection layout = job2.getLayout();
            if (layout instanceof PageLayout) {
                for (int i = 0; i < layout.getUnselectedCount(); i++) {
                    if (!OutputTarget.checkMediaType(fxpsType, job2.toOutputSize(((PageLayout) layout).getPageData(i)))) {
                        return false;
                    }
                }
            }
            return true;
        }
        if (!OutputTarget.checkMediaType(fxpsType, job2.toOutputSize(job2.getPaperSize()))) {
            return false;
        }
        return true;
    }

    // 失敗時にエラーコード設定。
    private void reportPrintError(int printResult) {
        if (printResult != 0) {
            String errcode = "ERR_PRINT_FAILED";
            if (printResult == 10)
                errcode = "ERR_INVALID_PRINT_SOURCE";
            if (printResult == 20)
                errcode = "ERR_INVALID_PRINT_PARAM";
            if (printResult == 30)
                errcode = "ERR_MULTIPLE_PRINT_PROCESSING";

            this.setErrorInfo(errcode, "");
        }
    }

    /**
     * Clears the log files first and, when job logs are enabled and not expired, keeps a copy of
     * the file; if they have expired, log sending is switched off instead. The file is deleted in
     * every case once it is non-null.
     */
    final void cleanupFile(File file, Context applicationContext) {
        if (file != null) {
            boolean isSendLog = LogUtil.isSendLogJob(applicationContext);
            boolean isSaveExp = LogUtil.isSaveJobExpired(applicationContext);

            LogUtil.deleteLogFiles(applicationContext);
            // Jobログ追加処理
            if (isSendLog) {
                if (isSaveExp) {
                    LogUtil.setSendLogJob(applicationContext, false);
                } else {
                    copyFileToCache(file, applicationContext);
                }
            } // end Job

            file.delete(); // 問答無用で削除

        }
    }

    /**
     * Copies the file to the external cache as <client id>.prn, replacing any earlier copy;
     * returns true only when the transfer finishes, false on any IOException.
     */
    private Boolean copyFileToCache(File file, Context applicationContext) {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            String uuid = new AnalyticsTracker2(applicationContext).getClientId();
            // 保存先
            File newFile = new File(applicationContext.getExternalCacheDir(), uuid + ".prn");

            // 既存ファイル削除
            if (newFile.exists()) {
                newFile.delete();
            }

            newFile.createNewFile();
            fis = new FileInputStream(file);
            fos = new FileOutputStream(newFile);
            inChannel = fis.getChannel();
            outChannel = fos.getChannel();
            // One transferTo call copies from offset 0 up to the input's size into the new file.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (inChannel != null) {
                try {
                    inChannel.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (outChannel != null) {
                try {
                    outChannel.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return false;
    }

    // 印刷スレッドの終了を待ち、ダイアログを閉じて結果を通知する
    private void finishPrint(PrintError result) {
        Thread worker = this.worker;
        if (worker != null) {
            try {
                worker.join();
            } catch (Throwable e) {
                Log.e(TAG, "_thread.join() failed.");
            }
            this.worker = null;
        }
        dismissAbortDialog();
        dismissProgressDialog();

        if (result == PrintError.no_error && !isCancelled()) {
            if (ReviewHelper.isReviewRequested(context)) {
                ReviewHelper.incrementSuccessCount(context);
            }
        } else if (ReviewHelper.isReviewRequested(context)) {
            ReviewHelper.resetSuccessCount(context);
        }

        if (resultListener != null) {
            resultListener.onPrintResult(result);
        }
    }

    /**
     * The new dialog is shown before the old one is dismissed, so an aborting dialog stays on
     * screen throughout.
     */
    private void showAbortDialog(Activity activity) {
        AlertDialog dialog1 = abortDialog;
        abortDialog = new ProgressDialog(activity);
        abortDialog.setMessage(activity.getString(R.string.print_now_abourting));
        abortDialog.setCancelable(false);
        abortDialog.show();

        if (dialog1 != null) {
            dialog1.dismiss();
        }
    }

    /**
     * With a destroyed activity no dialog is made, and setProgress then updates only the
     * ProgressListener. The bar stays indeterminate until the first setProgress call.
     */
    private void showProgressDialog(Activity activity) {
        if (activity.isDestroyed()) {
            return;
        }

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.print_now_printing));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(activity.getString(R.string.print_stop_print), new ActivityPrintClickListener(PrintController.this, activity));
        progressDialog.setOnCancelListener(new ActivityPrintCancelListener(PrintController.this, activity));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(maxProgress);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
    }

    private void dismissAbortDialog() {
        if (abortDialog != null) {
            abortDialog.dismiss();
            abortDialog = null;
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void dismissDialogs() {
        dismissProgressDialog();
        dismissAbortDialog();
    }

    /**
     * Like cancel, but also swaps the progress dialog for the aborting dialog on the given
     * activity.
     */
    public void cancelFor(Activity activity) {
        this.cancelled = true;
        if (this.printManager != null) {
            this.printManager.cancel();
        }
        dismissProgressDialog();
        showAbortDialog(activity);
    }

    public void cancel() {
        this.cancelled = true;
        if (this.printManager != null) {
            this.printManager.cancel();
        }
    }

    /**
     * A null argument keeps the current value, so a code can be updated without losing its detail;
     * a non-null value overwrites the earlier one.
     */
    public void setErrorInfo(String code, String detail) {
        if (code != null) {
            this.errorCode = code;
        }
        if (detail != null) {
            this.errorDetail = detail;
        }
    }

    // 印刷結果を記録してから終了処理をする
    public void onPrintFinished(PrintError result) {
        AnalyticsTracker2 tracker = this.application.getPrintHelper();
        if (hasError()) {
            tracker.sendDetailEvent(errorCode, errorDetail);
        }
        JobTimeRecord record = this.printJob.getJobInfo();
        if (record != null) {
            record.setCompleteTime(System.currentTimeMillis());
            record.setResult(result == PrintError.no_error && !isCancelled() ? "Success" : "Fail");
            if (isCancelled()) {
                record.setErrorCode("NFC_CANCELLED");
            } else if (!errorCode.isEmpty()) {
                record.setErrorCode(errorCode);
            } else if (result != PrintError.no_error) {
                record.setErrorCode("NFC_UNKNOWN");
            }
            tracker.sendNfcTap(record);
        }
        finishPrint(result);
    }

    /**
     * Shows the aborting dialog again only when the job has been cancelled; otherwise nothing is
     * shown.
     */
    public void resumeDialog(Activity activity) {
        if (cancelled) {
            showAbortDialog(activity);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean hasError() {
        return !errorCode.isEmpty();
    }

    /**
     * The argument becomes progressWeight and remainingWeight becomes the rest: 0 gives 0 and 1,
     * so scaled progress fills the whole bar.
     */
    public void setProgressWeight(float remainingWeight) {
        this.progressWeight = remainingWeight;
        this.remainingWeight = 1 - progressWeight;
    }

    // 0 から 1.0 の範囲で指定する。progess = 0 の時、progress bar の progress は 0. progress = 1 の時、progress bar の progress は 100.
    // そして、 progessWeight = 0.3 の時、remainingWeight = 0.7、progress bar の progress は 30から100までの範囲の値となる。
    public void reportScaledProgress(float progress) {
        // With the default weights, progress 0.5 gives 0.3 + 0.5 * 0.7 = 0.65, i.e. 65 on the bar.
        setProgress(progressWeight + progress * remainingWeight);
    }

    public void reportDrawProgress(float progress) {
        // Drawing fills only the first share: 0.5 * 0.3 = 0.15, i.e. 15 on the bar.
        setProgress(progressWeight * progress);
    }

    // 第1印刷処理ステップの進捗を 0 から 1.0 の範囲で指定する
    public void reportFirstHalfProgress(float progress) {
        // Maps the first step to the lower half of the remaining share: progress 0.5 gives 0.25,
        // then 0.3 + 0.25 * 0.7 = 0.475.
        this.reportScaledProgress(progress * 0.5f);
    }

    // 第2印刷処理ステップの進捗を 0 から 1.0 の範囲で指定する
    public void reportSecondHalfProgress(float progress) {
        // Maps the second step to the upper half: progress 0 gives 0.5, then 0.3 + 0.5 * 0.7 =
        // 0.65.
        this.reportScaledProgress(0.5f + progress * 0.5f);
    }

    /**
     * The first call makes the dialog determinate; the cast truncates, so 0.475 shows as 47, not
     * 48.
     */
    final void setProgress(float progress) {
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
        if (progressDialog != null) {
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress((int) (progress * maxProgress));
        }
    }

    /**
     * Must return a non-null result; a null address inside it is allowed and makes doPrint fail
     * with resolve_address_failed.
     */
    public abstract PrintJob3 prepareSettings(DeviceManager printTarget);

}
