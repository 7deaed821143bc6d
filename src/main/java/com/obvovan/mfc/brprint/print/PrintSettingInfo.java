/*
 * Holds the app-wide print settings as one lazily created instance, extending the printer
 * connection info with paper size, media, duplex, color, copies, layout, border, feed mode,
 * density, DPI and slow-dry choices. load reads the connection info and every setting from a
 * SharedPreferences file, fetches the printer's capability spec through updatePrinter, then
 * validation forces each setting back into what that spec supports. Getters turn the settings into
 * paper dimensions and render resolutions, and store writes them back to the file chosen at load.
 * The last* fields keep an earlier choice so validation can restore it on printers offering
 * several options.
 */
package com.obvovan.mfc.brprint.print;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvovan.mfc.brprint.BrEnvironment;
import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.BrotherPrinterSpec;
import com.obvovan.mfc.brprint.generic.BrotherPrinterSpec$PaperSizeDetail;
import com.obvovan.mfc.brprint.generic.BrotherPrinterSpec$PrinterSpec;
import com.obvovan.mfc.brprint.generic.PrinterConnectInfo;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrintSettingInfo extends PrinterConnectInfo implements BrEnvironment, PrintSettingItems {
	/**
	 * Preference keys; load and store must use the same key for each field, and KeyPaperType is
	 * the key that holds selMedia.
	 */
	private final String KeyPaperSize = "KeyPaperSize";
	private final String KeyPaperType = "KeyPaperType";
	private final String KeyDuplex = "KeyDuplex";
	private final String KeyColor = "KeyColor";
	private final String KeyCopies = "KeyCopies";
	private final String KeyLayout = "KeyLayout";
	private final String KeyPaperBorder = "KeyPaperBorder";
	private final String KeyLastPaperBorder = "KeyLastPaperBorder";
	private final String KeyLastColor = "KeyLastColor";
	private final String KeyLastMedia = "KeyLastMedia";
	private final String KeyLastDuplex = "KeyLastDuplex";
	private final String KeyFeedMode = "KeyFeedMode";
	private final String KeyDensity = "KeyDensity";
	private final String KeyIsFirstSaveJPGSetting = "KeyIsFirstSaveJPGSetting";
	private final String KeyDpi = "KeyDpi";
	private final String KeySlowDryColorPrint = "KeySlowDryColorPrint";

	/**
	 * Index into SharedPref_Print recorded by the four-argument load; store(ctx) reuses it so the
	 * settings go back to the file they were read from.
	 */
	private int sourceType = 0;

	/**
	 * Selections start at -1, meaning no choice yet; validation replaces any value the current
	 * printer's spec does not list.
	 */
	private int selPaperSize = -1;
	private int selMedia = -1;
	private int selColor = -1;
	private int selDuplex = -1;
	private int copies = 1;
	private int selLayout = -1;
	private int xlsScaling = 0;
	private int xlsOrientation = 0;
	private int selPaperBorder = -1;
	/**
	 * Remembered choices that validation copies into the matching selection when the printer
	 * offers more than one option, or fills from the selection otherwise.
	 */
	private int lastPaperBorder = -1;
	private int lastColor = -1;
	private int lastMedia = -1;
	private int lastDuplex = -1;
	private int feedMode = -1;
	private int selDensity = -1;
	private boolean isFirstSaveJPGSetting = true;
	private int selDpi = -1;

	/**
	 * Set by suppressLastSelectionUpdate and cleared at the end of validation, so it affects only
	 * the next validation run.
	 */
	private boolean mSuppressLastSelectionUpdate = false;

	private BrotherPrinterSpec brSpec = null;
	private BrotherPrinterSpec$PrinterSpec spec = null;
	private OutputStream mDeviceOutput = null;
	private ApplicationValidateLister applciationValidateLister;
	
	private boolean mSlowDryColorPrint = false;

	/**
	 * Maps a resolution in dots per inch to its PrintSetting_DPI index; validateDpiValue searches
	 * its keys to step the DPI down.
	 */
	private static final Map dpiValueMap = new HashMap();
	private static final int PRINT_SETTING_DPI_FINE_VALUE = 300;
	private static final int PRINT_SETTING_DPI_NORMAL_VALUE = 150;
	private static final int DENSITY_MAX = 10;
	private static final int FEEDMODE_MAX = 3;
	static {
		dpiValueMap.put(PRINT_SETTING_DPI_FINE_VALUE, PrintSetting_DPI_FINE);
		dpiValueMap.put(PRINT_SETTING_DPI_NORMAL_VALUE, PrintSetting_DPI_NORMAL);
	}

	static PrintSettingInfo instance = null;

	/**
	 * Creates the single instance on the first call, with no locking around the null check.
	 */
	public static PrintSettingInfo getInstance() {
		if (instance == null) {
			instance = new PrintSettingInfo();
		}
		return instance;
	}

	private PrintSettingInfo() {
	}
	
	/**
	 * Resets the connection info of one type only, checked in order: ES first, then GCP, otherwise
	 * Wifi.
	 */
	public void deleteCurrentPrinterConnectInfo(){
		if(hasES) {
			setESPrinterConnectInfoDefaultValue();
		} else if (hasGCP) {
			setGCPPrinterConnectInfoDefaultValue();
		} else {
			setWifiPrinterConnectInfoDefaultValue();
		}
	}

	public boolean getBorderless() {
		return selPaperBorder == PRINTSETTING_BORDER_LESS ? true : false;
	}

	public int getColor() {
		return selColor;
	}

	public int getCopies() {
		return copies;
	}

	public int getDensity() {
		return selDensity;
	}

	public OutputStream getDeviceOutput() {
		return mDeviceOutput;
	}

	public int getDpi() {
		return selDpi;

	}

	/**
	 * Only PrintSetting_DPI_FINE gives 300; any other value, including the unset -1, gives 150.
	 */
	public int getDpiValue() {
		int dpi = getDpi();
		int dpiValue = PRINT_SETTING_DPI_NORMAL_VALUE;
		if (dpi == PrintSetting_DPI_FINE) {
			dpiValue = PRINT_SETTING_DPI_FINE_VALUE;
		}
		return dpiValue;
	}

	/**
	 * Adds a margin to the selected paper's height: the laser margin when hasES() or hasLaser() is
	 * true, otherwise the other one, both chosen by the borderless flag. Any exception is logged
	 * and the result is 0.0.
	 */
	public double getDrawHeightInch() {
		try {
			BrotherPrinterSpec brSpec = BrotherPrinterSpec.getInstance();
			BrotherPrinterSpec$PaperSizeDetail paperSizeDetail = brSpec.getPaperSizeDetail(this.selPaperSize);
			double paperMarginPcl = brSpec.getPaperMargin(getBorderless());
			double paperMargin = hasES() || hasLaser() ? brSpec.getPaperMarginLaser(getBorderless()) : paperMarginPcl;
			return paperSizeDetail.getPaperHeightInch() + paperMargin;
		} catch (Exception e) {
			Logger.w("brPrintAndScan", e.toString());
		}
		return 0.0;
	}

	public double getDrawWidthInch() {
		try {
			BrotherPrinterSpec brSpec = BrotherPrinterSpec.getInstance();
			BrotherPrinterSpec$PaperSizeDetail paperSizeDetail = brSpec.getPaperSizeDetail(selPaperSize);
			double paperMarginPcl = brSpec.getPaperMargin(getBorderless());
			double paperMargin = hasES() || hasLaser() ? brSpec.getPaperMarginLaser(getBorderless()) : paperMarginPcl;
			return paperSizeDetail.getPaperWidthInch() + paperMargin;
		} catch (Exception e) {
			Logger.w("brPrintAndScan", e.toString());
		}
		return 0.0;
	}

	public int getDuplex() {
		return selDuplex;
	}

	public int getFeedMode() {
		return feedMode;
	}

	public int getLastColor() {
		return lastColor;
	}

	public int getLastDuplex() {
		return lastDuplex;
	}

	public int getLastMedia() {
		return lastMedia;
	}

	public int getLastPaperBorder() {
		return lastPaperBorder;
	}

	public int getLayout() {
		return selLayout;
	}

	public int getMedia() {
		return selMedia;
	}

	/**
	 * Picks the first supported format in the order PS, PDL, PCL; with none it returns
	 * NOT_SUPPROT_PDF, which shares the value 0 with PrinterSpec_JPG.
	 */
	public int getOutputType() {
		int outputType = NOT_SUPPROT_PDF;
		if (hasPS)
			outputType = PrinterSpec_PS;
		else if (hasPDL)
			outputType = PrinterSpec_PDL;
		else if (hasPCL())
			outputType = PrinterSpec_PCL;
		else 
			outputType = NOT_SUPPROT_PDF;
		return outputType;
	}

	public int getPaperBorder() {
		return selPaperBorder;
	}

	public double getPaperHeightInch() {
		try {
			BrotherPrinterSpec brSpec = BrotherPrinterSpec.getInstance();
			BrotherPrinterSpec$PaperSizeDetail paperSizeDetail = brSpec.getPaperSizeDetail(selPaperSize);
			return paperSizeDetail.getPaperHeightInch();
		} catch (Exception e) {
			Logger.w("brPrintAndScan", e.toString());
		}
		return 0.0;
	}

	public int getPaperSize() {
		return selPaperSize;
	}

	public double getPaperWidthInch() {
		try {
			BrotherPrinterSpec brSpec = BrotherPrinterSpec.getInstance();
			BrotherPrinterSpec$PaperSizeDetail paperSizeDetail = brSpec.getPaperSizeDetail(selPaperSize);
			return paperSizeDetail.getPaperWidthInch();
		} catch (Exception e) {
			Logger.w("brPrintAndScan", e.toString());
		}
		return 0.0;
	}

	/**
	 * Render resolution depends on the output format: PS gives 300 when fine and 150 otherwise;
	 * PCL gives 600 or 300; any other format gives 600 or 300 for the four photo sizes and 300 or
	 * 150 for the rest. For example, a PDL printer with Hagaki paper and normal DPI falls into the
	 * default branch and returns 300.
	 */
	public int getPrintDpiValue() {
		int dpi = getDpi();
		int outputType = getOutputType();
		int paperSize = getPaperSize();
		int dpiValue = PRINT_SETTING_DPI_NORMAL_VALUE;
		switch (outputType) {
		case PrinterSpec_PS:
			if (dpi == PrintSetting_DPI_FINE)
				dpiValue = PRINT_SETTING_DPI_FINE_VALUE;
			break;
		case PrinterSpec_PCL:
			if (dpi == PrintSetting_DPI_FINE)
				dpiValue = PRINT_SETTING_DPI_FINE_VALUE * 2;
			else
				dpiValue = PRINT_SETTING_DPI_FINE_VALUE;
			break;
		default:
			// photo-sized paper is rendered at double resolution
			if (paperSize == PrintSetting_SIZE_L || paperSize == PrintSetting_SIZE_46 || paperSize == PrintSetting_SIZE_HAGAKI || paperSize == PrintSetting_SIZE_2L) {
				if (dpi == PrintSetting_DPI_FINE)
					dpiValue = PRINT_SETTING_DPI_FINE_VALUE * 2;
				else
					dpiValue = PRINT_SETTING_DPI_FINE_VALUE;
			} else if (dpi == PrintSetting_DPI_FINE)
				dpiValue = PRINT_SETTING_DPI_FINE_VALUE;
			break;
		}
		return dpiValue;

	}

	public BrotherPrinterSpec$PrinterSpec getPrinterSpec() {
		return spec;
	}
	
	public int getXlsOrientation() {
		return xlsOrientation;
	}

	public int getXlsScaling() {
		return xlsScaling;
	}

	public boolean isFirstSaveJPGSetting() {
		return isFirstSaveJPGSetting;
	}

	public boolean isSlowDryPrint(){
		return mSlowDryColorPrint;
	}
	
	@Override
	public void load(Context ctx,String[] modelName,int serverType) {
		load(ctx,modelName,serverType,SharedPref_Print[serverType]);
	}

    /**
     * Calls super.load first so the connection info is in place before updatePrinter asks for a
     * spec for this object. Each missing int key reads as -1, copies included, which validation
     * then turns into 1.
     */
    @Override
    public void load(Context ctx,String[] modelName,int serverType, String fileName) {
        super.load(ctx,modelName,serverType,fileName);
        sourceType = serverType;
        SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        selPaperSize = sp.getInt(KeyPaperSize, -1);
        selMedia = sp.getInt(KeyPaperType, -1);
        selDuplex = sp.getInt(KeyDuplex, -1);
        selColor = sp.getInt(KeyColor, -1);
        copies = sp.getInt(KeyCopies, -1);

        selLayout = sp.getInt(KeyLayout, -1);

        feedMode = sp.getInt(KeyFeedMode, -1);

        selDensity = sp.getInt(KeyDensity, -1);

        lastColor = sp.getInt(KeyLastColor, -1);
        lastMedia = sp.getInt(KeyLastMedia, -1);
        lastDuplex = sp.getInt(KeyLastDuplex, -1);
        selPaperBorder = sp.getInt(KeyPaperBorder, -1);
        lastPaperBorder = sp.getInt(KeyLastPaperBorder, -1);
        isFirstSaveJPGSetting = sp.getBoolean(KeyIsFirstSaveJPGSetting, true);
        selDpi = sp.getInt(KeyDpi, -1);
        mSlowDryColorPrint = sp.getBoolean(KeySlowDryColorPrint, false);
        // validation reads spec, so the spec refresh has to come first.
        updatePrinter();
        validation();
    }

	public void setApplciationValidateLister(ApplicationValidateLister lister) {
		applciationValidateLister = lister;
	}

	public void setColor(int selColor) {
		this.selColor = selColor;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}

	public void setDensity(int selDensity) {
		this.selDensity = selDensity;
	}

	public void setDeviceOutput(OutputStream output) {
		mDeviceOutput = output;
	}

	public void setDpi(int selDpi) {
		this.selDpi = selDpi;
	}

	public void setDuplex(int selDuplex) {
		this.selDuplex = selDuplex;
	}

	public void setFeedMode(int feedMode) {
		this.feedMode = feedMode;
	}

	public void setFirstSaveJPGSetting(boolean isFirstSaveJPGSetting) {
		this.isFirstSaveJPGSetting = isFirstSaveJPGSetting;
	}

	public void setLastColor(int lastColor) {
		this.lastColor = lastColor;
	}

	public void setLastDuplex(int lastDuplex) {
		this.lastDuplex = lastDuplex;
	}

	public void setLastMedia(int lastMedia) {
		this.lastMedia = lastMedia;
	}

	public void setLastPaperBorder(int lastPaperBorder) {
		this.lastPaperBorder = lastPaperBorder;
	}

	public void setLayout(int selLayout) {
		this.selLayout = selLayout;
	}

	public void setMedia(int selMedia) {
		this.selMedia = selMedia;
	}

	/**
	 * Does nothing until updatePrinter has produced a spec.
	 */
	public void setOutputjpegType(int jpegType) {
		if (spec != null) {
			Logger.i("PrintSettingInfo", "setOutputjpegType");
			spec.setOutputJpegType(jpegType);
		}
	}

	public void setPaperBorder(int selPaperBorder) {
		this.selPaperBorder = selPaperBorder;
	}

	public void setPaperSize(int selPaperSize) {
		this.selPaperSize = selPaperSize;
	}
	
	public void setSlowDryPrint(boolean isSlowDryPrint){
		mSlowDryColorPrint = isSlowDryPrint;
	}

	public void setXlsOrientation(int xlsOrientation){
		this.xlsOrientation = xlsOrientation;
	}

	public void setXlsScaling(int xlsScaling) {
		this.xlsScaling = xlsScaling;
	}

	@Override
	public void store(Context ctx) {
		store(ctx, SharedPref_Print[sourceType]);
	}

	/**
	 * Writes every field that load reads, after super.store saves the connection info; commit
	 * writes synchronously and returns once the file is saved.
	 */
	@Override
	public void store(Context ctx, String fileName) {
		super.store(ctx, fileName);
		SharedPreferences sp = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt(KeyPaperSize, selPaperSize);
		ed.putInt(KeyPaperType, selMedia);
		ed.putInt(KeyDuplex, selDuplex);
		ed.putInt(KeyColor, selColor);
		ed.putInt(KeyCopies, copies);
		ed.putInt(KeyLayout, selLayout);
		ed.putInt(KeyFeedMode, feedMode);
		ed.putInt(KeyDensity, selDensity);
		ed.putInt(KeyLastColor, lastColor);
		ed.putInt(KeyLastMedia, lastMedia);
		ed.putInt(KeyLastDuplex, lastDuplex);
		ed.putInt(KeyPaperBorder, selPaperBorder);
		ed.putInt(KeyLastPaperBorder, lastPaperBorder);
		ed.putBoolean(KeyIsFirstSaveJPGSetting, isFirstSaveJPGSetting);
		ed.putInt(KeyDpi, selDpi);
		ed.putBoolean(KeySlowDryColorPrint, mSlowDryColorPrint);
		ed.commit();
	}
	
	/**
	 * Makes the next validation keep the current selections and copy them into the last* fields,
	 * instead of restoring the last* values.
	 */
	public void suppressLastSelectionUpdate() {
		mSuppressLastSelectionUpdate = true;
	}

	/**
	 * The spec is refreshed after the new connection info is applied so getPaperSizeFlag reflects
	 * the new printer.
	 */
	public void updateGCPPrinter(PrinterConnectInfo gcpInfo){
		updateGCPConnectInfo(gcpInfo);
		updatePrinter();
		setHasGCPPaperSize(brSpec.getPaperSizeFlag());
	}
	/**
	 * A failure is only logged, leaving brSpec and spec as they were.
	 */
	public void updatePrinter() {
		try {
			brSpec = BrotherPrinterSpec.getInstance();
			spec = brSpec.getPrinterSpec(this);
		} catch (Exception e) {
			Logger.w("brPrintAndScan", e.toString());
		}
	}

	public void updatePrinter(PrinterConnectInfo newInfo) {
		updateConnectInfo(newInfo);
		updatePrinter();
	}

	/**
	 * If the current DPI's value exceeds expectedValue, picks the largest map key no larger than
	 * expectedValue, starting from 150, so the result never drops below normal. For example, fine
	 * (300) with expectedValue 200: key 300 is too large and 150 is not above 150, so DPI becomes
	 * normal; with expectedValue 100, normal's 150 also exceeds it and DPI stays normal.
	 */
	public void validateDpiValue(int expectedValue) {
		if (getDpiValue() > expectedValue) {
			int resultKey = PRINT_SETTING_DPI_NORMAL_VALUE;
			for (Iterator itr = dpiValueMap.keySet().iterator(); itr.hasNext();) {
				int key = ((Integer) itr.next()).intValue();
				if (key <= expectedValue && key > resultKey) {
					resultKey = key;
				}
			}
			setDpi(((Integer) dpiValueMap.get(Integer.valueOf(resultKey))).intValue());
		}
	}

	/**
	 * Brings each selection into the current spec's range in a fixed order; the spec's lists hold
	 * Integer values compared with intValue.
	 */
	public void validation() {
		List device_item = spec.getPaperSize();
		int i = 0;
		int num = device_item.size();
		int j = 0;
		do {
			if (j >= num)
				break;
			if (((Integer) device_item.get(j)).intValue() == selPaperSize)
				break;
			j++;
		} while (true);
		// j reaching num means the saved size is not offered, so the printer's default size is
		// used.
		if (j == num)
			selPaperSize = spec.getDefaultPaperSize();
		device_item = spec.getMedia();
		num = device_item.size();
		for(i = 0;i<num;i++){
			if (((Integer) device_item.get(i)).intValue() == selMedia)
				break;
		}
		if (i == num)
			selMedia = spec.getDefaultMedia();
		// The remembered media replaces the selection only when the printer offers a choice,
		// lastMedia is set and suppression is off; otherwise the selection is remembered. The else
		// binds to the inner if.
		if (num > 1)
			if (lastMedia != -1 && !mSuppressLastSelectionUpdate)
				selMedia = lastMedia;
			else
				lastMedia = selMedia;
		device_item = spec.getDuplex();
		num = device_item.size();
		j = 0;
		do {
			if (j >= num)
				break;
			if (((Integer) device_item.get(j)).intValue() == selDuplex)
				break;
			j++;
		} while (true);
		// An unsupported duplex falls back to 0, PrintSetting_SIMPLEX, rather than to a spec
		// default.
		if (j == num)
			selDuplex = 0;
		if (num > 1)
			if (lastDuplex != -1 && !mSuppressLastSelectionUpdate)
				selDuplex = lastDuplex;
			else
				lastDuplex = selDuplex;
		device_item = spec.getColor();
		int k = 0;
		num = device_item.size();
		for (k = 0; k < num; k++) {
			if (((Integer) device_item.get(k)).intValue() == selColor) {
				break;
			}
		}
		// An unsupported color falls back to the first color the spec lists.
		if (k == num)
			selColor = ((Integer) device_item.get(0)).intValue();
		int l = device_item.size();
		if (l > 1)
			if (lastColor != -1 && !mSuppressLastSelectionUpdate)
				selColor = lastColor;
			else
				lastColor = selColor;
		device_item = spec.getPaperBorder();
		int border_num = device_item.size();
		// A printer with no border options leaves selPaperBorder unchanged.
		if (border_num != 0) {
			for (i = 0; i < border_num; i++) {
				if (((Integer) device_item.get(i)).intValue() == selPaperBorder)
					break;
			}

			if (i == border_num)
				selPaperBorder = ((Integer) device_item.get(0)).intValue();
		}
		if (border_num > 1)
			if (lastPaperBorder != -1 && !mSuppressLastSelectionUpdate)
				selPaperBorder = lastPaperBorder;
			else
				lastPaperBorder = selPaperBorder;
		// Copies are limited to 1 through 5; anything else, including the -1 read when no value
		// was saved, becomes 1.
		if (copies < 1 || copies > 5)
			copies = 1;
		if (selDensity < 0 || selDensity > DENSITY_MAX)
			selDensity = spec.getDefaultDensity();
		if (feedMode < 0 || feedMode > FEEDMODE_MAX)
			feedMode = spec.getDefaultFeedMode();
		// Layout must be one of the three PrintSetting_LAYOUT indices; anything else becomes
		// PrintSetting_LAYOUT_1_1.
		if (selLayout != PrintSetting_LAYOUT_1_1 && selLayout != PrintSetting_LAYOUT_2_1 && selLayout != PrintSetting_LAYOUT_4_1)
			selLayout = PrintSetting_LAYOUT_1_1;
		device_item = spec.getDpi();
		num = device_item.size();
		j = 0;
		do {
			if (j >= num)
				break;
			if (((Integer) device_item.get(j)).intValue() == selDpi)
				break;
			j++;
		} while (true);
		if (j == num)
			selDpi = spec.getDefaultDpi();
		// The listener runs after all clamping, so it sees final values, and before the
		// suppression flag is cleared.
		if(applciationValidateLister != null) {
			applciationValidateLister.onValidate(this);
		}
		mSuppressLastSelectionUpdate = false;
	}

	/**
	 * Callback set through setApplciationValidateLister; validation passes this object to it at
	 * the end of each run.
	 */
	public interface ApplicationValidateLister {
		void onValidate(PrintSettingInfo printSettingInfo);
	}
}
