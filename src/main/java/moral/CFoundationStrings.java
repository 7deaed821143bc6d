/*
 * Adds the XDW string to those inherited from CMainFoundationStrings.
 */
package moral;

class CFoundationStrings
    extends CMainFoundationStrings
{
    // -------------------------------------------------------------------------
    // 静的フィールド
    // -------------------------------------------------------------------------
    
    static final String XDW =
        "DocuWorks";
}
