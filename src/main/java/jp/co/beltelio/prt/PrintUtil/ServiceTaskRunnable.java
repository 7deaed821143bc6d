/*
 * Runnable that calls startPrint on the print job it holds, on whichever thread or handler runs
 * it.
 */
package jp.co.beltelio.prt.PrintUtil;

class ServiceTaskRunnable implements Runnable
{
    final MyPrintService service;
    final PrintServicePrintJob task;

    ServiceTaskRunnable(MyPrintService service, PrintServicePrintJob task)
    {
        this.service = service;
        this.task = task;
    }

    @Override
    public void run()
    {
        this.task.startPrint();
    }
}
