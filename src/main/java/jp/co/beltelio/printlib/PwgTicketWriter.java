/*
 * Writes a PwgPrintJobTicket XML document from a PrintJob through PrintStreamWriter's put, putTag
 * and putEndTag. Callers call startTicket, writeTicket and endTicket in that order. The indent
 * field holds the nesting depth, and writeIndent prefixes each element with that many tabs. Each
 * container method writes its start tag, raises indent, calls its children, lowers indent and
 * writes its end tag, so indent is balanced after every call. Text passes through the put(String)
 * override as UTF-8.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.PrintStreamWriter;

import java.io.OutputStream;


class PwgTicketWriter extends PrintStreamWriter implements JobTicketSink {
    /**
     * Instantiates a new pwg ticket writer.
     *
     * @param out the ouput stream
     * @param printJob the options for printing
     */
    public PwgTicketWriter(OutputStream out, PrintJob printJob) {
        super(out);
        this.printJob = printJob;
        // Starting at 0 puts the root tags at column zero.
        indent = 0;
    }

    /**
     * Write the XML declaration and the ticket start tag.
     */
    public void startTicket() {
        put("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        putTag("PwgPrintJobTicket", "\n");
    }

    /**
     * Write the ticket end tag.
     */
    public void endTicket() {
        writeIndent();
        // Uses the current indent, which writeTicket has brought back to its start value.
        putEndTag("PwgPrintJobTicket", "\n");
    }

    /**
     * Write additional content.
     */
    private void writeAdditionalContent() {
        writeIndent();
        putTag("AdditionalContentType", "");
        put("DocumentAndMarkups"); // @ignore
        putEndTag("AdditionalContentType", "\n");
    }

    /**
     * Write color effects.
     */
    private void writeColorEffects() {
        writeIndent();
        putTag("ColorEffectsType", "");
        // Any color type other than COLOR is written as MonochromeGrayscale.
        put(printJob.getColorType() == PrintSettings$ColorType.COLOR ? "Color" : "MonochromeGrayscale"); // @ignore
        putEndTag("ColorEffectsType", "\n");
    }

    /**
     * Write contents bridge mode.
     */
    private void writeContentsBridgeMode() {
        writeIndent();
        putTag("ContentsBridgeMode", "");
        put("5"); // @ignore
        putEndTag("ContentsBridgeMode", "\n");
    }

    /**
     * Write copies.
     */
    private void writeCopies() {
        writeIndent();
        putTag("Copies", "");
        // Writes the raw copy count even when collation is on. HBPL job setup instead sends 1 in
        // that case.
        put(String.valueOf(printJob.getCopies()));
        putEndTag("Copies", "\n");
    }

    /**
     * Write document processing.
     */
    private void writeDocumentProcessing() {
        writeIndent();
        // The calls below fix the child order. Page ranges, number-up, image position, media size
        // and finishings each write nothing when their condition fails.
        putTag("DocumentProcessing", "\n");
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
        putEndTag("DocumentProcessing", "\n");
    }

    /**
     * Write finishings.
     */
    private void writeFinishings() {
        // The Finishings container is written only if stapling or a punch is set. Stapling is
        // always StapleTopLeft.
        boolean s = printJob.isStapling();
        if (s || printJob.getPunch() != PrintSettings$Punch.NONE) {
            writeIndent();
            putTag("Finishings", "\n");
            indent++;
            if (s) {
                writeIndent();
                putTag("Finishing", "");
                put("StapleTopLeft"); // @ignore
                putEndTag("Finishing", "\n");
            }
            if (printJob.getPunch() != PrintSettings$Punch.NONE) {
                writeIndent();
                putTag("Finishing", "");
                // The value is built by concatenation, so _3Hole with Top gives "Punch3HoleTop".
                // Unlisted hole counts or positions just drop that part, for example "PunchLeft".
                String strTmp = "Punch"; // @ignore
                if (printJob.getPunch() == PrintSettings$Punch._2Hole) {
                    strTmp += "2Hole"; // @ignore
                } else if (printJob.getPunch() == PrintSettings$Punch._3Hole) {
                    strTmp += "3Hole"; // @ignore
                } else if (printJob.getPunch() == PrintSettings$Punch._4Hole) {
                    strTmp += "4Hole"; // @ignore
                }

                if (printJob.getPunchPosition() == PrintSettings$PunchPosition.Left) {
                    strTmp += "Left";
                } else if (printJob.getPunchPosition() == PrintSettings$PunchPosition.Top) {
                    strTmp += "Top";
                }

                put(strTmp); // @ignore
                putEndTag("Finishing", "\n");
            }
            indent--;
            writeIndent();
            putEndTag("Finishings", "\n");
        }
    }

    /**
     * Write job description.
     */
    private void writeJobDescription() {
        writeIndent();
        putTag("JobDescription", "\n");
        indent++;
        writeContentsBridgeMode();
        writeJobName();
        indent--;
        writeIndent();
        putEndTag("JobDescription", "\n");
    }

    /**
     * Write job name.
     */
    private void writeJobName() {
        writeIndent();
        putTag("JobName", "");
        String jobName = printJob.getJobName();
        // & is replaced first, so the ampersands added by the &lt; and &gt; entities are not
        // escaped again.
        put(jobName == null ? null : jobName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        putEndTag("JobName", "\n");
    }

    /**
     * Write job processing.
     */
    private void writeJobProcessing() {
        writeIndent();
        putTag("JobProcessing", "\n");
        indent++;
        writeAdditionalContent();
        indent--;
        writeIndent();
        putEndTag("JobProcessing", "\n");
    }

    /**
     * Write lowerbound.
     */
    private void writeLowerbound() {
        writeIndent();
        putTag("Lowerbound", "");
        put(String.valueOf(printJob.getRangeFrom()));
        putEndTag("Lowerbound", "\n");
    }

    /**
     * Write media col.
     */
    private void writeMediaCol() {
        writeIndent();
        putTag("MediaCol", "\n");
        indent++;
        writeMediaSize();
        writeMediaLocations();
        indent--;
        writeIndent();
        putEndTag("MediaCol", "\n");
    }

    /**
     * Write media locations.
     */
    private void writeMediaLocations() {
        writeIndent();
        putTag("MediaLocations", "\n");
        indent++;
        writeIndent();
        putTag("MediaLocation", "");
        // AUTO maps to AutoSelect and every other paper source to ManualTray.
        put(printJob.getPaperSource() == PrintSettings$PaperSource.AUTO ? "AutoSelect" : "ManualTray");
        putEndTag("MediaLocation", "\n");
        indent--;
        writeIndent();
        putEndTag("MediaLocations", "\n");
    }

    /**
     * Write media size.
     */
    private void writeMediaSize() {
        // No element for SAME_AS_PAPER_SIZE. A size mediaSizeName doesn't map gets an empty
        // element.
        if (printJob.getOutputSize() != PrintSettings$OutputSize.SAME_AS_PAPER_SIZE) {
            writeIndent();
            putTag("MediaSizeName", "");
            put(mediaSizeName(printJob.getOutputSize()));
            putEndTag("MediaSizeName", "\n");
        }
    }

    /**
     * Write number up.
     */
    private void writeNumberUp() {
        PrintSettings$Nup param = printJob.getNup();
        // Nothing for NONE. A value other than _2up or _4up gives an empty NumberUp element.
        if (param != PrintSettings$Nup.NONE) {
            writeIndent();
            putTag("NumberUp", "");

            if (param == PrintSettings$Nup._2up) {
                put("2");
            } else if (param == PrintSettings$Nup._4up) {
                put("4");
            }

            putEndTag("NumberUp", "\n");
        }
    }

    /**
     * Write page ranges.
     */
    private void writePageRanges() {
        // Any range other than ALL_PAGES is written as one PageRange from getRangeFrom to
        // getRangeTo.
        if (printJob.getRange() != PrintSettings$Range.ALL_PAGES) {
            writeIndent();
            putTag("PageRanges", "\n");
            indent++;
            writeIndent();
            putTag("PageRange", "\n");
            indent++;
            writeLowerbound();
            writeUpperbound();
            indent--;
            writeIndent();
            putEndTag("PageRange", "\n");
            indent--;
            writeIndent();
            putEndTag("PageRanges", "\n");
        }
    }

    /**
     * Write print quality.
     */
    private void writePrintQuality() {
        writeIndent();
        putTag("PrintQuality", "");
        put("Normal"); // @ignore
        putEndTag("PrintQuality", "\n");
    }

    /**
     * Write sheet collate.
     */
    private void writeSheetCollate() {
        writeIndent();
        putTag("SheetCollate", "");
        put(printJob.isCollateEnabled() ? "Collated" : "Uncollated");
        putEndTag("SheetCollate", "\n");
    }

    /**
     * Write sides.
     */
    private void writeSides() {
        String param;
        writeIndent();
        putTag("Sides", "");

        // Any duplex type not listed below also falls back to OneSided.
        if (printJob.getDuplexType() == PrintSettings$DuplexType.SIMPLEX) {
            param = "OneSided";
        } else {
            if (printJob.getDuplexType() == PrintSettings$DuplexType.DUPLEX_LONGEDGE) {
                param = "TwoSidedLongEdge"; // @ignore
            } else {
                if (printJob.getDuplexType() == PrintSettings$DuplexType.DUPLEX_SHORTEDGE) {
                    param = "TwoSidedShortEdge"; // @ignore
                } else {
                    param = "OneSided"; // @ignore
                }
            }
        }

        put(param);
        putEndTag("Sides", "\n");
    }

    /**
     * Write upperbound.
     */
    private void writeUpperbound() {
        writeIndent();
        putTag("Upperbound", "");
        put(String.valueOf(printJob.getRangeTo()));
        putEndTag("Upperbound", "\n");
    }

    /**
     * Write image position.
     */
    private void writeImagePosition() {
        // The block below runs only for NO_SCALING with an explicit output size and no N-up. It
        // then fixes the position at Left/Top and both scaling factors at 100.
        PrintSettings$PageSize pageSize = printJob.getPageSize();
        PrintSettings$Nup nup = printJob.getNup();
        PrintSettings$OutputSize outputSize = printJob.getOutputSize();

        // Full size printing also sends 'ImagePosition' and 'ScalingFactor'.
        if ((pageSize == PrintSettings$PageSize.NO_SCALING)
                && (outputSize != PrintSettings$OutputSize.SAME_AS_PAPER_SIZE) && (nup == PrintSettings$Nup.NONE)) {
            // writeXImagePosition
            writeIndent();
            putTag("XImagePosition", "");
            put("Left");
            putEndTag("XImagePosition", "\n");

            // writeYImagePosition
            writeIndent();
            putTag("YImagePosition", "");
            put("Top");
            putEndTag("YImagePosition", "\n");

            // writeScalingFactor
            writeIndent();
            putTag("ScalingFactor", "\n");
            indent++;

            // writeScalingFactorX
            writeIndent();
            putTag("ScalingFactorX", "");
            put(String.valueOf(100));
            putEndTag("ScalingFactorX", "\n");

            // writeScalingFactorY
            writeIndent();
            putTag("ScalingFactorY", "");
            put(String.valueOf(100));
            putEndTag("ScalingFactorY", "\n");

            indent--;
            writeIndent();
            putEndTag("ScalingFactor", "\n");
        }
    }

    /**
     * Write job ticket.
     */
    public void writeTicket() {
        // The three sections sit one level inside the root element. Restoring indent afterwards
        // leaves endTicket at the root level.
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
        // One tab per level, so indent 3 gives three tabs. Tabs encode the same in any ASCII-based
        // charset.
        String tmp = "";
        for (int i = 0; i < indent; i++) {
            tmp += "\t";
        }

        byte[] bytes = tmp.getBytes();

        put(bytes);
    }

    /**
     * Media size name.
     *
     * @param size the OutputSize
     * @return Media size name
     */
    private String mediaSizeName(PrintSettings$OutputSize size) {
        // TABLOID maps to "ledger" and POSTCARD to "hagaki". Every other size, such as the photo
        // sizes, returns an empty string.
        return
                size == PrintSettings$OutputSize.A4 ? "a4" : //@ignore
                size == PrintSettings$OutputSize.A3 ? "a3" : //@ignore
                size == PrintSettings$OutputSize.A5 ? "a5" : //@ignore
                size == PrintSettings$OutputSize.B4 ? "b4" : //@ignore
                size == PrintSettings$OutputSize.B5 ? "b5" : //@ignore
                size == PrintSettings$OutputSize.LETTER ? "letter" : //@ignore
                size == PrintSettings$OutputSize.LEGAL ? "legal" : //@ignore
                size == PrintSettings$OutputSize.TABLOID ? "ledger" : //@ignore
                size == PrintSettings$OutputSize.POSTCARD ? "hagaki" : ""; //@ignore
    }

    /* (non-Javadoc)
     * @see jp.co.beltelio.printlib.PrintStreamWriter#put(java.lang.String)
     */
    @Override
    protected void put(String s) {
        // Exceptions are printed and swallowed, so ticket writing carries on and the caller gets
        // no signal.
        try {
            put(s, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The options for printing. */
    private PrintJob printJob;

    /** The count of indent. */
    private int indent;
}
