/*
 * Passes Progress calls to a ProgressTracker and hands setProgress values to moveBy. A null
 * tracker counts as never cancelled, and its progress is dropped. The owner page is stored but not
 * consulted by these methods.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class ProgressAdapter implements Progress
 {
	 final PageLayout owner;
	 final ProgressTracker callback;
	 
	 ProgressAdapter(PageLayout sender, ProgressTracker progress)
	 {	 owner = sender;
	 callback = progress;
	 }
	 
	 @Override
	 public boolean isCancelled()
	 {	 return callback == null ? false : callback.isCancelled(); }
	 
	 @Override
	 public void setProgress(float target)
	 {	 if(callback == null)
	 {	 return; }
	 
	 callback.moveBy(target);
	 }
 }
