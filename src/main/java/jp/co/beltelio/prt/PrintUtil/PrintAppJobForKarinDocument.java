/*
 * A PrintAppJob whose constructor swaps in the Karin document preference model, so that update()
 * reads those settings.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

public class PrintAppJobForKarinDocument extends PrintAppJob {
    static final String TAG = "PrintUtil.PrintAppJob"; 

    public int _id;
    public PrintAppJobForKarinDocument(Context context) {
    	super(context);
    	_prefModel = PreferenceModel.getPreferenceModelInstanceForKarinDoc();
    }
}
