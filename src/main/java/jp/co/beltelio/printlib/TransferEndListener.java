/*
 * Follows the same flow as PrintEndListener for transfers: it reports cancelled, completed or
 * errored from the transfer controller, then sets that controller to null.
 */
package jp.co.beltelio.printlib;

class TransferEndListener implements PrintController$OnEndPrintListener {

  final PrintManager manager;

  TransferEndListener(PrintManager manager) {
    this.manager = manager;
  }

  @Override
  public void onEndPrint(PrintController$Error error, String[] arr) {
    if (error == PrintController$Error.no_error) {
      // Must be read before the transfer controller is cleared at the end of this method.
      if (manager.transferController.isCancelled()) {
        manager.mListener.onStatusChanged(StatusChangeListener$Status.CANCELLED, null);
      } else {
        manager.mListener.onStatusChanged(StatusChangeListener$Status.COMPLETED, null);
      }
    } else {
      // arr needs at least two entries; with fewer, an ArrayIndexOutOfBoundsException is thrown
      // and transferController is left set.
      manager.mListener.onStatusChanged(StatusChangeListener$Status.ERRORED, new ErrorInfo(arr[0], arr[1]));
    }
    manager.transferController = null;
  }
}
