/*
 * Registers a printer through the task's owner unless that owner has been cancelled. On success it
 * uses the task's host, queue name and mode and the owner's SNMP community. Both branches then
 * report a result with no data: RESULT_UNDEFINED after registering, RESULT_INVALID when cancelled.
 */
package jp.co.beltelio.prt.PrintUtil;

class PrintJobRunnable implements Runnable
{
    final ConnectPrinterTask owner;

    PrintJobRunnable(ConnectPrinterTask owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // キャンセルされていなければ、指定の経路でプリンタを登録する
        if (!this.owner.owner.cancelled) {
            this.owner.owner.registerPrinter(
                    this.owner.callback, this.owner.host, this.owner.queueName, this.owner.mode, this.owner.owner.snmpCommunity);
            this.owner.owner.onAcquisitionResult(PrinterRegisterHelper.RESULT_UNDEFINED, null);
        } else {
            this.owner.owner.onAcquisitionResult(PrinterRegisterHelper.RESULT_INVALID, null);
        }
    }
}
