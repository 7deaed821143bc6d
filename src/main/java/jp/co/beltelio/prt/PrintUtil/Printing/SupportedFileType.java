/*
 * Three file categories: image, document and office files.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public enum SupportedFileType {
    SUPPORT_IMAGE_FILES,
    SUPPORT_DOCUMENT_FILES,
    SUPPORT_OFFICE_FILES
}
