package jp.co.beltelio.prt.PrintUtil;

public enum ShareAction {
    Share,
    Mail,
    Cancel
}
