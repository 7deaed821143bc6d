package app.pdf.print.core;

/**
 * A data source whose bytes go to the printer as they are.
 */
public interface RawSource extends DataSource {
}
