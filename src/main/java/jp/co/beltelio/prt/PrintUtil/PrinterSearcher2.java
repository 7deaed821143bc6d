/*
 * Runs preview drawing for a print job on a single background thread. search builds the drawer
 * list with PreviewDrawer.createDrawers. It starts a SearchThread only when the list is non-empty
 * and its first drawer reports canUseCache. The thread walks the shared tasks list and checks the
 * stopped flag before each drawer. cancel sets that flag, passes the thread to
 * PrintingHelper.joinThread, destroys each drawer's cache and drops the list.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import java.util.List;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class PrinterSearcher2 {
    private Context context;
    /**
     * A raw list of PreviewDrawer objects that SearchThread reads. It is null before the first
     * search and after cancel.
     */
    List tasks;
    Thread thread;
    /**
     * Set by cancel and read by SearchThread before each drawer, so a drawer that is already
     * drawing is not stopped by it.
     */
    boolean stopped;

    public PrinterSearcher2(Context context) {
        this.context = context;
    }

    public List getTasks() {
        return this.tasks;
    }

    public List search(PrintJob2 printJob) {
        // Ends any previous run before tasks is replaced, so the old thread never walks a list
        // whose caches have been destroyed.
        cancel();
        this.tasks = PreviewDrawer.createDrawers(printJob, false, false, this.context);
        // The list is returned even when no thread starts, for example when the first drawer
        // cannot use the cache.
        if (this.tasks != null && this.tasks.size() > 0 && ((PreviewDrawer)this.tasks.get(0)).canUseCache()) {
            this.stopped = false;
            this.thread = new SearchThread(this);
            this.thread.start();
        }
        return this.tasks;
    }

    public void cancel() {
        if (this.thread != null) {
            this.stopped = true;
            PrintingHelper.joinThread(this.thread);
        }
        // Caches are destroyed only after the thread has been handed to joinThread.
        if (this.tasks != null) {
            for (Object obj : this.tasks) {
                ((PreviewDrawer)obj).destroyDrawingCache();
            }
            this.tasks = null;
        }
    }
}
