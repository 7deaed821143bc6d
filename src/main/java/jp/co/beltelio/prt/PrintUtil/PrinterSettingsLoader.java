/*
 * A PrintJob2 that loads its settings from stored printer preferences and passes itself to a
 * PrinterSearcher2 to get results. refresh copies each preference into the matching job setter and
 * then runs the base refresh. applyConfiguration sets layout and color adjustment, reloads the
 * preferences and runs the search, in that order. loadItems builds preview drawers for this job.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import java.util.List;

import jp.co.beltelio.prt.PrintUtil.Printing.ContentType;
import jp.co.beltelio.prt.PrintUtil.Printing.PageSelection;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;

public class PrinterSettingsLoader extends PrintJob2 {
    private Context context;
    /**
     * Public and not assigned here; buildAccounting only returns it, so it is 0 until a caller
     * sets it.
     */
    public int copyCount;
    private PrinterSearcher2 settingsRepository;
    protected PreferenceDefaults printerSettings;

    public PrinterSettingsLoader(Context context) {
        this.context = context;
        this.settingsRepository = new PrinterSearcher2(this.context);
        // Obtained from PreferenceDefaults.getScanModel; each getter in refresh reads through this
        // loader's context.
        this.printerSettings = PreferenceDefaults.getScanModel();
    }

    public List loadItems(boolean draft, Context context) {
        return PreviewDrawer.createDrawers(this, true, draft, context);
    }

    public void applyConfiguration(PageSelection pageSelection, ContentType copies) {
        setLayout(pageSelection);
        setColorAdjustment(copies);
        refresh();
        // The search result is dropped here; call toColorAdjustment again to get it.
        toColorAdjustment();
    }

    @Override
    public void refresh() {
        setPaperSize(this.printerSettings.getSecondaryPaperSize(this.context));
        setNup(this.printerSettings.getPagesPerSheet(this.context));
        setRotation(this.printerSettings.getAutoSetting(this.context));
        setRange(this.printerSettings.getPageRange(this.context));
        setCopies(this.printerSettings.getCopyCount(this.context));
        setSides(this.printerSettings.getDuplexMode(this.context));
        setColorMode(this.printerSettings.getColorMode(this.context));
        setPaperSource(this.printerSettings.getAutoOption(this.context));
        setPaperType(this.printerSettings.getMediaType(this.context));
        setOrientation(this.printerSettings.getOrientation(this.context));
        setAccountingEnabled(this.printerSettings.isCertificationOn(this.context));
        setUserId(this.printerSettings.getUserId(this.context));
        setPasscodeForUserId(this.printerSettings.getPassword(this.context));
        setDomainName(this.printerSettings.getDomain(this.context));
        setAccountId(this.printerSettings.getAccountId(this.context));
        setBillingId(this.printerSettings.getAcip(this.context));
        setPasscodeForBillingId(this.printerSettings.getAcep(this.context));
        setRange(this.printerSettings.getPageRange(this.context));
        setRangeFrom(this.printerSettings.getDefaultPages(this.context));
        setRangeTo(this.printerSettings.getDefaultCopies(this.context));
        setCollate(this.printerSettings.getPrintFlag(this.context));
        setStaple(this.printerSettings.getStaple(this.context));
        setPunch(this.printerSettings.getBinding(this.context));
        setPunchPosition(this.printerSettings.getAlignment(this.context));
        setPageScaling(this.printerSettings.getScaleMode(this.context));
        super.refresh();
    }

    public List buildPrintSettings() {
        // Returns the repository's getTasks list without running a search.
        return this.settingsRepository.getTasks();
    }

    public int buildAccounting() {
        return this.copyCount;
    }

    /**
     * Runs the repository search with this job as input and returns its list.
     */
    public List toColorAdjustment() {
        return this.settingsRepository.search(this);
    }
}
