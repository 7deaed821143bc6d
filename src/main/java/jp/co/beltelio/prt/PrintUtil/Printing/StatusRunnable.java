package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * Carries one page result so pageStore.onPageFinished runs on the thread that executes this.
 */
class StatusRunnable implements Runnable {
    final PrintPageDrawer owner;
    final int code;
    final String message;
    final String detail;

    StatusRunnable(PrintPageDrawer printPageDrawer, int i, String str, String str2) {
        this.owner = printPageDrawer;
        this.code = i;
        this.message = str;
        this.detail = str2;
    }

    @Override
    public void run() {
        this.owner.pageStore.onPageFinished(this.code, this.message, this.detail);
    }
}
