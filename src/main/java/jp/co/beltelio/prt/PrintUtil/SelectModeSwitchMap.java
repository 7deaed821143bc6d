/*
 * Fills, once when the class loads, a table from each PrinterSelectMode ordinal to a case number
 * from 1 to 6. Constants not listed, such as No_Select, keep 0.
 */
package jp.co.beltelio.prt.PrintUtil;

class SelectModeSwitchMap {
	static final int[] $SwitchMap$jp$co$beltelio$prt$PrintUtil$PrinterSelectMode;

	static {
		$SwitchMap$jp$co$beltelio$prt$PrintUtil$PrinterSelectMode = new int[PrinterSelectMode
				.values().length];
		// Each entry has its own guard, so a constant missing at run time leaves only its own slot
		// at 0 and the rest still fill.
		try {
			$SwitchMap$jp$co$beltelio$prt$PrintUtil$PrinterSelectMode[PrinterSelectMode.By_IPAddress.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$jp$co$beltelio$prt$PrintUtil$PrinterSelectMode[PrinterSelectMode.By_Bonjour.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$jp$co$beltelio$prt$PrintUtil$PrinterSelectMode[PrinterSelectMode.By_NFC_infra.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$jp$co$beltelio$prt$PrintUtil$PrinterSelectMode[PrinterSelectMode.By_NFC_direct.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$jp$co$beltelio$prt$PrintUtil$PrinterSelectMode[PrinterSelectMode.By_BonjourP2p.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$jp$co$beltelio$prt$PrintUtil$PrinterSelectMode[PrinterSelectMode.By_History.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
	}

}
