/*
 * Adapts a PrintJob$Progress to the printing utility's Progress interface; with a null progress
 * the job is never cancelled and progress updates are dropped.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;

class JobProgressAdapter implements Progress {

  final PrintJob job;

  final PrintJob$Progress progress;

  JobProgressAdapter(PrintJob job, PrintJob$Progress progress) {
    this.job = job;
    this.progress = progress;
  }

  @Override
  public boolean isCancelled() {
    if (progress == null) {
      return false;
    }
    return progress.isCancelled();
  }

  @Override
  public void setProgress(float rawProgress) {
    if (progress == null) {
      return;
    }
    progress.setRawProgressInPhysicalPage(rawProgress);
  }
}
