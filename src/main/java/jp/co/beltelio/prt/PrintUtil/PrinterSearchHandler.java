package jp.co.beltelio.prt.PrintUtil;

import android.text.TextUtils;

import java.util.ArrayList;

import org.snmp4j.smi.VariableBinding;

class PrinterSearchHandler
    implements ResultCallback4
{
    final SnmpPrinterSearchThread owner;

    PrinterSearchHandler(SnmpPrinterSearchThread snmpprintersearchthread)
    {
        owner = snmpprintersearchthread;
    }

    public void onResult(SnmpDiscoveryResult snmpdiscoveryresult)
    {
        String s = snmpdiscoveryresult.address;
        ArrayList arraylist = snmpdiscoveryresult.bindings;
        if (arraylist.size() > 0)
        {
            String s1 = ((VariableBinding)arraylist.get(0)).toValueString();
            // Only the first binding (the queried description) is checked; the prefix match is
            // case-insensitive, so "FX..." and "fx..." both qualify.
            if (!TextUtils.isEmpty(s1) && (s1.toLowerCase().startsWith("fuji xerox") || s1.toLowerCase().startsWith("beltelio") || s1.toLowerCase().startsWith("fx") || s1.toLowerCase().startsWith("nec")))
            {
                String s2 = DeviceManager.extractHost(s1);
                // Every matching reply adds an entry and pushes an update, so a device answering
                // twice appears twice.
                owner.owner.printers.add(new PrintItem(s, s2, s2, DiscoveryProtocol.SNMP));
                owner.owner.sendUpdate();
            }
        }
    }
}
