/*
 * Reads a print request from an Intent's extras, validates it, and turns it into PrintJob2
 * settings plus an OutputTargetNetworkPrinter. The constructor only copies extras into nullable
 * fields, where null means the extra was not supplied. validate then runs checkTarget, checkFiles
 * and applySettings in that order, followed by a file-type check that needs both fileType and
 * settings. Each step throws RequestException at the first bad value. Until validate succeeds,
 * networkPrinter and settings are still null, so getNetworkPrinter and applyTo give results only
 * after it.
 */
package jp.co.beltelio.prt.PrintUtil.intentservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import jp.co.beltelio.printlib.OutputTargetNetworkPrinter;
import jp.co.beltelio.prt.PrintUtil.Printing.ColorMode;
import jp.co.beltelio.prt.PrintUtil.Printing.DuplexMode;
import jp.co.beltelio.prt.PrintUtil.Printing.ImageSize;
import jp.co.beltelio.prt.PrintUtil.Printing.NupMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PageOrientation;
import jp.co.beltelio.prt.PrintUtil.Printing.PageRangeMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperSize;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperTray;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperType;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;
import jp.co.beltelio.prt.PrintUtil.Printing.PunchPosition;
import jp.co.beltelio.prt.PrintUtil.Printing.PunchType;
import jp.co.beltelio.prt.PrintUtil.Printing.ScalingMode;
import jp.co.beltelio.prt.PrintUtil.Printing.StapleType;
import jp.co.beltelio.prt.PrintUtil.Printing.SupportedFileType;

public class PrintRequest {

    // 印刷対象のプリンタ
    private String targetPrinter = null;
    /**
     * Kept as text and parsed in checkTarget; null selects port 515.
     */
    private String targetPort = null;
    /**
     * checkTarget replaces null with an empty queue name.
     */
    private String targetQueue = null;

    // 印字するファイル
    private ArrayList printFiles = null;

    // ジョブ名
    private String title = null;

    // 基本印刷条件
    private Integer copies = null;
    private String colorMode = null;
    private String outputSize = null;
    private String duplex = null;
    private String nup = null;
    private String paperTray = null;

    // 拡張印刷条件
    private Boolean certification = null;

    // 認証情報(UserId)
    private String userId = null;
    private String password = null;
    private String domain = null;
    private String accountId = null;

    // 認証情報(AuthId)
    private String billingId = null;
    private String passcodeForBillingId = null;

    // プリントライブラリ対応(拡張印刷条件)
    private String imageSize = null;
    private String pageOrientation = null;
    private String paperType = null;
    /**
     * Null means the PrintRange extra was absent; otherwise ofSpecifyFlag maps the flag to a
     * PageRangeMode.
     */
    private Boolean printRange = null;
    /**
     * applySettings checks each bound on its own to be positive, and checks start <= end only when
     * both are present.
     */
    private Integer printRangeStart = null;
    private Integer printRangeEnd = null;
    private Boolean collate = null;
    private String pageSize = null;
    private String staple = null;
    private String punch = null;
    private String punchPosition = null;

    /**
     * プリントライブラリ対応(フリーサイズ)<br>
     * 印字するファイルの種別
     */
    private SupportedFileType fileType = null;
    /**
     * プリントライブラリ用データ
     */
    private OutputTargetNetworkPrinter networkPrinter = null;
    /**
     * Intentに含める設定のデータ(入力パラメータ)
     */
    private PrintJob2 settings;

    /**
     * Used only by checkFiles to look up each file's display name.
     */
    private Context context = null;

    /**
     * 印刷リクエストを生成します。
     *
     * @param intent PrintIntentService#onHandleIntent()に渡されたIntent
     */
    public PrintRequest(final Intent intent, Context context) {
        // Nothing is checked here; a malformed request is detected only when validate runs.
        this.context = context;
        readIntent(intent);
    }

    /**
     * Intentを読み込みます。
     *
     * @param intent PrintIntentService#onHandleIntent()に渡されたIntent
     */
    private void readIntent(final Intent intent) {
        // 印刷対象
        this.targetPrinter = intent.getStringExtra("TargetPrinter");
        this.targetPort = intent.getStringExtra("TargetPort");
        this.targetQueue = intent.getStringExtra("TargetQueue");

        // 印刷するファイル
        this.printFiles = intent.getParcelableArrayListExtra("PrintFiles");

        // ジョブ名
        this.title = intent.getStringExtra("Title");
        // 基本印刷条件
        if (intent.hasExtra("Copies")) {
            // The hasExtra check keeps copies null when the extra is absent. If the extra exists
            // with another type, getIntExtra returns -1, which applySettings then rejects as out
            // of range. The two page-range extras behave the same way.
            this.copies = intent.getIntExtra("Copies", -1);
        }
        if (intent.hasExtra("PrintRangeStart")) {
            this.printRangeStart = intent.getIntExtra("PrintRangeStart", -1);
        }
        if (intent.hasExtra("PrintRangeEnd")) {
            this.printRangeEnd = intent.getIntExtra("PrintRangeEnd", -1);
        }
        // 拡張印刷条件
        if (intent.hasExtra("Certification")) {
            // As with the integer extras, the Boolean stays null when absent so the job default is
            // kept; a value of the wrong type reads as false.
            this.certification = intent.getBooleanExtra("Certification", false);
        }
        // 追加パラメータ
        if (intent.hasExtra("PrintRange")) {
            this.printRange = intent.getBooleanExtra("PrintRange", false);
        }
        if (intent.hasExtra("Collate")) {
            this.collate = intent.getBooleanExtra("Collate", false);
        }
        // String extras need no hasExtra check because getStringExtra already returns null when
        // the key is missing.
        this.colorMode = intent.getStringExtra("ColorMode");
        this.outputSize = intent.getStringExtra("OutputSize");
        this.duplex = intent.getStringExtra("Duplex");
        this.nup = intent.getStringExtra("Nup");
        this.paperTray = intent.getStringExtra("PaperTray");

        // 認証情報(UserId)
        this.userId = intent.getStringExtra("UserID");
        this.password = intent.getStringExtra("Password");
        this.domain = intent.getStringExtra("Domain");
        this.accountId = intent.getStringExtra("AccountID");

        // 認証情報(AuthId)
        this.billingId = intent.getStringExtra("AuthID");
        this.passcodeForBillingId = intent.getStringExtra("AuthPassword");

        // 以下プリントライブラリ対応時に追加拡張する印刷条件
        this.imageSize = intent.getStringExtra("ImageSize");
        this.pageOrientation = intent.getStringExtra("PageOrientation");
        this.paperType = intent.getStringExtra("PaperType");
        this.pageSize = intent.getStringExtra("PageSize");
        this.staple = intent.getStringExtra("Staple");
        this.punch = intent.getStringExtra("Punch");
        this.punchPosition = intent.getStringExtra("PunchPosition");
    }

    /**
     * プリントライブラリ対応(フリーサイズ)<br>
     * Intentパラメータをチェックします(ドキュメントファイル用)
     *
     * @param settings
     * @throws RequestException
     */
    private void checkDocumentSettings(PrintJob2 settings) throws RequestException {
        // Documents may not use the _2L or _4_6inch output sizes, plain Duplex, or 8, 16 or 32
        // pages per sheet. The first rule broken decides which extra name the exception reports.
        if (settings.getPaperSize() == PaperSize._2L
        || settings.getPaperSize() == PaperSize._4_6inch) {
            throw new RequestException(this, ErrorCode.SETTINGS_ERROR, "OutputSize");
        }
        if (settings.getDuplex() == DuplexMode.Duplex) {
            throw new RequestException(this, ErrorCode.SETTINGS_ERROR, "Duplex");
        }
        if (settings.getNup() == NupMode._8UP
         || settings.getNup() == NupMode._16UP
         || settings.getNup() == NupMode._32UP) {
            throw new RequestException(this, ErrorCode.SETTINGS_ERROR, "Nup");
        }
    }

    /**
     * プリントライブラリ対応(フリーサイズ)<br>
     * Intentパラメータをチェックします(イメージファイル用)
     *
     * @param settings
     * @throws RequestException
     */
    private void checkImageSettings(PrintJob2 settings) throws RequestException {
        // Images reject _SameAsPaperSize and the long-edge and short-edge duplex modes, the
        // reverse of the document rule, which rejects only plain Duplex.
        if (settings.getPaperSize() == PaperSize._SameAsPaperSize) {
            throw new RequestException(this, ErrorCode.SETTINGS_ERROR, "OutputSize");
        }
        if (settings.getDuplex() == DuplexMode.Duplex_LongEdge
         || settings.getDuplex() == DuplexMode.Duplex_ShortEdge) {
            throw new RequestException(this, ErrorCode.SETTINGS_ERROR, "Duplex");
        }
    }

    /**
     * Intentパラメータをチェックします。<br>
     *
     * @throws RequestException
     */
    private void checkFiles() throws RequestException {
        // A null or empty list fails with FILE_ERROR before any URI is examined.
        if (printFiles == null || printFiles.size() == 0) {
            throw new RequestException(this, ErrorCode.FILE_ERROR, "No File is Specified.");
        }
        SupportedFileType currentFileType;
        for (Object printFile : printFiles) {
            // Each element is cast to Uri, since the list comes from an untyped parcelable array
            // extra.
            Uri uri = (Uri) printFile;
            String fileName = PrintingHelper.getUriDisplayName(context, uri);
            String ext = PrintingHelper.getExtension(fileName);
            // The type is judged only from the extension of the file's display name.
            if (PrintingHelper.isDocumentType("", ext)) {
                // A document must be the only file. For example, a two-element list fails as soon
                // as its document entry is reached, even if the other entry is an image.
                if (this.printFiles.size() != 1) {
                    throw new RequestException(this, ErrorCode.FILE_ERROR, "Multiple Files Including Doc : " + fileName);
                }
                currentFileType = SupportedFileType.SUPPORT_DOCUMENT_FILES;
            } else if (PrintingHelper.isImageType("", ext)) {
                currentFileType = SupportedFileType.SUPPORT_IMAGE_FILES;
            } else {
                throw new RequestException(this, ErrorCode.FILE_ERROR, "Unsupported File Type : " + fileName);
            }
            // fileType is overwritten for each file, so after the loop it holds the last file's
            // type. Because a document forces a one-element list, any multi-file list that passes
            // ends as SUPPORT_IMAGE_FILES.
            this.fileType = currentFileType;
        }
    }

    /**
     * プリントライブラリ対応(フリーサイズ)<br>
     * Intentに含まれる設定をPrintJobに適用します。<br>
     *
     * @return NO_ERROR：エラー無し
     * @throws RequestException Intentに指定された値が不正
     */
    private ErrorCode applySettings() throws RequestException {

        // A fresh PrintJob2 is reset on each call, so only the supplied extras change its
        // defaults.
        settings = new PrintJob2();
        settings.reset();
        // 基本印刷条件
        if (copies != null) {
            // Copies must lie in 1..99: 0 and 100 fail, while 1 and 99 pass.
            if (copies <= 0 || copies >= 100) {
                throw new RequestException(this, ErrorCode.SETTINGS_ERROR, "Copies");
            }
            settings.setCopies(copies);
        }
        if (printRangeStart != null) {
            if (printRangeStart <= 0) {
                throw new RequestException(this, ErrorCode.SETTINGS_ERROR, "PrintRangeStart");
            }
            settings.setRangeFrom(printRangeStart);
        }
        if (printRangeEnd != null) {
            if (printRangeEnd <= 0) {
                throw new RequestException(this, ErrorCode.SETTINGS_ERROR, "PrintRangeEnd");
            }
            settings.setRangeTo(printRangeEnd);
        }
        // The order check runs only when both bounds are given. For example, start 5 with end 3
        // fails, while start 5 alone is accepted.
        if (printRangeStart != null && printRangeEnd != null) {
            if (printRangeStart > printRangeEnd) {
                throw new RequestException(this, ErrorCode.SETTINGS_ERROR, "Page Range is Invalid.");
            }
        }

        // 拡張印刷条件
        if (certification != null) {
            settings.setAccountingEnabled(certification);
        }

        // 追加パラメータ
        if (printRange != null) {
            // The start and end values above are stored whether or not this flag is supplied.
            PageRangeMode mode = PageRangeMode.ofSpecifyFlag(printRange);
            settings.setRange(mode);
        }
        if (collate != null) {
            settings.setCollate(collate);
        }

        // Every label or value lookup, and refresh, runs inside this try. Any
        // IllegalArgumentException they raise becomes a SETTINGS_ERROR that carries the
        // exception's message rather than a field name.
        try {
            if (colorMode != null) {
                ColorMode mode = ColorMode.fromLabel(colorMode);
                settings.setColorMode(mode);
            }
            if (outputSize != null) {
                PaperSize size = PaperSize.fromLabel(outputSize);
                settings.setPaperSize(size);
            }
            if (duplex != null) {
                DuplexMode mode = DuplexMode.fromLabel(duplex);
                settings.setSides(mode);
            }
            if (nup != null) {
                NupMode mode = NupMode.fromLabel(nup);
                settings.setNup(mode);
            }
            if (paperTray != null) {
                PaperTray mode = PaperTray.fromValue(paperTray);
                settings.setPaperSource(mode);
            }
            if (imageSize != null) {
                ImageSize mode = ImageSize.fromValue(imageSize);
                settings.setRotation(mode);
            }
            if (pageOrientation != null) {
                PageOrientation mode = PageOrientation.fromLabel(pageOrientation);
                settings.setOrientation(mode);
            }
            if (paperType != null) {
                PaperType mode = PaperType.fromValue(paperType);
                settings.setPaperType(mode);
            }
            if (pageSize != null) {
                ScalingMode mode = ScalingMode.fromValue(pageSize);
                settings.setPageScaling(mode);
            }
            if (staple != null) {
                StapleType mode = StapleType.fromLabel(staple);
                settings.setStaple(mode);
            }
            if (punch != null) {
                PunchType mode = PunchType.fromLabel(punch);
                settings.setPunch(mode);
            }
            if (punchPosition != null) {
                PunchPosition mode = PunchPosition.fromLabel(punchPosition);
                settings.setPunchPosition(mode);
            }
            // 認証情報(UserId)
            if (userId != null) {
                settings.setUserId(userId);
            }
            if (password != null) {
                settings.setPasscodeForUserId(password);
            }
            if (domain != null) {
                settings.setDomainName(domain);
            }
            if (accountId != null) {
                settings.setAccountId(accountId);
            }

            // 認証情報(AuthId)
            if (billingId != null) {
                settings.setBillingId(billingId);
            }
            if (passcodeForBillingId != null) {
                settings.setPasscodeForBillingId(passcodeForBillingId);
            }

            // refresh runs after every value has been applied, and inside the try so that a
            // rejection from it is also reported as SETTINGS_ERROR.
            settings.refresh();
        } catch(IllegalArgumentException e) {
            throw new RequestException(this, ErrorCode.SETTINGS_ERROR, e.getMessage());
        }
        // Every failure leaves through an exception, so NO_ERROR is the only value ever returned.
        return ErrorCode.NO_ERROR;
    }

    /**
     * 設定されたプリンタ情報をもとにOutputTargetNetworkPrinterを生成します。
     *
     * @throws RequestException
     */
    private void checkTarget() throws RequestException {
        // プリンタ名チェック
        if (targetPrinter == null) {
            throw new RequestException(this, ErrorCode.SETTINGS_ERROR, "TargetPrinter");
        }
        try {
            // Resolving the name rejects hosts that cannot be looked up. The resolved address is
            // discarded, and the original text is what OutputTargetNetworkPrinter receives. A host
            // name may trigger a network lookup on the calling thread.
            InetAddress.getByName(targetPrinter);
        } catch (UnknownHostException e) {
            throw new RequestException(this, ErrorCode.SETTINGS_ERROR, "TargetPrinter");
        }
        // ポートチェック
        int port = 515;
        if (targetPort != null) {
            // ポート番号がnullでないときはポート番号の数値変換チェックをする
            try {
                // For example, "9100" gives port 9100, while non-numeric text such as "abc" fails
                // with SETTINGS_ERROR naming TargetPort.
                port = Integer.parseInt(targetPort);
            } catch (NumberFormatException e) {
                throw new RequestException(this, ErrorCode.SETTINGS_ERROR, "TargetPort");
            }
        }
        // キューチェック
        if (targetQueue == null) {
            // This assignment changes the field itself, so later reads see an empty string instead
            // of null.
            targetQueue = "";
        }
        // プリントライブラリ対応(フリーサイズ)
        networkPrinter = new OutputTargetNetworkPrinter(targetPrinter, port, targetQueue);
    }

    /**
     * OutputTargetNetworkPrinterを取得します。
     *
     * @return OutputTargetNetworkPrinter
     */
    public OutputTargetNetworkPrinter getNetworkPrinter() {
        // Null until checkTarget has succeeded inside validate.
        return networkPrinter;
    }

    /**
     * プリントライブラリのPrintJobに設定を適用します。
     *
     * @param job PrintJob
     * @return 設定を適用したPrintJob
     */
    public PrintJob2 applyTo(PrintJob2 job) {
        // Requires a prior successful validate, because settings is assigned only in
        // applySettings. The job passed in is modified in place and returned.
        job.copySettings(settings);
        job.fitPage();
        return job;
    }

    /**
     * プリントライブラリ対応(フリーサイズ)<br>
     * 印字するファイルを取得します。
     *
     * @return 印字するファイル
     */
    public ArrayList getPrintFiles() {
        // Returns the field read from the Intent directly, so the caller and this request share
        // the same list.
        return printFiles;
    }

    /**
     * リクエストが不正な場合例外がスローされます。
     *
     * @throws RequestException
     */
    public void validate() throws RequestException {
        // checkTarget runs first, so a bad printer address is reported even when the files are
        // also invalid.
        checkTarget();
        checkFiles();
        applySettings();
        // プリントライブラリ対応(フリーサイズ)<br>
        // プリンタの設定値範囲チェック(プリントライブラリの自動補正前に行う)
        if (fileType == SupportedFileType.SUPPORT_IMAGE_FILES) {
            checkImageSettings(settings);
        }
        else if (fileType == SupportedFileType.SUPPORT_DOCUMENT_FILES) {
            checkDocumentSettings(settings);
        }
        else {
            // Only a null fileType reaches this point, and it is reported as UNKNOWN_ERROR with an
            // empty message.
            throw new RequestException(this, ErrorCode.UNKNOWN_ERROR, "");
        }
    }
}
