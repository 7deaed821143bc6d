/*
 * Print quality of a job, held in the settings' qualityMode field.
 */
package app.printing.sdk.common.settings.device;

public enum PrintQuality {
  Normal,
  SlowDryPrint,
  CopyQuality
}
