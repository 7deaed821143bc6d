/*
 * Builds the raw byte command blocks that frame a raster print job: the block sent before the
 * pages, a setup block and header for each page, and the closing blocks. The commands are
 * byte-array fields whose parameter bytes are overwritten in place, so their contents are state
 * shared across calls. buildJobEnd runs applySettings, which patches the model, media, color,
 * paper size, margin, print mode and duplex bytes and creates the zero block. It therefore has to
 * run before any page setup or page end that should carry those values. Each buildPageSetup call
 * then patches the dimensions, quality and page order bytes and counts one more page.
 */
package app.pdf.render;

import app.printing.sdk.common.settings.DuplexMode;
import app.printing.sdk.common.settings.ColorMode;
import app.pdf.print.core.setting.option.PrinterSpec;
import app.printing.sdk.common.settings.device.PrinterModel;
import app.printing.sdk.common.settings.device.PrintMethod;
import app.printing.sdk.common.settings.device.MarginType;
import app.printing.sdk.common.util.CommandBuffer;
import app.pdf.print.job.PrintSettings;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

class RasterCommandBuilder {
    /**
     * Printer model and print method; together they decide which commands are appended and how
     * several bytes are patched.
     */
    private PrinterSpec settings;
    /**
     * Job options (duplex, media type, color mode, paper size, margin type, quality mode); only
     * read here, never changed.
     */
    private PrintSettings printJob;

    public RasterCommandBuilder(PrinterSpec settings, PrintSettings printJob) {
        super();
        this.settings = settings;
        this.printJob = printJob;
    }

    /* Printer Commands */
    private byte[] initCommand = { 27, 124, 2, 0, 11 };
    /**
     * These arrays hold starting values only. The leading byte or two of each is fixed, and the
     * later bytes are parameters that configurePage and applySettings rewrite. Because the arrays
     * are instance fields, a byte set for one page stays until it is overwritten.
     */
    private byte[] resetCommand = { 27, 64 };
    private byte[] mediaCommand = { 82, 2, 2 };
    private byte[] qualityCommand = { 113, 1, 1 };
    /**
     * Bytes 1 and 2 carry the page width and bytes 3 and 4 the height, each low byte first.
     * configurePage overwrites all four, so the starting values last only until the first page
     * setup.
     */
    private byte[] dimensionsCommand = { 112, 18, 52, 86, 120 };
    private byte[] colorCommand = { 73, 49 };
    private byte[] feedCommand = { 68, 0 };
    private byte[] trayCommand = { 78, 4, 0 };
    private byte[] mediaTypeCommand = { 78, 5, 0 };
    private byte[] copiesCommand = { 84, 3 };
    /**
     * Byte 1 starts at 1 and keeps that value for any paper size that applySettings does not list.
     */
    private byte[] paperSizeCommand = { 115, 1 };
    private byte[] marginCommand = { 83, 70, 0, 70, 0, 70, 0, 70, 0 };
    private byte[] printModeCommand = { 104, 0 };
    private byte[] compressionCommand = { 121, 0 };
    /**
     * In duplex jobs byte 2 alternates 1, 2, 1, ... with each page setup.
     */
    private byte[] pageOrderCommand = { 50, 82, 1 };
    private byte[] duplexModeCommand = { 50, 84, 0 };
    private byte[] pageEndCommand = { 89, 0, 0 };
    private byte[] jobEndCommand = { 88, 0, 0 };
    private byte[] headerCommand = { 71, 0, 0, (byte) 255 };

    /**
     * Block of 4096 zero bytes, created in applySettings() and appended for
     * inkjet printing.
     */
    private byte[] buffer;

    /* Pages configured so far; alternates the page order byte in duplex mode */
    private int pageCount = 0;

    /**
     * Header command followed by the page end block.
     *
     * @throws UnsupportedEncodingException
     */
    public byte[] buildJobStart() throws UnsupportedEncodingException {
        // renderPages adds this block last, after the buildPageEnd block, so the page end part
        // appears twice at the close of the job.
        CommandBuffer buffer = new CommandBuffer();
        buffer.append(buildHeader());
        buffer.append(buildPageEnd());
        return buffer.toByteArray();
    }

    /**
     * Page setup block followed by the header command.
     */
    public byte[] buildPageStart(int actualPageWidth, int actualPageHeight, int resolution) {
        CommandBuffer buffer = new CommandBuffer();
        buffer.append(buildPageSetup(actualPageWidth, actualPageHeight, resolution));
        buffer.append(buildHeader());
        return buffer.toByteArray();
    }

    /**
     * Reset command, followed by the zero block for inkjet printing or by the
     * page flip command for the page flip models.
     *
     * @throws UnsupportedEncodingException
     */
    public byte[] buildPageEnd() throws UnsupportedEncodingException {
        CommandBuffer buffer = new CommandBuffer();
        buffer.append(resetCommand);
        // The zero block exists only after applySettings has run. For inkjet printing this method
        // therefore relies on buildJobEnd having been called first on the same builder.
        if (settings.method == PrintMethod.PRINT_INKJET) {
            buffer.append(this.buffer);
        }
        // Inkjet page flip models get the zero block above instead of the flip command.
        if (settings.model == PrinterModel.BrotherCommonPDL_ManualPageFlip
                || settings.model == PrinterModel.BrotherCommonPDL_AutoPageFlip) {
            if (settings.method != PrintMethod.PRINT_INKJET) {
                buffer.append(PageFlipCommands.flipCommand());
            }
        }
        return buffer.toByteArray();
    }

    /**
     * Configures the page dimensions and resolution and returns the page setup
     * commands.
     */
    public byte[] buildPageSetup(int actualPageWidth, int actualPageHeight, int resolution) {
        // Patching happens before appending, so the dimension, quality and page order bytes belong
        // to this page. Every call also advances pageCount, including the call made for a blank
        // page.
        this.configurePage(actualPageWidth, actualPageHeight, resolution);
        CommandBuffer buffer = new CommandBuffer();
        /* Appending commands */
        buffer.append(this.initCommand);
        buffer.append(this.mediaCommand);
        buffer.append(this.qualityCommand);
        buffer.append(this.dimensionsCommand);
        buffer.append(this.colorCommand);
        buffer.append(this.feedCommand);
        // Page flip models skip the tray command; every other model includes it.
        if (settings.model != PrinterModel.BrotherCommonPDL_ManualPageFlip
                && settings.model != PrinterModel.BrotherCommonPDL_AutoPageFlip) {
            buffer.append(this.trayCommand);
        }
        buffer.append(this.mediaTypeCommand);
        buffer.append(this.copiesCommand);
        buffer.append(this.paperSizeCommand);
        buffer.append(this.marginCommand);
        buffer.append(this.printModeCommand);
        buffer.append(this.compressionCommand);
        // Page order and duplex commands go out only for duplex jobs and never for the three
        // models listed here. The one model excluded below receives the page order command without
        // the duplex mode command.
        if (settings.model != PrinterModel.Jpeg_BH11
                && settings.model != PrinterModel.Jpeg_BHmini11
                && settings.model != PrinterModel.Jpeg_BH9) {
            if (printJob.duplex != DuplexMode.Simplex) {
                buffer.append(this.pageOrderCommand);
                if (settings.model != PrinterModel.Jpeg_BHS13) {
                    buffer.append(this.duplexModeCommand);
                }
            }
        }
        // Both closing commands end every setup block, whatever the model.
        buffer.append(this.pageEndCommand);
        buffer.append(this.jobEndCommand);
        return buffer.toByteArray();
    }

    /**
     * Applies the job settings to the commands and builds the block sent
     * before the pages.
     *
     * @throws UnsupportedEncodingException
     */
    public byte[] buildJobEnd() throws UnsupportedEncodingException {
        // Runs before anything is appended, so initCommand below already carries the model byte
        // and the zero block exists for the inkjet branch. The patched arrays then stay in place
        // for later page setups.
        this.applySettings();
        CommandBuffer buffer = new CommandBuffer();
        if (settings.model == PrinterModel.BrotherCommonPDL_ManualPageFlip
                || settings.model == PrinterModel.BrotherCommonPDL_AutoPageFlip) {
            if (settings.method != PrintMethod.PRINT_INKJET) {
                buffer.append(PageFlipCommands.flipCommand(printJob));
            }
        }
        if (settings.method == PrintMethod.PRINT_INKJET) {
            buffer.append(this.buffer);
        }
        buffer.append(this.initCommand);
        buffer.append(this.resetCommand);
        return buffer.toByteArray();
    }

    public byte[] buildHeader() {
        CommandBuffer buffer = new CommandBuffer();
        buffer.append(this.headerCommand);
        return buffer.toByteArray();
    }

    private void configurePage(int actualPageWidth, int actualPageHeight, int resolution) {
        // Splits each size into a low and a high byte: a width of 4960 gives 4960 % 256 = 96 and
        // 4960 / 256 = 19. Only values up to 65535 come through the byte casts intact.
        dimensionsCommand[1] = (byte) (actualPageWidth % 256);
        dimensionsCommand[2] = (byte) (actualPageWidth / 256);
        dimensionsCommand[3] = (byte) (actualPageHeight % 256);
        dimensionsCommand[4] = (byte) (actualPageHeight / 256);

        // Known resolutions map to equal quality bytes: 300 gives 1,1, 600 gives 2,2 and 1200
        // gives 3,3. Any other value, such as 360, writes 0,0.
        switch (resolution) {
        case 300: {
            this.qualityCommand[1] = 1;
            this.qualityCommand[2] = 1;
            break;
        }
        case 600: {
            this.qualityCommand[1] = 2;
            this.qualityCommand[2] = 2;
            break;
        }
        case 1200: {
            this.qualityCommand[1] = 3;
            this.qualityCommand[2] = 3;
            break;
        }
        default: {
            this.qualityCommand[1] = 0;
            this.qualityCommand[2] = 0;
            break;
        }
        }

        // pageCount is read before it is incremented, so the first setup (count 0) writes 1, the
        // second writes 2 and the third writes 1 again. In simplex jobs byte 2 keeps its starting
        // value 1, but the page is still counted.
        if (printJob.duplex != DuplexMode.Simplex) {
            if (pageCount % 2 == 0) {
                pageOrderCommand[2] = 1;
            } else {
                pageOrderCommand[2] = 2;
            }
        }
        pageCount++;
    }

    /**
     * Patches the job-level bytes in independent sections. A value not covered by a switch leaves
     * its byte as it was, which on the first call is the starting value.
     */
    private void applySettings() {

        /*
         * -------------------------------- Initialization
         */

        switch (this.settings.model) {
        // Byte 4 of the init command depends only on the model: 12, 13 or 240 for the listed
        // models and 11 for all others.
        case Jpeg_BH11:
        case Jpeg_BHmini11:
            this.initCommand[4] = 12;
            break;
        case Jpeg_BHS13:
            this.initCommand[4] = 13;
            break;
        case BrotherCommonPDL_ManualPageFlip:
        case BrotherCommonPDL_AutoPageFlip:
            this.initCommand[4] = (byte) 240;
            break;
        default:
            this.initCommand[4] = 11;
            break;
        }

        /*
         * -------------------------------- Media type and color
         */
        if (settings.model == PrinterModel.BrotherCommonPDL_ManualPageFlip
                || settings.model == PrinterModel.BrotherCommonPDL_AutoPageFlip) {
            // Page flip models get fixed media and feed bytes and an explicit color byte for both
            // color modes. A media type other than the three listed leaves the media type byte
            // unchanged.
            this.mediaCommand[1] = (byte) 240;
            this.mediaCommand[2] = (byte) 240;
            switch (printJob.mediaType) {
            case Plain:
                this.mediaTypeCommand[2] = 0;
                break;
            case Photographic:
                this.mediaTypeCommand[2] = 6;
                break;
            case InkjetPaper:
                this.mediaTypeCommand[2] = 1;
                break;
            default:
                break;
            }

            this.feedCommand[1] = (byte) 240;
            if (printJob.colorMode == ColorMode.BlackAndWhite) {
                this.colorCommand[1] = (byte) 240;
            } else {
                this.colorCommand[1] = (byte) 241;
            }
        } else {
            // This switch has no default, so a media type outside the three cases leaves both
            // media bytes and the media type byte as they were. Color is written only for black
            // and white, so color jobs keep the starting color byte.
            switch (printJob.mediaType) {
            case Photographic: {
                this.mediaCommand[1] = 3;
                this.mediaCommand[2] = 4;
                if (settings.model == PrinterModel.Jpeg_BH9) {
                    this.mediaTypeCommand[2] = 7;
                } else {
                    this.mediaTypeCommand[2] = 5;
                }
                break;
            }

            case Plain: {
                // Plain paper bytes vary by model: 3,3 for the two listed models, 3,4 for the
                // model below and 2,2 for all others.
                if (settings.model == PrinterModel.Jpeg_BH11 || settings.model == PrinterModel.Jpeg_BHmini11) {
                    this.mediaCommand[1] = 3;
                    this.mediaCommand[2] = 3;
                } else if (settings.model == PrinterModel.Jpeg_BHS13) {
                    this.mediaCommand[1] = 3;
                    this.mediaCommand[2] = 4;
                } else {
                    this.mediaCommand[1] = 2;
                    this.mediaCommand[2] = 2;
                }
                this.mediaTypeCommand[2] = 0;
                break;
            }

            case InkjetPaper: {
                this.mediaCommand[1] = 3;
                this.mediaCommand[2] = 4;
                this.mediaTypeCommand[2] = 1;
                break;
            }
            }
            if (printJob.colorMode == ColorMode.BlackAndWhite) {
                this.colorCommand[1] = 48;
            }
        }

        /*
         * -------------------------------- Paper Size
         */

        switch (printJob.paperSize) {
        // One model has its own codes for A4, B5/JISB5 and Letter (42, 45 and 40). Sizes not
        // listed in this switch, such as Folio or Executive, keep the previous byte.
        case A3: {
            this.paperSizeCommand[1] = 30;
            break;
        }
        case JISB4:
        case B4: {
            this.paperSizeCommand[1] = 31;
            break;
        }
        case Ledger: {
            this.paperSizeCommand[1] = 29;
            break;
        }
        case A4: {
            if (settings.model == PrinterModel.Jpeg_BHS13) {
                this.paperSizeCommand[1] = 42;
            } else {
                this.paperSizeCommand[1] = 1;
            }
            break;
        }
        case JISB5:
        case B5: {
            if (settings.model == PrinterModel.Jpeg_BHS13) {
                this.paperSizeCommand[1] = 45;
            } else {
                this.paperSizeCommand[1] = 4;
            }
            break;
        }
        case Letter: {
            if (settings.model == PrinterModel.Jpeg_BHS13) {
                this.paperSizeCommand[1] = 40;
            } else {
                this.paperSizeCommand[1] = 0;
            }
            break;
        }
        case Legal: {
            this.paperSizeCommand[1] = 2;
            break;
        }
        case Photo2L: {
            this.paperSizeCommand[1] = 25;
            break;
        }
        case PhotoL: {
            this.paperSizeCommand[1] = 24;
            break;
        }
        case A5: {
            this.paperSizeCommand[1] = 7;
            break;
        }
        case B6: {
            this.paperSizeCommand[1] = 8;
            break;
        }
        case Index4x6: {
            this.paperSizeCommand[1] = 20;
            break;
        }
        case Hagaki: {
            this.paperSizeCommand[1] = 17;
            break;
        }
        }
        /*
         * -------------------------------- Frame Margin
         */

        if (printJob.marginType == MarginType.Borderless) {
            // Borderless writes the same byte pair into all four margin slots. The else branch
            // restores the starting pair, so the result never depends on what an earlier call
            // wrote.
            marginCommand[1] = (byte) 196;
            marginCommand[2] = (byte) 255;

            marginCommand[3] = (byte) 196;
            marginCommand[4] = (byte) 255;

            marginCommand[5] = (byte) 196;
            marginCommand[6] = (byte) 255;

            marginCommand[7] = (byte) 196;
            marginCommand[8] = (byte) 255;
        } else {
            marginCommand[1] = (byte) 70;
            marginCommand[2] = (byte) 0;

            marginCommand[3] = (byte) 70;
            marginCommand[4] = (byte) 0;

            marginCommand[5] = (byte) 70;
            marginCommand[6] = (byte) 0;

            marginCommand[7] = (byte) 70;
            marginCommand[8] = (byte) 0;
        }

        /*
         * -------------------------------- Print Mode
         */

        switch (printJob.qualityMode) {
        // Only two quality modes are mapped; any other mode leaves byte 1 as it was, which is 0 at
        // the start.
        case SlowDryPrint: {
            printModeCommand[1] = 1;
            break;
        }
        case CopyQuality: {
            printModeCommand[1] = 8;
            break;
        }
        default:
            break;
        }

        /*
         * -------------------------------- Duplex Mode
         */

        if (printJob.duplex == DuplexMode.FlipOnLongEdge) {
            // Simplex leaves byte 2 unchanged; the command is not appended for simplex jobs in any
            // case.
            duplexModeCommand[2] = 0;
        } else if (printJob.duplex == DuplexMode.FlipOnShortEdge) {
            duplexModeCommand[2] = 1;
        }

        /*
         * -------------------------------- Buffer
         */
        this.buffer = new byte[4096];
        Arrays.fill(this.buffer, (byte) 0);
    }
}
