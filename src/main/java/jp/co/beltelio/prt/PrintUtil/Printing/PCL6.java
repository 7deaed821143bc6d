package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * Marks the classes that produce PCL XL (PCL6) print data: the context, its graphics context and
 * the stream writer.
 */
public interface PCL6 {
}
