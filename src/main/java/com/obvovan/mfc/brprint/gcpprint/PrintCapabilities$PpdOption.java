/*
 * Holds one option of a PPD capability as strings: a name, a display name and the PPD value, tied
 * to its owning PrintCapabilities.
 */
package com.obvovan.mfc.brprint.gcpprint;

public class PrintCapabilities$PpdOption {

  final PrintCapabilities capabilities;

  private String name;

  private String displayName;

  /**
   * Stored and returned exactly as given, with no null or format check on set.
   */
  private String ppd_value;

  public PrintCapabilities$PpdOption(PrintCapabilities mCapabilities) {
    super();
    capabilities = mCapabilities;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getName() {
    return name;
  }

  public String getPpd_value() {
    return ppd_value;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPpd_value(String ppd_value) {
    this.ppd_value = ppd_value;
  }

}
