/*
 * Creates print jobs in the PrintUtilApp registry and hands them to activities by job id. A
 * creator first resolves a wildcard MIME type from the file extension. It then picks a document or
 * an image job, registers it, and configures it by the data's runtime class through setupIntent.
 * createPrintJobAndIntent also builds the launching intent, with the job id stored under
 * EXTRAS_PRINT_JOB_ID. The launched activity gets the job back with getPrintJob and frees it with
 * releasePrintJob, both of which read that extra, while EXTRAS_TYPE tells it whether the content
 * is web, photo or document.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import jp.co.beltelio.prt.PrintUtil.Printing.PhotoPageLayout;
import jp.co.beltelio.prt.PrintUtil.Printing.WebPageLayout;
import jp.co.beltelio.prt.PrintUtil.Printing.eColorAdjustment;
import jp.co.beltelio.prt.PrintUtil.Printing.ePrintLanguageType;

/**
 * アプリとプリントアクティビティ間の橋渡しクラス
 * プリントアクティビティを起動する側から設定する。
 * 内部的には印刷ジョブIDがIntentに引数として付加される
 *
 */
public class PrintIntentAccsessor {
	static final String INTENT_MIME_PDF = "application/pdf";
    private static final String TAG = "PrintUtil.PrintIntentAccsessor";
    public static final String EXTRAS_DOC_URI = "doc_uri";
	public static final String EXTRAS_PRINT_JOB_ID = "printJobID";
	public static final String EXTRAS_INDEX = "index";
	public static final String EXTRAS_TYPE = "type";
	public static final String EXTRAS_TYPE_PIC = "pic";
	public static final String EXTRAS_TYPE_WEB = "web";
	public static final String EXTRAS_TYPE_DOC = "doc";

    /**
     * These two types are accepted alongside application/xdw and application/xbd wherever a type
     * is matched.
     */
    public static final String INTENT_MIME_XDW_FROM_DOCUWORKS="application/vnd.beltelio.docuworks";
    public static final String INTENT_MIME_XBD_FROM_DOCUWORKS="application/vnd.beltelio.docuworks.binder";

    // 対象とするMIMETYPE
    private static final String INTENT_MIME_XDW="application/xdw";
    private static final String INTENT_MIME_XBD="application/xbd";
    private static final String INTENT_MIME_XB="application/xb";
    private static final String INTENT_MIME_XB_FROM_xb="application/xb";
    private static final String INTENT_MIME_XD="application/xd";
    private static final String INTENT_MIME_XD_FROM_xd="application/xd";
    private static final String INTENT_MIME_APPLICATION_ALL="application/*";
    private static final String INTENT_MIME_ALL_ALL="*/*";
    private static final String INTENT_FILE_EXTENSION_XDW="xdw";
    private static final String INTENT_FILE_EXTENSION_XBD="xbd";
    private static final String INTENT_FILE_EXTENSION_PDF="pdf";

    /**
     * 印刷ジョブの生成。プリントジョブ生成後Intentは自前で用意して、setupIntentを実行すれば良い
     * カメラアクティビティなど、Intentが自前で生成されるケースではこちらを使用
     * @param context 呼び出し元のコンテキスト
     * @param data　引数に設定されている各種データ
     * @param type　ジョブのタイプ
     * @return　印刷ジョブのID
     */
    public static int createPrintJob(Context context, Object data, Object type) {

    	// The context is cast to the application class, so callers must pass the PrintUtilApp
    	// instance itself, not an activity.
    	PrintUtilApp app = (PrintUtilApp)context;
        //データタイプが無指定の場合、拡張子から判断する
        if(type.equals(INTENT_MIME_APPLICATION_ALL)||type.equals(INTENT_MIME_ALL_ALL)){
            // Only the two wildcards are resolved. For example, data ending in report.xbd becomes
            // application/xbd, while photo.jpg yields null, and the call returns -1 with no job
            // registered.
            type = getMimeTypeFromUri(data);
            if(type == null) return -1;
        }

        PrintAppJob printJob;
		// PDF and the XDW/XBD types get a document job. Anything else gets an image job, including
		// the Boolean that is passed as the type with photo lists.
		if(isDocumentContent(type)) {
			printJob = app.createPrintJobForDoc();
		} else {
			printJob = app.createPrintJob();
		}

		//ジョブを登録
        int index = app.registerPrintJob(printJob);
        // The job is registered before setup, and this overload writes no intent extras.
        PrintIntentAccsessor.setupIntent(printJob, data, type);//ジョブに必用な情報を設定
        return index;
    }

    public static int createPrintJob_PDFConvert(Context context, Object data, Object type) {

    	PrintUtilApp app = (PrintUtilApp)context;
        //データタイプが無指定の場合、拡張子から判断する
        if(type.equals(INTENT_MIME_APPLICATION_ALL)||type.equals(INTENT_MIME_ALL_ALL)){
            type = getMimeTypeFromUri(data);
            if(type == null) return -1;
        }

        PrintAppJob printJob;
		// Always creates a Karin document job, whatever the resolved type.
		printJob = app.createPrintJobForKarinDoc();
		//ジョブを登録
        int index = app.registerPrintJob(printJob);
        PrintIntentAccsessor.setupIntent(printJob, data, type);//ジョブに必用な情報を設定
        return index;
    }

    /**
     * 印刷ジョブの生成＋Intentの生成。印刷専用のIntentを生成。引数に印刷ジョブIDを含む。
     * @param activity 呼び出し元のコンテキスト
     * @param printActivityClass プリントアクティビティ(想定)
     * @param data 印刷ジョブのコンテント
     * @param type 印刷ジョブのMimeType
     * @return 印刷プリントアクティビティ起動Intent
     */
    public static Intent createPrintJobAndIntent(Activity activity, Class<?> printActivityClass, Object data, Object type) {
    	PrintUtilApp app = (PrintUtilApp)activity.getApplication();
        //データタイプが無指定の場合、拡張子から判断する
        if(type.equals(INTENT_MIME_APPLICATION_ALL)||type.equals(INTENT_MIME_ALL_ALL)){
            type = getMimeTypeFromUri(data);
            // Here an unresolved type yields null instead of -1, and no job is registered.
            if(type == null) return null;
        }

        PrintAppJob printJob;
		if(isDocumentContent(type)) {
			printJob = app.createPrintJobForDoc();
            ((PrintAppJobForDocument)printJob).setUri((Uri)data);
		} else {
			printJob = app.createPrintJob();
		}
		//ジョブを登録
        int jobID = app.registerPrintJob(printJob);

        //印刷アクティビティへのインテント設定
        Intent intent = new Intent(activity, printActivityClass);
        // Fills in the job and EXTRAS_TYPE first; the job id is added last.
        setupIntent(intent, printJob, data, type, activity.getApplicationContext());//ジョブに必用な情報を設定
        intent.putExtra(EXTRAS_PRINT_JOB_ID, jobID);//起動インテントにジョブIDを引数として設定
        return intent;
    }
    
	/**
     * 印刷ジョブのコンテントをセットアップ
     *
     * @param printJob
     * @param data
     * @param type
     */
    public static void setupIntent(PrintAppJob printJob, Object data, Object type) {

        //コンテントをセットアップ
        //印刷ジョブに情報を設定
        if(data instanceof android.graphics.Picture) {
        	// The branch follows the data's runtime class. A Picture prints as a web page in PCL,
        	// with type cast to String. A List prints as photos in PCL, with type cast to Boolean.
        	// A Uri prints as a document. Bitmap data matches no branch in this overload and
        	// leaves the job unchanged.
        	printJob.setPageLayout(new WebPageLayout((Picture)data, (String)type), eColorAdjustment.Web);
            printJob.setJobLanguageType(ePrintLanguageType.PCL);
        }else if( data instanceof List<?>) {
        	printJob.setPageLayout(new PhotoPageLayout((List) data, (Boolean) type), eColorAdjustment.Photo);
        	printJob.setJobLanguageType(ePrintLanguageType.PCL);
        }else if( data instanceof Uri) { //ドキュメントプリント
        	if(type != null ){
	            // PDF and the XDW/XBD types set the job language; any other type leaves the
	            // language as it was but still reloads the settings. update() is called directly
	            // here, so unlike setPageLayout it does not rebuild document previews.
	            if(type.equals(INTENT_MIME_PDF)){
	            	printJob.setJobLanguageType(ePrintLanguageType.PDF);
	            } else if (type.equals(INTENT_MIME_XDW)
	                      || type.equals(INTENT_MIME_XBD)
	                      || type.equals(INTENT_MIME_XDW_FROM_DOCUWORKS)
	                      || type.equals(INTENT_MIME_XBD_FROM_DOCUWORKS)){
	            	printJob.setJobLanguageType(ePrintLanguageType.XDW_XBD);
	            }
	        	printJob.update();
        	}
        }
    }

    /**
	 * printIntentにコンテント対象をセットする
	 *
	 * @param intent
	 * @param printJob
	 * @param data
	 * @param type
	 */
    public static void setupIntent(Intent intent, PrintAppJob printJob, Object data, Object type, Context context) {
        //コンテントをセットアップ
        //印刷ジョブに情報を設定
        if(data instanceof android.graphics.Picture) {
        	// Uses the same mapping as the overload above, plus a Bitmap branch and the
        	// EXTRAS_TYPE extra. The extra is web for Picture, pic for List and doc for Uri;
        	// Bitmap data sets no type extra.
        	printJob.setPageLayout(new WebPageLayout((Picture)data, (String)type), eColorAdjustment.Web);
            printJob.setJobLanguageType(ePrintLanguageType.PCL);
        	intent.putExtra(EXTRAS_TYPE, EXTRAS_TYPE_WEB);
        }else if (data instanceof android.graphics.Bitmap) {
        	printJob.setPageLayout(new WebPageLayout((Bitmap) data, (String)type, context), eColorAdjustment.Web);
            printJob.setJobLanguageType(ePrintLanguageType.PCL);
        }else if( data instanceof List<?>) {
        	printJob.setPageLayout(new PhotoPageLayout((List) data, (Boolean) type), eColorAdjustment.Photo);
        	printJob.setJobLanguageType(ePrintLanguageType.PCL);
        	intent.putExtra(EXTRAS_TYPE, EXTRAS_TYPE_PIC);
        }else if( data instanceof Uri) { //ドキュメントプリント
        	if(type != null ){
	            if(type.equals(INTENT_MIME_PDF)){
	            	printJob.setJobLanguageType(ePrintLanguageType.PDF);
	            } else if (type.equals(INTENT_MIME_XDW)
	                      || type.equals(INTENT_MIME_XBD)
	                      || type.equals(INTENT_MIME_XDW_FROM_DOCUWORKS)
	                      || type.equals(INTENT_MIME_XBD_FROM_DOCUWORKS)) {
	            	printJob.setJobLanguageType(ePrintLanguageType.XDW_XBD);
	            }
	        	printJob.update();
        	}
        	// Set even when type is null, so the receiver treats any Uri as document content.
        	intent.putExtra(EXTRAS_TYPE, EXTRAS_TYPE_DOC);
        }
    }
    /**
     * アプリアクティビティからIntentが呼び出された時に呼ばれる
     * アプリ内部に保持されている印刷ジョブオブジェクトを解放する
     */
    public static void releasePrintJob(Activity activity) {
    	//Intent内部の印刷ジョブIDを取り出す
    	int index = getPrintJobID(activity.getIntent());
    	// Unregisters the id found in the activity's intent; an intent without the extra falls
    	// back to id 0.
    	PrintUtilApp app = (PrintUtilApp)activity.getApplication();
    	app.unregisterPrintJob(index);
    }
    //AndroidのコンテキストじゃなくAppが提供される場合のみ
    public static void releasePrintJob(PrintUtilApp app, int id) {
    	app.unregisterPrintJob(id);
    }

    /**
     * アプリアクティビティが呼び出したIntentから、アプリの内部ジョブを保持しているオブジェクトを取得する
     * @param activity
     * @return
     */
    public static PrintAppJob getPrintJob(Activity activity) {
    	int index = getPrintJobID(activity.getIntent());
    	PrintUtilApp app = (PrintUtilApp)activity.getApplication();
        return app.getPrintJob(index);
    }
   
    //AndroidのコンテキストじゃなくAppが提供される場合のみ
    public static PrintAppJob getPrintJob(PrintUtilApp app, int index) {
    	return app.getPrintJob(index);
    }

    /**
     * IntentからプリントジョブIDを取得する
     * 通常はアプリに保持されているオブジェクトIDが返ってくる
     * @param i
     * @return
     */
    public static int getPrintJobID(Intent i) {
    	// Returns 0 when the extra is missing, so such an intent maps to whatever job holds id 0.
    	return i.getIntExtra(EXTRAS_PRINT_JOB_ID, 0);
    }
    
    /**
     * 起動IntentのコンテントタイプがPicならTrue
     * @param i 
     * @return　True==Pic
     */
    public static boolean isExtraTypePic(Intent i) {
    	return isExtraType(EXTRAS_TYPE_PIC, i);
    }

    /**
     * 起動IntentのコンテントタイプがWebならTrue
     * @param i 
     * @return　True==Web
     */
    public static boolean isExtraTypeWeb(Intent i) {
    	return isExtraType(EXTRAS_TYPE_WEB, i);
    }

    /**
     * 起動IntentのコンテントタイプがDocならTrue
     * @param i 
     * @return　True==Doc
     */
    public static boolean isExtraTypeDoc(Intent i) {
    	return isExtraType(EXTRAS_TYPE_DOC, i);
    }

    /**
     * Checks for null at each step: a missing intent, extras bundle or type string all give false.
     */
    private static boolean isExtraType(String type, Intent i) {
    	boolean ret = false;
    	if (i != null) {
	    	Bundle b = i.getExtras();
	    	if (b != null) {
	    		String t = b.getString(EXTRAS_TYPE);
	    		if (t != null) {
	    			ret = t.equals(type);
	    		}
	    	}
    	}
    	return ret;
    }
    
    /**
     * MIMEタイプがDocかを確認する
     * @param type MimeType文字列
     * @return 判別結果 メインはDocコンテント,他は写真コンテント
     */
    private static boolean isDocumentContent(Object type) {
        // Uses exact, case-sensitive matches against five strings. type is handled as an Object,
        // so a non-String value such as a Boolean never matches.
        if (type.equals(INTENT_MIME_PDF)
           || type.equals(INTENT_MIME_XDW)
           || type.equals(INTENT_MIME_XBD)
           || type.equals(INTENT_MIME_XDW_FROM_DOCUWORKS)
           || type.equals(INTENT_MIME_XBD_FROM_DOCUWORKS)) {
            return true;
		}
        return false;
    }

    private static String getMimeTypeFromUri(Object data){
        // String.valueOf accepts any object, so a Uri is matched on its full text, including
        // scheme and query.
        String str = String.valueOf(data);
        String ext = "";
        int point = str.lastIndexOf(".");

        if (point != -1)
        {
            ext = str.substring(point+1);
        }

        if (ext.equals(INTENT_FILE_EXTENSION_PDF)) {
            return INTENT_MIME_PDF;
        }else if (ext.equals(INTENT_FILE_EXTENSION_XDW)) {
            return INTENT_MIME_XDW;
        } else if (ext.equals(INTENT_FILE_EXTENSION_XBD)) {
            return INTENT_MIME_XBD;
        } else {
            return null;
        }
    }
}
