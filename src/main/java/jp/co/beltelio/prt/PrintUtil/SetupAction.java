package jp.co.beltelio.prt.PrintUtil;

/**
 * Two fixed actions. Adding constants changes the ordinals.
 */
public enum SetupAction {
    Update,
    Disable
}
