/*
 * Entry point that validates a request and starts at most one PrintController for printing and at
 * most one TransferJobController for sending an existing spool file. It reports the result as
 * SUCCESS or one of the ERROR_ codes rather than throwing. While a controller field is set, a new
 * request of that kind returns ERROR_PRINT_PROCESSING.
 */
package jp.co.beltelio.printlib;

import android.content.Context;

import java.io.File;
import java.util.List;

public class PrintManager {
  public static final int SUCCESS = 0;
  public static final int ERROR_INVALID_SOURCE = 10;
  public static final int ERROR_INVALID_PARAMETER = 20;
  public static final int ERROR_PRINT_PROCESSING = 30;
  private static final String TAG = "PrintManager";
  PrintController printController = null;
  TransferJobController transferController = null;
  StatusChangeListener mListener;
  private Context mContext;
  
  public PrintManager(Context context, StatusChangeListener listener)
  {
    this.mContext = context;
    this.mListener = listener;
  }
  
  /**
   * Cancels whichever controllers exist and returns true if at least one was present.
   */
  public boolean cancel() {
    boolean result = false;
    if (this.printController != null) {
      this.printController.cancel();
      result = true;
    }
    
    if (this.transferController != null) {
      this.transferController.cancel();
      result = true;
    }
    return result;
  }
  
  public int print(List outputList, PrintSettings settings, OutputTarget outputTarget) {
    // Parameter checks come first, so null settings together with an empty list return
    // ERROR_INVALID_PARAMETER, not ERROR_INVALID_SOURCE.
    if ((settings == null) || (outputTarget == null)) {
      return ERROR_INVALID_PARAMETER;
    }

    if ((outputList == null) || (outputList.isEmpty())) {
      return ERROR_INVALID_SOURCE;
    }

    if (this.printController != null) {
      return ERROR_PRINT_PROCESSING;
    }
    
    this.printController = new PrintController(mListener, outputTarget, outputList, settings);
    this.printController.start(new PrintEndListener(this), mContext);
    
    return SUCCESS;
  }
  
  public int transferSpoolJob(File spoolFile, String pdlType, OutputTargetNetworkPrinter outputTarget)
  {
    // A spool file that does not exist counts as an invalid parameter, not an invalid source.
    if ((outputTarget == null) || (pdlType == null) || (spoolFile == null) || (!spoolFile.exists())) {
      return ERROR_INVALID_PARAMETER;
    }

    if (spoolFile == null) {
      return ERROR_INVALID_SOURCE;
    }

    if (this.transferController != null) {
      return ERROR_PRINT_PROCESSING;
    }
    
    this.transferController = new TransferJobController(mListener, outputTarget, spoolFile, pdlType);
    this.transferController.startPrint(new TransferEndListener(this), mContext);
    
    return SUCCESS;
  }
}
