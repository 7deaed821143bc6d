/*
 * Describes one PPD-style capability with a name, a type, a display name and its PpdOption list.
 * There are no setters, so no method shown here assigns these fields after construction.
 */
package com.obvovan.mfc.brprint.gcpprint;

public class PrintCapabilities$PpdCapabilities {

  final PrintCapabilities capabilities;

  private String name;

  private String type;

  private String displayName;

  private PrintCapabilities$PpdOption options[];

  public PrintCapabilities$PpdCapabilities(PrintCapabilities mCapabilities) {
    super();
    capabilities = mCapabilities;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the array itself, or null when none was set.
   */
  public PrintCapabilities$PpdOption[] getPpdOption() {
    return options;
  }

  public String getType() {
    return type;
  }

}
