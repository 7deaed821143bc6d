/*
 * A print-service discovery session that publishes printers from three sources. The saved printer
 * from PrinterPreferences uses type 1, addresses given to registerPrinter use type 2, and the
 * entries held by a PrinterDiscovery store, pushed through refreshPrinters, use type 3. Starting
 * discovery adds the saved printer, attaches an OwnerMessageHandler to the store, starts the store
 * and registers the tracker's receiver. Stopping discovery reverses these steps. Before adding a
 * printer, each path searches the session by address suffix and checks the service's stored info
 * for that address. Every printer gets the same capabilities from addCapabilities.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrinterId;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

@TargetApi(19)
public class PrinterDiscovery2 extends android.printservice.PrinterDiscoverySession {

    private static String logTag = "MyPrinterDescoverySession";

    //用紙サイズ文字列ID
    public static String paperA4Id = "PU_A4";
    public static String paperA3Id = "PU_A3";
    public static String paperA5Id = "PU_A5";
    public static String paperB4Id = "PU_B4";
    public static String paperB5Id = "PU_B5";
    public static String paperLetterId = "PU_Letter";
    public static String paperLegalId = "PU_Legal";
    public static String paperLedgerId = "PU_Ledger";
    public static String paperHagakiId = "PU_Hagaki";

    private Context context;

    private PrinterDiscovery printerStore;
    private MyPrintService service;
    private DiscoveryController tracker;


    /**
     * The context must be set first, because both the tracker and the store are built from it. The
     * tracker is initialized here, but its receiver is only registered when discovery starts.
     */
    public PrinterDiscovery2(MyPrintService service) {
        this.service = service;
        this.context = this.service.getApplication().getApplicationContext();
        this.tracker = new PrintServiceChannel(this, this.context);
        this.tracker.initialize();
        this.printerStore = new PrinterDiscovery(context);

    }

    /**
     * Returns the type stored in the service for this address, or -1 when the service holds no
     * info for it. Callers use -1 to decide whether to record details.
     */
    private int findPrinterType(String address) {
        PrinterInfo2 printerInfo = this.service.getPrinterInfo(address);
        if (printerInfo != null)
        {
            return printerInfo.type;
        }
        return -1;
    }

    /**
     * Each store entry is a HashMap with the keys Service, Address, Port and Model, and entries
     * without an Address are skipped. An address is added as a type 3 printer, named by its
     * Service value, when the session has no printer with that suffix or the match reports type 3.
     * Adding the same id again updates that printer. For example, an address already published as
     * the saved type 1 printer is neither re-added nor given the store's model and port.
     */
    final void refreshPrinters()
    {
        ArrayList printers = this.printerStore.getDiscovered();
        for (int index = 0; index < printers.size(); index++)
        {
            HashMap item = (HashMap)printers.get(index);
            String key = (String)item.get("Service");
            String expression = (String)item.get("Address");
            String attrName = (String)item.get("Port");
            String value = (String)item.get("Model");
            if (expression != null)
            {
                int state = findPrinterStatus(expression);
                int type = findPrinterType(expression);
                if (state == -1 || state == 3)
                {
                    addPrinter(this.service.createPrinterId(3, expression), key);
                }
                if (type == -1 || type == 3) {
                    service.putPrinterInfo(expression, value, attrName, 3);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private void addCapabilities(android.print.PrinterCapabilitiesInfo.Builder builder)
    {
        android.print.PrintAttributes.MediaSize a4 = new android.print.PrintAttributes.MediaSize(paperA4Id, context.getString(R.string.act_printDiscoverySession_msg_a4),
                android.print.PrintAttributes.MediaSize.ISO_A4.getWidthMils(),
                android.print.PrintAttributes.MediaSize.ISO_A4.getHeightMils());
        android.print.PrintAttributes.MediaSize a3 = new android.print.PrintAttributes.MediaSize(paperA3Id, context.getString(R.string.act_printDiscoverySession_msg_a3),
                android.print.PrintAttributes.MediaSize.ISO_A3.getWidthMils(),
                android.print.PrintAttributes.MediaSize.ISO_A3.getHeightMils());
        android.print.PrintAttributes.MediaSize a5 = new android.print.PrintAttributes.MediaSize(paperA5Id, context.getString(R.string.act_printDiscoverySession_msg_a5),
                android.print.PrintAttributes.MediaSize.ISO_A5.getWidthMils(),
                android.print.PrintAttributes.MediaSize.ISO_A5.getHeightMils());
        android.print.PrintAttributes.MediaSize b4 = new android.print.PrintAttributes.MediaSize(paperB4Id, context.getString(R.string.act_printDiscoverySession_msg_b4),
                android.print.PrintAttributes.MediaSize.ISO_B4.getWidthMils(),
                android.print.PrintAttributes.MediaSize.ISO_B4.getHeightMils());
        android.print.PrintAttributes.MediaSize b5 = new android.print.PrintAttributes.MediaSize(paperB5Id, context.getString(R.string.act_printDiscoverySession_msg_b5),
                android.print.PrintAttributes.MediaSize.ISO_B5.getWidthMils(),
                android.print.PrintAttributes.MediaSize.ISO_B5.getHeightMils());
        android.print.PrintAttributes.MediaSize letter = new android.print.PrintAttributes.MediaSize(paperLetterId, context.getString(R.string.act_printDiscoverySession_msg_letter),
                android.print.PrintAttributes.MediaSize.NA_LETTER.getWidthMils(),
                android.print.PrintAttributes.MediaSize.NA_LETTER.getHeightMils());
        android.print.PrintAttributes.MediaSize legal = new android.print.PrintAttributes.MediaSize(paperLegalId, context.getString(R.string.act_printDiscoverySession_msg_legal),
                android.print.PrintAttributes.MediaSize.NA_LEGAL.getWidthMils(),
                android.print.PrintAttributes.MediaSize.NA_LEGAL.getHeightMils());
        android.print.PrintAttributes.MediaSize ledger = new android.print.PrintAttributes.MediaSize(paperLedgerId, context.getString(R.string.act_printDiscoverySession_msg_ledger),
                android.print.PrintAttributes.MediaSize.NA_LEDGER.getWidthMils(),
                android.print.PrintAttributes.MediaSize.NA_LEDGER.getHeightMils());
        android.print.PrintAttributes.MediaSize hagaki =  new android.print.PrintAttributes.MediaSize(paperHagakiId, context.getString(R.string.act_printDiscoverySession_msg_hagaki),
                android.print.PrintAttributes.MediaSize.JPN_HAGAKI.getWidthMils(),
                android.print.PrintAttributes.MediaSize.JPN_HAGAKI.getHeightMils());
        builder.addMediaSize(a4, true);
        builder.addMediaSize(a3, false);
        builder.addMediaSize(a5, false);
        builder.addMediaSize(b4, false);
        builder.addMediaSize(b5, false);
        builder.addMediaSize(letter, false);
        builder.addMediaSize(legal, false);
        builder.addMediaSize(ledger, false);
        builder.addMediaSize(hagaki, false);
        builder.addResolution(new android.print.PrintAttributes.Resolution("Default", "default resolution", 300, 300), true);
        // Both colour and monochrome are offered, with colour as the default.
        builder.setColorModes(android.print.PrintAttributes.COLOR_MODE_COLOR | android.print.PrintAttributes.COLOR_MODE_MONOCHROME, android.print.PrintAttributes.COLOR_MODE_COLOR);
        // Duplex modes can only be set from API 23 onward, so older devices advertise no duplex
        // support. Where it is set, single-sided printing is the default.
        if (Build.VERSION.SDK_INT >= 23) {
            int duplexMode = PrintAttributes.DUPLEX_MODE_NONE
                                | PrintAttributes.DUPLEX_MODE_LONG_EDGE
                                | PrintAttributes.DUPLEX_MODE_SHORT_EDGE;
            builder.setDuplexModes(duplexMode, PrintAttributes.DUPLEX_MODE_NONE);
        }
    }

    private void addPrinter(android.print.PrinterId printerId, String printerName)
    {
        android.print.PrinterCapabilitiesInfo.Builder capabilitiesBuilder = new android.print.PrinterCapabilitiesInfo.Builder(printerId);
        addCapabilities(capabilitiesBuilder);
        // Each printer starts with status 1, which is PrinterInfo.STATUS_IDLE.
        android.print.PrinterInfo.Builder builder = new android.print.PrinterInfo.Builder(printerId, printerName, 1);
        builder.setCapabilities(capabilitiesBuilder.build());
        // Info intents exist only from API 24. The intent opens StatusMonitorActivity for the
        // address that getPrinterSuffix takes from the id.
        if (Build.VERSION.SDK_INT >= 24){
            String ipAddress = MyPrintService.getPrinterSuffix(printerId);
            Intent intent = new Intent(context, StatusMonitorActivity.class);
            intent.putExtra("key_ip_address", ipAddress);
            intent.putExtra("key_is_select_printer", 2);
            // Extras do not make PendingIntents distinct, so each printer uses a request code taken
            // from its local id, and FLAG_CANCEL_CURRENT replaces only that printer's earlier intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, printerId.getLocalId().hashCode(), intent,PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setInfoIntent(pendingIntent);
        }
        // addPrinters accepts a list, so the single printer is wrapped in one.
        List<android.print.PrinterInfo> printerInfoList = new ArrayList<>();
        printerInfoList.add(builder.build());
        addPrinters(printerInfoList);

    }

    /**
     * Returns before creating an id when the address is null. Unlike refreshPrinters, this only
     * adds a printer when no printer in the session has the address. Details are stored only when
     * the service has none yet, using the host from DeviceManager.extractHost(description) and no
     * port.
     */
    final void registerPrinter(String printerName, String address, String description)
    {
        if (address == null) {
            return;
        }
        android.print.PrinterId printerId = this.service.createPrinterId(2, address);
        int state = findPrinterStatus(address);
        int type = findPrinterType(address);

        // 未追加なら追加
        if (state == -1) {
            addPrinter(printerId, printerName);
        }
        if (type == -1) {
            String host = DeviceManager.extractHost(description);
            service.putPrinterInfo(address, host, null, 2);
        }

    }

    /**
     * Searches the session's current printers in order and returns the getPrinterType value of the
     * first one whose suffix equals the address. It returns -1 when none matches, including when
     * the session is empty.
     */
    private int findPrinterStatus(String address)
    {
        List printers = getPrinters();
        for (int index = 0; index < printers.size(); index++)
        {
            PrinterId id = ((android.print.PrinterInfo)printers.get(index)).getId();
            String expression = MyPrintService.getPrinterSuffix(id);
            int status = MyPrintService.getPrinterType(id);
            if (expression.equals(address)) {
                return status;
            }
        }
        return -1;
    }


    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy()");
    }

    @Override
    public void onStartPrinterDiscovery(List<android.print.PrinterId> printerIds) {
        Log.d(logTag, "onStartPrinterDiscovery()");
        for (PrinterId printerId : printerIds) {
            Log.d(logTag, "printerId:" + printerId.getLocalId());
        }
        // The saved printer is added only when both its name and address are non-empty. Its stored
        // info is always overwritten with the saved product name and port.
        String printerName = PrinterPreferences.getPrinterName(this.context);
        String ipAddress = PrinterPreferences.getIpAddress(this.context);
        if (!TextUtils.isEmpty(printerName) && !TextUtils.isEmpty(ipAddress)) {
            PrinterId printerId = this.service.createPrinterId(1, ipAddress);
            addPrinter(printerId, printerName);
            String productName = PrinterPreferences.getProductName(this.context);
            String portString = PrinterPreferences.getPortString(this.context);
            this.service.putPrinterInfo(ipAddress, productName, portString, 1);
        }
        // The handler is attached before discovery starts, so results found right away have
        // somewhere to go.
        this.printerStore.setHandler(new OwnerMessageHandler( this ));
        this.printerStore.startDiscovery();
        this.tracker.registerReceiver();

    }

    @Override
    public void onStartPrinterStateTracking(android.print.PrinterId printerId) {
        Log.d(logTag, "onStartPrinterStateTracking printerID:" + printerId.getLocalId());
    }

    @Override
    public void onStopPrinterDiscovery() {
        Log.d(logTag, "onStopPrinterDiscovery");
        // Clearing the store before stopping means the next start begins with an empty list. The
        // handler is detached only after the store has stopped.
        this.printerStore.clearAll();
        this.printerStore.stopDiscovery();
        this.printerStore.setHandler(null);
        this.tracker.unregisterReceiver();

    }


    @Override
    public void onStopPrinterStateTracking(android.print.PrinterId printerId) {
        Log.d(logTag, "onStopPrinterStateTracking printerId:" + printerId.getLocalId());
    }

    @Override
    public void onValidatePrinters(List<android.print.PrinterId> printerIds) {
        Log.d(logTag, "onValidatePrinters.");
        for (PrinterId printerId : printerIds) {
            Log.d(logTag, "printerID:" + printerId.getLocalId());
        }
    }
}
