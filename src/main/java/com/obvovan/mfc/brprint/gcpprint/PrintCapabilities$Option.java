/*
 * Holds one option of a capability as strings: its name, display name, default, media width and X
 * and Y resolution, together with a back reference to the owning PrintCapabilities.
 */
package com.obvovan.mfc.brprint.gcpprint;

public class PrintCapabilities$Option {

  final PrintCapabilities capabilities;

  private String name;

  private String psk_DisplayName;

  /**
   * Kept apart from the capability's own default value; nothing here keeps the two in step.
   */
  private String defaults;

  private String psk_MediaSizeWidth;

  private String psk_ResolutionX;

  private String psk_ResolutionY;

  /**
   * The owner is fixed here, and the setters change only the option's own fields.
   */
  public PrintCapabilities$Option(PrintCapabilities mCapabilities) {
    super();
    capabilities = mCapabilities;
  }

  public String getDefaults() {
    return defaults;
  }

  /**
   * Returns the same field as getPsk_DisplayName.
   */
  public String getDisplayName() {
    return psk_DisplayName;
  }

  public String getName() {
    return name;
  }

  public String getPsk_DisplayName() {
    return psk_DisplayName;
  }

  public String getPsk_MediaSizeWidth() {
    return psk_MediaSizeWidth;
  }

  /**
   * X and Y resolution are separate strings, so a caller that needs a pair has to read both.
   */
  public String getPsk_ResolutionX() {
    return psk_ResolutionX;
  }

  public String getPsk_ResolutionY() {
    return psk_ResolutionY;
  }

  public void setDefaults(String defaults) {
    this.defaults = defaults;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPsk_DisplayName(String psk_DisplayName) {
    this.psk_DisplayName = psk_DisplayName;
  }

  public void setPsk_MediaSizeWidth(String psk_MediaSizeWidth) {
    this.psk_MediaSizeWidth = psk_MediaSizeWidth;
  }

  public void setPsk_ResolutionX(String psk_ResolutionX) {
    this.psk_ResolutionX = psk_ResolutionX;
  }

  public void setPsk_ResolutionY(String psk_ResolutionY) {
    this.psk_ResolutionY = psk_ResolutionY;
  }

}
