/*
 * Sends an already-written spool file to a network printer on a background thread. startPrint
 * stores the listener and starts a TransferThread with a progress object. transferToPrinter checks
 * the output target type, then tests the connection, resolves the address, opens the printer and
 * sends the file; on failure it records a status string and returns an error value. postEndPrint
 * posts the result to handler, and finishPrint joins the worker thread before notifying the
 * listener.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.net.InetSocketAddress;

/**
 * ジョブ転送中のprintController
 */
class TransferJobController extends PrintController {

    File spoolFile; // 転送するジョブファイルオブジェクト
    String jobName; // プリントジョブ名

    public TransferJobController(StatusChangeListener listener, OutputTargetNetworkPrinter outputTarget, File spoolFile, String jobName) {
        super(listener, outputTarget, null, null);
        this.spoolFile = spoolFile;
        this.jobName = jobName;
    }


    /**
     * プリンター転送処理
     */
    PrintController$Error transferToPrinter(PrintJob$Progress progress, Context appContext) {
        if (!(this.outputTarget instanceof OutputTargetNetworkPrinter)) {
            setStatus("ERR_INVALID_OUTPUT_TARGET", "");
            return PrintController$Error.illegal_print_parameter;
        }
        OutputTargetNetworkPrinter tmpOutputTarget = (OutputTargetNetworkPrinter)outputTarget;

        // プリンターに接続して状態確認。
        String printerError = tmpOutputTarget.checkConnectionWithErrorString();
        if (printerError != null) {
            setStatus("ERR_CHECK_CONNECTION", printerError);
            return PrintController$Error.printer_not_responded;
        }

        // プリンターのIPアドレスを解決
        InetSocketAddress psa = tmpOutputTarget.resolveAddress();
        if (psa == null) {
            setStatus("ERR_RESOLVE_ADDRESS_FAILED", "");
            return PrintController$Error.resolve_address_failed;
        }

        String queueName = tmpOutputTarget.getQueue();
        SpoolPrintJob spoolFileObject = new SpoolPrintJob(psa, queueName, appContext, jobName, spoolFile); // スプールファイル

        PrintController$Error err = PrintController$Error.no_error;

        // プリンターに接続
        if (!spoolFileObject.openPrinter()) {
            setStatus("ERR_PRTMGR_PRINTER_CANT_OPEN", ""); // プリンター接続失敗。
            return PrintController$Error.printer_not_responded;
        }

        // スプールファイルをプリンターへ転送
        Log.i("PrintUtil.TransferJobController", "=== spoolFile.transferToPrinter(): Start. ===");
        // Offset 0 and ratio 1 give the transfer the whole progress range.
        if (!spoolFileObject.sendSpoolFile(new PrintJob$TransferProgress(progress, 0.0f, 1.0f))) {
            setStatus("ERR_PRTMGR_TRANSFERTOPRINTER", ""); // プリンター転送エラー。
            err = PrintController$Error.printer_not_responded;
            return err;
        }
        Log.i("PrintUtil.TransferJobController", "=== spoolFile.transferToPrinter(): End. ===");

        // プリンターから切断
        spoolFileObject.disconnect();
        return PrintController$Error.no_error;

    }

    void finishPrint(PrintController$Error error, String[] info) {
        if (thread != null) {
            try {
                // Waits for the worker thread to end before the listener runs; the field is then
                // cleared, so a second call does not join again.
                thread.join();
            } catch (Throwable e) {
                Log.e("PrintUtil.TransferJobController", "thread.join() failed.");
            }
            thread = null;
        }

        if (endPrintListener != null) {
            endPrintListener.onEndPrint(error, info);
        }
    }

    final void postEndPrint(PrintController$Error error, String[] info) {
        // Hands the result to the handler instead of calling finishPrint directly on the current
        // thread.
        handler.post(new EndPrintRunnable(this, error, info));
    }

    public void startPrint(PrintController$OnEndPrintListener l, Context appContext) {
        endPrintListener = l;

        OffsetRatioProgress progress = new OffsetRatioProgress(this, 1f, 0f);

        thread = new TransferThread(this, progress, appContext);
        // Runs the transfer at priority 3 (NORM_PRIORITY 5 minus 2).
        thread.setPriority(Thread.NORM_PRIORITY - 2);
        thread.start();
    }
}
