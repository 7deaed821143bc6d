package app.pdf.print.core.setting.option;

/**
 * Page layout of a job; carried by the settings, not read by the renderers.
 */
public enum LayoutType {
}
