/*
 * Handler that unpacks each Message (what, obj as a String, arg1, arg2) into one onEvent call on
 * the owning PdfPageRenderer.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final PdfPageRenderer owner;

    MessageHandler(PdfPageRenderer pdfPageRenderer) {
        this.owner = pdfPageRenderer;
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        int arg1 = message.arg1;
        int arg2 = message.arg2;
        // obj must be a String or null, or the cast throws ClassCastException.
        this.owner.onEvent(what, (String) message.obj, arg1, arg2);
    }
}
