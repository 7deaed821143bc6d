/*
 * The user's answer to a prompt, labelled "Yes", "No" or "Later" for display.
 */
package jp.co.beltelio.prt.PrintUtil;

public enum UserChoice {
    ACCEPT,
    DECLINE,
    LATER;

    /**
     * ACCEPT,DECLINE,LATERの文字列を返す
     *
     * @return ACCEPT,DECLINE,LATERの文字列(未定義の場合は空の文字列)
     */
    public String getLabel() {
        switch (this) {
            case ACCEPT:
                return "Yes";
            case DECLINE:
                return "No";
            case LATER:
                return "Later";
            default:
                // With the three current constants this branch is never reached.
                return "";
        }
    }
}
