/*
 * String constants for the supported file transfer protocols and the key under which a protocol is
 * given, plus a check of whether a string names a supported protocol.
 */
package moral;

// ファイル転送に使用されるプロトコルを表す定数群です。
public class CFileTransferProtocol
{
    // -------------------------------------------------------------------------
    // フィールド
    // -------------------------------------------------------------------------
    
    // FTP
    public static final String FTP = "FTP";
    // SMB
    public static final String SMB = "SMB";
    
    /**
     * This is the parameter key, not a protocol, and isValid does not accept it.
     */
    public static final String KEY = "FileTransferProtocol";
    
    // -------------------------------------------------------------------------
    // 生成 / 破棄
    // -------------------------------------------------------------------------
    
    // インスタンス化を禁止します。
    private CFileTransferProtocol()
    {
    }
    
    // -------------------------------------------------------------------------
    // 公開メソッド
    // -------------------------------------------------------------------------
    
    // 指定された文字列が、通信プロトコルを示す有効な定数であるかを真偽値で返します。
    public static boolean isValid(String protocol)
    {
        // The comparison is exact and case-sensitive, so "ftp" is invalid, and a null argument
        // throws NullPointerException.
        if (protocol.equals(FTP) || protocol.equals(SMB))
        {
            return true;
        }
        
        return false;
    }
}
