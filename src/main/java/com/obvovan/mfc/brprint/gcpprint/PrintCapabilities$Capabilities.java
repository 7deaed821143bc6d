/*
 * Describes one printer capability: its name and type, selection type, data type, value range,
 * unit, default, display name, and the options it offers. Every value is kept as a string, and
 * nothing here parses or checks them.
 */
package com.obvovan.mfc.brprint.gcpprint;

public class PrintCapabilities$Capabilities {
  public PrintCapabilities$Capabilities(PrintCapabilities capabilities) {

    this.capabilities = capabilities;
  }

  /**
   * Back reference to the owning PrintCapabilities, set once in the constructor.
   */
  final PrintCapabilities capabilities;

  private String name;

  private String type;

  private String psf_SelectionType;

  /**
   * Min and max are stored as text, so any comparison or range check needs parsing by the caller.
   */
  private String psf_MinValue;

  private String psf_MaxValue;

  private String psf_DataType;

  private String psf_UnitType;

  private String psf_defaultsValue;

  private String psk_DisplayName;

  /**
   * The array is kept by reference, so changes made to the array passed to setOptions show through
   * both getters.
   */
  private PrintCapabilities$Option options[];

  /**
   * Returns the same field as getPsk_DisplayName.
   */
  public String getDisplayName() {

    return psk_DisplayName;
  }

  public String getName() {

    return name;
  }

  /**
   * getOption and getOptions return the same array, which is null until setOptions is called.
   */
  public PrintCapabilities$Option[] getOption() {
    return options;
  }

  public PrintCapabilities$Option[] getOptions() {
    return options;
  }

  public String getPsf_DataType() {
    return psf_DataType;
  }

  public String getPsf_MaxValue() {
    return psf_MaxValue;
  }

  public String getPsf_MinValue() {
    return psf_MinValue;
  }

  public String getPsf_SelectionType() {
    return psf_SelectionType;
  }

  public String getPsf_UnitType() {
    return psf_UnitType;
  }

  public String getPsf_defaultsValue() {
    return psf_defaultsValue;
  }

  public String getPsk_DisplayName() {
    return psk_DisplayName;
  }

  public String getType() {
    return type;
  }

  /**
   * Setters store their values as given, with no null or format check.
   */
  public void setName(String name) {
    this.name = name;
  }

  public void setOptions(PrintCapabilities$Option[] options) {
    this.options = options;
  }

  public void setPsf_DataType(String psf_DataType) {
    this.psf_DataType = psf_DataType;
  }

  public void setPsf_MaxValue(String psf_MaxValue) {
    this.psf_MaxValue = psf_MaxValue;
  }

  public void setPsf_MinValue(String psf_MinValue) {
    this.psf_MinValue = psf_MinValue;
  }

  public void setPsf_SelectionType(String psf_SelectionType) {
    this.psf_SelectionType = psf_SelectionType;
  }

  public void setPsf_UnitType(String psf_UnitType) {
    this.psf_UnitType = psf_UnitType;
  }

  public void setPsf_defaultsValue(String psf_defaultsValue) {
    this.psf_defaultsValue = psf_defaultsValue;
  }

  public void setPsk_DisplayName(String psk_DisplayName) {
    this.psk_DisplayName = psk_DisplayName;
  }

  public void setType(String type) {
    this.type = type;
  }

}
