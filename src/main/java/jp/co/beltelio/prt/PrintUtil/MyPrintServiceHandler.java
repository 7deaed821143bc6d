/*
 * Handler that passes every message it receives to MyPrintService.onJobResult. It runs them on the
 * Looper of the thread that constructs it, so that thread must have one.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Handler;
import android.os.Message;

class MyPrintServiceHandler extends Handler
{
    final MyPrintService service;

    MyPrintServiceHandler(MyPrintService service)
    {
        this.service = service;
    }

    @Override
    public void handleMessage(Message message)
    {
        this.service.onJobResult(message);
    }
}
