/*
 * Deferred call that passes a code, message and detail, fixed at construction, to the owner's
 * pageStore.onPageFinished when run.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class StatusRunnable implements Runnable {
    final PrintPageDrawer owner;
    final int code;
    final String message;
    final String detail;

    StatusRunnable(PrintPageDrawer owner, int code, String message, String detail) {
        this.owner = owner;
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    @Override
    public void run() {
        this.owner.pageStore.onPageFinished(this.code, this.message, this.detail);
    }
}
