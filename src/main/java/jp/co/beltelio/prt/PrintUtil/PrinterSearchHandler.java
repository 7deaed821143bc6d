/*
 * Handles each SNMP reply for SnmpPrinterSearchThread. The first binding carries the value of the
 * single OID requested, sysDescrOid. If that description starts, case-insensitively, with one of
 * four vendor prefixes, the device is added to the searcher's printers as an SNMP PrintItem, and
 * sendUpdate is called. Replies with no bindings or another description are ignored.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.text.TextUtils;

import java.util.ArrayList;

import org.snmp4j.smi.VariableBinding;

class PrinterSearchHandler
    implements ResultCallback4
{
    final SnmpPrinterSearchThread owner;

    PrinterSearchHandler(SnmpPrinterSearchThread searchThread)
    {
        owner = searchThread;
    }

    public void onResult(SnmpDiscoveryResult result)
    {
        String address = result.address;
        ArrayList bindings = result.bindings;
        if (bindings.size() > 0)
        {
            String description = ((VariableBinding)bindings.get(0)).toValueString();
            if (!TextUtils.isEmpty(description) && (description.toLowerCase().startsWith("fuji xerox") || description.toLowerCase().startsWith("beltelio") || description.toLowerCase().startsWith("fx") || description.toLowerCase().startsWith("nec")))
            {
                // The same extracted string fills both name fields of the PrintItem.
                String modelName = DeviceManager.extractHost(description);
                owner.owner.printers.add(new PrintItem(address, modelName, modelName, DiscoveryProtocol.SNMP));
                owner.owner.sendUpdate();
            }
        }
    }
}
