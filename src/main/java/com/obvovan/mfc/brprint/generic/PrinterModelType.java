/*
 * Enumerates printer model kinds, each carrying an integer code and its own answers for inkjet,
 * laser and scan-only support. fromValue turns a code back into a constant by scanning all values
 * and falls back to UNKNOWN.
 */
package com.obvovan.mfc.brprint.generic;

public enum PrinterModelType {

	/* Unknown */
	UNKNOWN(2) {
		@Override
		public boolean isInkjet() { return false; }
		@Override
		public boolean isLaser() { return false; }
		// UNKNOWN is the only constant for which supportScanOnly is true, so codes that fromValue
		// cannot match are treated as scan-only.
		@Override
		public boolean supportScanOnly() { return true; }
	},
	/* LED Printer */
	PRINT_LED(3) {
		@Override
		public boolean isInkjet() { return false; }
		@Override
		public boolean isLaser() { return true; }
		@Override
		public boolean supportScanOnly() { return false; }
	},
	/* Laser Printer */
	PRINT_LASER(4) {
		@Override
		public boolean isInkjet() { return false; }
		@Override
		public boolean isLaser() { return true; }
		@Override
		public boolean supportScanOnly() { return false; }
	},
	/* Inkjet Printer */
	PRINT_INKJET(12) {
		@Override
		public boolean isInkjet() { return true; }
		@Override
		public boolean isLaser() { return false; }
		@Override
		public boolean supportScanOnly() { return false; }
	},

	/**
	 * UNDEFINED answers false to all three queries; fromValue reaches it only for code -1, since
	 * any other unmatched code maps to UNKNOWN.
	 */
	UNDEFINED(-1) {
		@Override
		public boolean isInkjet() { return false; }
		@Override
		public boolean isLaser() { return false; }
		@Override
		public boolean supportScanOnly() { return false; }
	};

	private final int value;

	private PrinterModelType(int value) { this.value = value; }

	public abstract boolean isInkjet();
	public abstract boolean isLaser();
	public abstract boolean supportScanOnly();

    public int toValue() {
    	return value;
    }

    /**
     * Linear scan over values(): fromValue(12) gives PRINT_INKJET, while fromValue(5) matches
     * nothing and gives UNKNOWN rather than UNDEFINED.
     */
    public static PrinterModelType fromValue(int value) {
        for (PrinterModelType e : PrinterModelType.values()) {
            if (e.toValue() == value) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
