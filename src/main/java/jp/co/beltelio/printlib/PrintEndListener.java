/*
 * Reports the end of a print run to the manager's listener as cancelled, completed or errored,
 * then clears the manager's print controller.
 */
package jp.co.beltelio.printlib;

class PrintEndListener implements PrintController$OnEndPrintListener {

  final PrintManager manager;

  PrintEndListener(PrintManager manager) {
    this.manager = manager;
  }

  @Override
  public void onEndPrint(PrintController$Error error, String[] arr) {
    if (error == PrintController$Error.no_error) {
      // Cancellation must be read here, before the controller field is set to null at the end.
      if (manager.printController.isCancelled()) {
        manager.mListener.onStatusChanged(StatusChangeListener$Status.CANCELLED, null);
      } else {
        manager.mListener.onStatusChanged(StatusChangeListener$Status.COMPLETED, null);
      }
    } else {
      // arr must hold at least two entries; with fewer, an ArrayIndexOutOfBoundsException is
      // thrown and the controller is not cleared.
      manager.mListener.onStatusChanged(StatusChangeListener$Status.ERRORED, new ErrorInfo(arr[0], arr[1]));
    }
    manager.printController = null;
  }
}
