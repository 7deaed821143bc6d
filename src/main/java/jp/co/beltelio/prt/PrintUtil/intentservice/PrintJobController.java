/*
 * PrintController subclass that holds printer details gathered before the job starts and hands
 * them back as a PrintJob3 when settings are requested. prepareSettings ignores the DeviceManager
 * it is given and builds its result only from the values passed to the constructor.
 */
package jp.co.beltelio.prt.PrintUtil.intentservice;

import java.net.InetSocketAddress;

import jp.co.beltelio.printlib.PrintCapability;
import jp.co.beltelio.prt.PrintUtil.DeviceManager;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintController;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob2;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob3;

class PrintJobController extends PrintController {
	final PrintIntentService service;
	final PrintCapability capability;
	final InetSocketAddress address;
	final String printerName;
	final PrintCapability.Support supportA;
	final PrintCapability.Support supportB;
	final boolean supported;

	PrintJobController(PrintIntentService service,
			PrintJob2 stuff,
			PrintCapability capability,
			InetSocketAddress address,
			String printerName,
			PrintCapability.Support supportA,
			PrintCapability.Support supportB,
			boolean supported) {
		super(stuff);
		this.service = service;
		this.capability = capability;
		this.address = address;
		this.printerName = printerName;
		this.supportA = supportA;
		this.supportB = supportB;
		this.supported = supported;
	}

	@Override
	public PrintJob3 prepareSettings(DeviceManager deviceManager) {
		// When capability is null, the stored supportA, supportB and supported values are set
		// aside in favour of UNKNOWN, UNKNOWN and false. The capability object is only checked for
		// null here and is never read.
		if (capability != null) {
			return new PrintJob3(
					this.address, this.printerName,
					this.supportA, this.supportB, this.supported
			);
		}
        // 機能取得に失敗した場合は不明として扱う
		return new PrintJob3(
				this.address, this.printerName,
                PrintCapability.Support.UNKNOWN,
                PrintCapability.Support.UNKNOWN,
				false
		);
	}
}
