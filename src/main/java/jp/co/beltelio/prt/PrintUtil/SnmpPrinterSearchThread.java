/*
 * Background thread that starts one SNMP search. It clears the owner's printer list and looks up
 * the WLAN broadcast address, returning with the list empty if there is none. Otherwise it sends a
 * single sysDescrOid request with community "public" to that address, and replies go to
 * PrinterSearchHandler.
 */
package jp.co.beltelio.prt.PrintUtil;

import org.snmp4j.smi.OID;

class SnmpPrinterSearchThread extends Thread
{
    final PrinterSearcher owner;

    SnmpPrinterSearchThread(PrinterSearcher searcher)
    {
        super();
        owner = searcher;
    }

    public void run()
    {
        owner.printers.clear();
        owner.address = owner.findWlanBroadcastAddress();
        if (owner.address == null)
            return;
        OID oids[] = new OID[1];
        oids[0] = owner.sysDescrOid;
        owner.searchTask = new SearchTask();
        owner.searchTask.prepareRequest(oids, new PrinterSearchHandler(this));
        owner.searchTask.start(owner.address.getHostAddress(), "public");
    }
}
