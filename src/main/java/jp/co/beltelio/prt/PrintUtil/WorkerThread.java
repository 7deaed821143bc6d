/*
 * Builds the owning PreviewDrawer's drawing cache on its own thread, detaches itself from the
 * drawer, then posts the result through the drawer's handler.
 */
package jp.co.beltelio.prt.PrintUtil;

class WorkerThread extends Thread {

  final PreviewDrawer owner;
  WorkerThread(PreviewDrawer owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    boolean result = owner.buildDrawingCache();
    owner.drawingThread = null;
    PreviewDrawer.runningThreads.remove(this);
    owner.handler.post(new RefreshRunnable(this, result));
  }

}
