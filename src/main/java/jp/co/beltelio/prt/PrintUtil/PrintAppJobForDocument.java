/*
 * A document print job whose settings come from the document preference model and whose file comes
 * from the path saved under KEY_SRC_FILE_URI. update() re-reads both on every call. print() sends
 * the whole document in a single page pass.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintContext;
import jp.co.beltelio.prt.PrintUtil.Printing.eDocumentType;

public class PrintAppJobForDocument extends PrintAppJob {
    static final String TAG = "PrintUtil.PrintAppJobForDocument"; 
    public static final String KEY_SRC_FILE_URI = "source_file_uri";

    private String _jobFileURL;
    private String _jobFileName;
    private Context _context;
    private Uri _uri;

    public PrintAppJobForDocument(Context context) {
    	super(context);
        _prefModel = PreferenceModel.getPreferenceModelInstanceForDoc();
    	_context = context;
    }

    @Override
    public void update()
    {
    	super.update();
        // A missing key gives an empty string, and so an empty name. For example, /sdcard/a/b.xdw
        // gives the name b.xdw. A path with no slash is taken whole, because lastIndexOf returns
        // -1 and the substring starts at 0.
        _jobFileURL = PreferenceManager.getDefaultSharedPreferences(_context).getString(KEY_SRC_FILE_URI, "");
        _jobFileName = _jobFileURL.substring(_jobFileURL.lastIndexOf("/")+1, _jobFileURL.length());
    }

    @Override
    public String getJobFileName() {
    	return _jobFileName;
    }

    @Override
    public String getURL() {
    	return _jobFileURL;
    }
    
    @Override
    public void print(PrintContext printContext) {
        // The job ends only when both beginJob and beginPage report success; progress starts as
        // soon as the job has begun.
        if (printContext.beginJob(this)) {
        	printContext.startProgress();
            if (printContext.beginPage(this)) {
               	printContext.endJob(this);
            }
        }
    }
    
    /**
     * ドキュメントタイプを返す
     * @return ドキュメントタイプ
     */
    @Override
    public eDocumentType getDocumentType() {
		return eDocumentType.Document;
    }
	
    /**　
     * 今回のプリントジョブcontentのURIをセットする（PrintIntentAccsessorで利用）
     */
    public void setUri(Uri uri) {
    	// Set by PrintIntentAccsessor.createPrintJobAndIntent for document types.
    	_uri = uri;
    }

    /**
     * 今回のプリントジョブのcontentのURIを取得する
     * @return URI
     */
	public Uri getUri() {
		return _uri;
	}
}
