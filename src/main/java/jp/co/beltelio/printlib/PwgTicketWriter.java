package jp.co.beltelio.printlib;

import java.io.OutputStream;

import jp.co.beltelio.printlib.PrintSettings.ColorType;
import jp.co.beltelio.printlib.PrintSettings.DuplexType;
import jp.co.beltelio.printlib.PrintSettings.Nup;
import jp.co.beltelio.printlib.PrintSettings.OutputSize;
import jp.co.beltelio.printlib.PrintSettings.PageSize;
import jp.co.beltelio.printlib.PrintSettings.PaperSource;
import jp.co.beltelio.printlib.PrintSettings.Punch;
import jp.co.beltelio.printlib.PrintSettings.PunchPosition;
import jp.co.beltelio.printlib.PrintSettings.Range;

/**
 * Writes the job options as a tab-indented XML ticket. startTicket, writeTicket and endTicket are
 * to be called in that order.
 */
class PwgTicketWriter extends TagWriter implements JobTicketSink {
    /**
     * Instantiates a new pwg ticket writer.
     *
     * @param out the ouput stream
     * @param printJob the options for printing
     */
    public PwgTicketWriter(OutputStream out, PrintJob printJob) {
        super(out);
        this.printJob = printJob;
        // writeTicket raises this to one so child elements sit one tab inside the root tag.
        indent = 0;
    }

    /**
     * Write the XML declaration and the ticket start tag.
     */
    public void startTicket() {
        writeString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writeStartTag("PwgPrintJobTicket", "\n");
    }

    /**
     * Write the ticket end tag.
     */
    public void endTicket() {
        writeIndent();
        writeEndTag("PwgPrintJobTicket", "\n");
    }

    /**
     * Write additional content.
     */
    private void writeAdditionalContent() {
        writeIndent();
        writeStartTag("AdditionalContentType", "");
        writeString("DocumentAndMarkups"); // @ignore
        writeEndTag("AdditionalContentType", "\n");
    }

    /**
     * Write color effects.
     */
    private void writeColorEffects() {
        writeIndent();
        writeStartTag("ColorEffectsType", "");
        writeString(printJob.getColorType() == ColorType.COLOR ? "Color" : "MonochromeGrayscale"); // @ignore
        writeEndTag("ColorEffectsType", "\n");
    }

    /**
     * Write contents bridge mode.
     */
    private void writeContentsBridgeMode() {
        writeIndent();
        writeStartTag("ContentsBridgeMode", "");
        writeString("5"); // @ignore
        writeEndTag("ContentsBridgeMode", "\n");
    }

    /**
     * Write copies.
     */
    private void writeCopies() {
        writeIndent();
        writeStartTag("Copies", "");
        writeString(String.valueOf(printJob.getCopies()));
        writeEndTag("Copies", "\n");
    }

    /**
     * Write document processing.
     */
    private void writeDocumentProcessing() {
        writeIndent();
        writeStartTag("DocumentProcessing", "\n");
        indent++;
        writeColorEffects();
        writePrintQuality();
        writeCopies();
        writeSheetCollate();
        writePageRanges();
        writeSides();
        writeNumberUp();
        writeImagePosition();
        writeMediaCol();
        writeFinishings();
        indent--;
        writeIndent();
        writeEndTag("DocumentProcessing", "\n");
    }

    /**
     * Write finishings.
     */
    private void writeFinishings() {
        boolean s = printJob.isStapling();
        // The Finishings element is written only when stapling or punching is set, so it is never
        // left empty.
        if (s || printJob.getPunch() != Punch.NONE) {
            writeIndent();
            writeStartTag("Finishings", "\n");
            indent++;
            if (s) {
                writeIndent();
                writeStartTag("Finishing", "");
                writeString("StapleTopLeft"); // @ignore
                writeEndTag("Finishing", "\n");
            }
            if (printJob.getPunch() != Punch.NONE) {
                writeIndent();
                writeStartTag("Finishing", "");
                String strTmp = "Punch"; // @ignore
                // The hole count and position are added only when they match; other values leave
                // bare "Punch" or drop the position.
                if (printJob.getPunch() == Punch._2Hole) {
                    strTmp += "2Hole"; // @ignore
                } else if (printJob.getPunch() == Punch._3Hole) {
                    strTmp += "3Hole"; // @ignore
                } else if (printJob.getPunch() == Punch._4Hole) {
                    strTmp += "4Hole"; // @ignore
                }

                if (printJob.getPunchPosition() == PunchPosition.Left) {
                    strTmp += "Left";
                } else if (printJob.getPunchPosition() == PunchPosition.Top) {
                    strTmp += "Top";
                }

                writeString(strTmp); // @ignore
                writeEndTag("Finishing", "\n");
            }
            indent--;
            writeIndent();
            writeEndTag("Finishings", "\n");
        }
    }

    /**
     * Write job description.
     */
    private void writeJobDescription() {
        writeIndent();
        writeStartTag("JobDescription", "\n");
        indent++;
        writeContentsBridgeMode();
        writeJobName();
        indent--;
        writeIndent();
        writeEndTag("JobDescription", "\n");
    }

    /**
     * Write job name.
     */
    private void writeJobName() {
        writeIndent();
        writeStartTag("JobName", "");
        writeString(printJob.getJobName());
        writeEndTag("JobName", "\n");
    }

    /**
     * Write job processing.
     */
    private void writeJobProcessing() {
        writeIndent();
        writeStartTag("JobProcessing", "\n");
        indent++;
        writeAdditionalContent();
        indent--;
        writeIndent();
        writeEndTag("JobProcessing", "\n");
    }

    /**
     * Write lowerbound.
     */
    private void writeLowerbound() {
        writeIndent();
        writeStartTag("Lowerbound", "");
        writeString(String.valueOf(printJob.getRangeFrom()));
        writeEndTag("Lowerbound", "\n");
    }

    /**
     * Write media col.
     */
    private void writeMediaCol() {
        writeIndent();
        writeStartTag("MediaCol", "\n");
        indent++;
        writeMediaSize();
        writeMediaLocations();
        indent--;
        writeIndent();
        writeEndTag("MediaCol", "\n");
    }

    /**
     * Write media locations.
     */
    private void writeMediaLocations() {
        writeIndent();
        writeStartTag("MediaLocations", "\n");
        indent++;
        writeIndent();
        writeStartTag("MediaLocation", "");
        writeString(printJob.getPaperSource() == PaperSource.AUTO ? "AutoSelect" : "ManualTray");
        writeEndTag("MediaLocation", "\n");
        indent--;
        writeIndent();
        writeEndTag("MediaLocations", "\n");
    }

    /**
     * Write media size.
     */
    private void writeMediaSize() {
        // Omitted for same-as-paper; sizes outside mediaSizeName produce an empty element.
        if (printJob.getOutputSize() != OutputSize.SAME_AS_PAPER_SIZE) {
            writeIndent();
            writeStartTag("MediaSizeName", "");
            writeString(mediaSizeName(printJob.getOutputSize()));
            writeEndTag("MediaSizeName", "\n");
        }
    }

    /**
     * Write number up.
     */
    private void writeNumberUp() {
        Nup param = printJob.getNup();
        // Nup values other than 2up and 4up produce an empty NumberUp element.
        if (param != Nup.NONE) {
            writeIndent();
            writeStartTag("NumberUp", "");

            if (param == Nup._2up) {
                writeString("2");
            } else if (param == Nup._4up) {
                writeString("4");
            }

            writeEndTag("NumberUp", "\n");
        }
    }

    /**
     * Write page ranges.
     */
    private void writePageRanges() {
        // Any range other than all pages writes the bounds from getRangeFrom and getRangeTo as
        // given.
        if (printJob.getRange() != Range.ALL_PAGES) {
            writeIndent();
            writeStartTag("PageRanges", "\n");
            indent++;
            writeIndent();
            writeStartTag("PageRange", "\n");
            indent++;
            writeLowerbound();
            writeUpperbound();
            indent--;
            writeIndent();
            writeEndTag("PageRange", "\n");
            indent--;
            writeIndent();
            writeEndTag("PageRanges", "\n");
        }
    }

    /**
     * Write print quality.
     */
    private void writePrintQuality() {
        writeIndent();
        writeStartTag("PrintQuality", "");
        writeString("Normal"); // @ignore
        writeEndTag("PrintQuality", "\n");
    }

    /**
     * Write sheet collate.
     */
    private void writeSheetCollate() {
        writeIndent();
        writeStartTag("SheetCollate", "");
        writeString(printJob.isCollateEnabled() ? "Collated" : "Uncollated");
        writeEndTag("SheetCollate", "\n");
    }

    /**
     * Write sides.
     */
    private void writeSides() {
        String param;
        writeIndent();
        writeStartTag("Sides", "");

        if (printJob.getDuplexType() == DuplexType.SIMPLEX) {
            param = "OneSided";
        } else {
            if (printJob.getDuplexType() == DuplexType.DUPLEX_LONGEDGE) {
                param = "TwoSidedLongEdge"; // @ignore
            } else {
                if (printJob.getDuplexType() == DuplexType.DUPLEX_SHORTEDGE) {
                    param = "TwoSidedShortEdge"; // @ignore
                } else {
                    // Duplex types other than the two edges are reported as one-sided.
                    param = "OneSided"; // @ignore
                }
            }
        }

        writeString(param);
        writeEndTag("Sides", "\n");
    }

    /**
     * Write upperbound.
     */
    private void writeUpperbound() {
        writeIndent();
        writeStartTag("Upperbound", "");
        writeString(String.valueOf(printJob.getRangeTo()));
        writeEndTag("Upperbound", "\n");
    }

    /**
     * Write image position.
     */
    private void writeImagePosition() {
        PageSize pageSize = printJob.getPageSize();
        Nup nup = printJob.getNup();
        OutputSize outputSize = printJob.getOutputSize();

        // Full size printing also sends 'ImagePosition' and 'ScalingFactor'.
        if ((pageSize == PageSize.NO_SCALING)
                && (outputSize != OutputSize.SAME_AS_PAPER_SIZE) && (nup == Nup.NONE)) {
            // writeXImagePosition
            writeIndent();
            writeStartTag("XImagePosition", "");
            writeString("Left");
            writeEndTag("XImagePosition", "\n");

            // writeYImagePosition
            writeIndent();
            writeStartTag("YImagePosition", "");
            writeString("Top");
            writeEndTag("YImagePosition", "\n");

            // writeScalingFactor
            writeIndent();
            writeStartTag("ScalingFactor", "\n");
            indent++;

            // writeScalingFactorX
            writeIndent();
            writeStartTag("ScalingFactorX", "");
            writeString(String.valueOf(100));
            writeEndTag("ScalingFactorX", "\n");

            // writeScalingFactorY
            writeIndent();
            writeStartTag("ScalingFactorY", "");
            writeString(String.valueOf(100));
            writeEndTag("ScalingFactorY", "\n");

            indent--;
            writeIndent();
            writeEndTag("ScalingFactor", "\n");
        }
    }

    /**
     * Write job ticket.
     */
    public void writeTicket() {
        // Every writer below raises indent before its children and lowers it afterward, so it is
        // back to zero for endTicket.
        indent += 1;
        writeJobDescription();
        writeJobProcessing();
        writeDocumentProcessing();
        indent -= 1;
    }

    /**
     * Write indent.
     */
    private void writeIndent() {
        String tmp = "";
        for (int i = 0; i < indent; i++) {
            tmp += "\t";
        }

        // Only tabs are encoded here, so the platform default charset gives the same bytes as
        // UTF-8.
        byte[] bytes = tmp.getBytes();

        writeBytes(bytes);
    }

    /**
     * Media size name.
     *
     * @param size the OutputSize
     * @return Media size name
     */
    private String mediaSizeName(OutputSize size) {
        // Sizes not listed, like the photo sizes, map to an empty name.
        return
                size == OutputSize.A4 ? "a4" : //@ignore
                size == OutputSize.A3 ? "a3" : //@ignore
                size == OutputSize.A5 ? "a5" : //@ignore
                size == OutputSize.B4 ? "b4" : //@ignore
                size == OutputSize.B5 ? "b5" : //@ignore
                size == OutputSize.LETTER ? "letter" : //@ignore
                size == OutputSize.LEGAL ? "legal" : //@ignore
                size == OutputSize.TABLOID ? "ledger" : //@ignore
                size == OutputSize.POSTCARD ? "hagaki" : ""; //@ignore
    }

    /* (non-Javadoc)
     * @see jp.co.beltelio.printlib.TagWriter#writeString(java.lang.String)
     */
    @Override
    protected void writeString(String s) {
        // Encoding errors are printed and the string is skipped, so the ticket continues without
        // that text.
        try {
            super.writeStringInCharset(s, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The options for printing. */
    private PrintJob printJob;

    /** The count of indent. */
    private int indent;
}
