/*
 * Three-valued mode setting: automatic, manual or neither.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.Serializable;

public enum AutoManualMode implements Serializable {
    Auto,
    Manual,
    None
}
