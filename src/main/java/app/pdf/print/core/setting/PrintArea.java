package app.pdf.print.core.setting;

/**
 * The area a job prints into; carried by the settings, not read by the renderers.
 */
public enum PrintArea {
}
