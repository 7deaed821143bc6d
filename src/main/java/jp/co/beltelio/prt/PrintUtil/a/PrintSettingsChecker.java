/*
 * Judges a job's settings against one printer capability record. The constructor converts each
 * capability into a TriState once. checkPrint or checkScan then compares a job against those
 * states, resetting and refilling the validity flag, the reason bits and a localized detail
 * message, which getErrorMessage and getReasons read afterwards. Without a capability record every
 * check passes.
 */
package jp.co.beltelio.prt.PrintUtil.a;

import android.content.Context;

import java.util.List;
import java.util.Set;

import jp.co.beltelio.printlib.PrintCapability;
import jp.co.beltelio.printlib.PrintCapability.DuplexType;
import jp.co.beltelio.printlib.PrintCapability.FinisherType;
import jp.co.beltelio.printlib.PrintCapability.Support;
import jp.co.beltelio.prt.PrintUtil.PCL.R;
import jp.co.beltelio.prt.PrintUtil.PreferenceDefaults;
import jp.co.beltelio.prt.PrintUtil.PrinterAddress;
import jp.co.beltelio.prt.PrintUtil.Printing.DuplexMode;
import jp.co.beltelio.prt.PrintUtil.Printing.PaperSize;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.PunchType;
import jp.co.beltelio.prt.PrintUtil.Printing.StapleType;

public class PrintSettingsChecker {

	/**
	 * False only when the constructor got null; both checks then return true without looking at
	 * the job.
	 */
	private boolean hasCapability = false;

	private TriState colorState = TriState.Unknown;
	private TriState duplexState = TriState.Unknown;
	private TriState stitchState = TriState.Unknown;
	private TriState punchState = TriState.Unknown;
	private TriState mediaSizeState = TriState.Unknown;
	private PrinterAddress pdfDirect = PrinterAddress.Unknown;
	private PrinterAddress xdwDirect = PrinterAddress.Unknown;
	private boolean valid = false;
	private Context context;
	private StringBuilder message;
	/**
	 * Bit flags from the latest check: 1 duplex, 4 staple, 8 media size; for example 9 means both
	 * media size and duplex were rejected.
	 */
	private int reasons;

	public PrintSettingsChecker(PrintCapability capability, Context ctx) {
		this.context = ctx;
		if (capability != null) {
			hasCapability = true;
			pdfDirect = checkPdfDirect(capability.pdfDirect);
			xdwDirect = checkPdfDirect(capability.xdwDirect);
			colorState = checkColor(capability.color);
			duplexState = checkDuplex(capability.duplex);
			mediaSizeState = checkMediaSizes(capability.maxMediaSizes);
			stitchState = checkStitch(capability.finisher);
			punchState = checkPunch(capability.finisher);
		}
	}

	/**
	 * Returns True if any listed size covers A3 in either orientation, False if none does, and
	 * Unknown for an empty list.
	 */
	private TriState checkMediaSizes(List<Float[]> sizes) {
		if (sizes.isEmpty()) {
			return TriState.Unknown;
		}
		//kindly hardcoded to A3
		final float A3X = 297f;
		final float A3Y = 420f;
		// Trace: a 364 by 257 entry fails both tests, since 257 is below 420 and 364 is below 420,
		// while 420 by 297 passes the second test.
		for (Float[] size : sizes) {
			if (
				(size[0] >= A3X && size[1] >= A3Y) ||
				(size[0] >= A3Y && size[1] >= A3X)) {
				return TriState.True;
			}
		}
		return TriState.False;
	}

	/**
	 * An empty set means Unknown, and a non-empty set with neither edge type means False.
	 */
	private TriState checkDuplex(Set<DuplexType> duplexTypes) {
		if (duplexTypes.isEmpty()) {
			return TriState.Unknown;
		} else {
			for (DuplexType type : duplexTypes) {
				if (type == DuplexType.DUPLEX_LONGEDGE ||
					type == DuplexType.DUPLEX_SHORTEDGE) {
					return TriState.True;
				}
			}
		}
		return TriState.False;
	}

	/**
	 * Maps the library support level one to one; any other value falls to Unknown.
	 */
	private TriState checkColor(Support support) {
		switch (support) {
		case UNKNOWN:
			return TriState.Unknown;
		case UNSUPPORTED:
			return TriState.False;
		case SUPPORTED:
			return TriState.True;
		default:
			return TriState.Unknown;
		}
	}

	/**
	 * Same rule as the other set checks: empty is Unknown, a PUNCHER entry is True, anything else
	 * is False.
	 */
	private TriState checkPunch(Set<FinisherType> finishers) {
		if (finishers.isEmpty()) {
			return TriState.Unknown;
		} else {
			for (FinisherType type : finishers) {
				if (type == FinisherType.PUNCHER) {
					return TriState.True;
				}
			}
		}
		return TriState.False;
	}

	/**
	 * Also used for the xdwDirect capability, since both share the support scale.
	 */
	private PrinterAddress checkPdfDirect(Support support) {
		switch (support) {
		case UNKNOWN:
			return PrinterAddress.Unknown;
		case UNSUPPORTED:
			return PrinterAddress.False;
		case SUPPORTED:
			return PrinterAddress.True;
		default:
			return PrinterAddress.Unknown;
		}
	}

	/**
	 * An empty finisher set is Unknown; the result is True only when STITCHER is present.
	 */
	private TriState checkStitch(Set<FinisherType> finishers) {
		if (finishers.isEmpty()) {
			return TriState.Unknown;
		} else {
			for (FinisherType type : finishers) {
				if (type == FinisherType.STITCHER) {
					return TriState.True;
				}
			}
		}
		return TriState.False;
	}

	public int getReasons() {
		return reasons;
	}

	/**
	 * Resets state first, so each call reports only on this job.
	 */
	public boolean checkPrint(PrintJob2 job) {
		valid = true;
		message = new StringBuilder();
		reasons = 0;
		if (!hasCapability) {
			return true;
		}

		PreferenceDefaults prefDef = PreferenceDefaults.getPrintModel();
		// Check MediaSize
		if (job.getPaperSize() == PaperSize._A3
				|| job.getPaperSize() == PaperSize._B4
				|| job.getPaperSize() == PaperSize._Tabloid) {
			if (mediaSizeState == TriState.False) {
				valid = false;
				reasons |= 8;
				// Each rejection adds a new line with the setting's title and the localized name
				// of the job's value from the print preference list.
				message.append("\n")
					. append(context.getString(R.string.media_type))
				    .append(":")
				    .append(prefDef
				    		.findLocalizedName("doc_print_media_type",
				    				job.getPaperSize(),
				    				R.array.list_doc_media_type,
				    				context));
			}
		}

		// Check Duplex
		if (job.getDuplex() != DuplexMode.Simplex) {
			// Any non-simplex mode needs duplex; as with media size, Unknown support is let
			// through.
			if (duplexState == TriState.False) {
				valid = false;
				reasons |= 1;
				message
					.append("\n").append(
						context
								.getString(R.string.duplex_simplex))
					.append(":")
					.append(prefDef
							.findLocalizedName(
									"doc_print_duplex_simplex",
									job.getDuplex(),
									R.array.list_doc_duplex_simplex,
									context));
			}
		}
		// check stapling
		if (job.getStaple() != StapleType._none) {
			// Stricter than the checks above: Unknown stitch support also rejects a staple
			// request.
			if (stitchState != TriState.True) {
				valid = false;
				reasons |= 4;
				message.append("\n")
						.append(context.getString(R.string.pref_staple))
						.append(":")
						.append(prefDef.findLocalizedName(
								"doc_print_staple_type", job.getStaple(),
								R.array.list_staple, context));
			}
		}
		if (job.getPunch() != PunchType._none) {
			// Punch follows the same strict rule as staple.
			if (punchState != TriState.True) {
				valid = false;
				message
						.append("\n")
						.append(context.getString(R.string.pref_punch))
						.append(":")
						.append(prefDef
								.findLocalizedName(
										"doc_print_punch_type",
										job.getPunch(),
										R.array.list_punch, context));
			}
		}
		return valid;
	}

	/**
	 * Reports on the most recent checkPrint or checkScan: the common heading followed by each
	 * rejected setting line, or null when that check passed.
	 */
	public String getErrorMessage() {
		if (!valid) {
			return context.getString(
					R.string.dlg_cardif_msg_cant_use_settings)
					+ message.toString();
		}
		return null;
	}

	public boolean checkScan(PrintJob2 job) {
		valid = true;
		message = new StringBuilder();
		reasons = 0;
		if (!hasCapability) {
			return true;
		}

		// Scan checks use the scan preference model with its own keys and lists, and look only at
		// media size and duplex under the same rules as printing.
		PreferenceDefaults prefDef = PreferenceDefaults.getScanModel();
		// Check MediaSize
		if (job.getPaperSize() == PaperSize._A3
				|| job.getPaperSize() == PaperSize._B4
				|| job.getPaperSize() == PaperSize._Tabloid) {
			if (mediaSizeState == TriState.False) {
				valid = false;
				reasons |= 8;
				message.append("\n")
					. append(context.getString(R.string.media_type))
				    .append(":")
				    .append(prefDef
				    		.findLocalizedName("print_media_type",
				    				job.getPaperSize(),
				    				R.array.list_media_type,
				    				context));
			}
		}

		// Check Duplex
		if (job.getDuplex() != DuplexMode.Simplex) {
			if (duplexState == TriState.False) {
				valid = false;
				reasons |= 1;
				message
					.append("\n").append(
						context
								.getString(R.string.duplex_simplex))
					.append(":")
					.append(prefDef
							.findLocalizedName(
									"print_duplex_simplex",
									job.getDuplex(),
									R.array.list_duplex_simplex,
									context));
			}
		}
		return valid;
	}
}
