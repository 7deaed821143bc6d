/*
 * Static entry points into native code that fetches captured images into storage, with calls to
 * cancel a running fetch or scheduled work. The package-level retrieveImage wrapper makes the
 * storage path end in a slash, removing at most one existing trailing slash, so "/data/out/" and
 * "/data/out" both become "/data/out/". A null storage path throws NullPointerException at
 * replaceFirst. The wrapper then reorders the arguments into the native signature, which takes the
 * path first and width and height last, and discards the native boolean result.
 */
package moral;

// ストレージ内の画像ファイルに関する処理を統括するクラスです。
class CFileManager
{
    // -------------------------------------------------------------------------
    // 静的初期化子
    // -------------------------------------------------------------------------
    
    static {
        // The three libraries load once on class initialization, before any native method here can
        // be called.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("moral_foundation");
        System.loadLibrary("moral_wsdplugin");
    }
    
    // -------------------------------------------------------------------------
    // 生成 / 破棄
    // -------------------------------------------------------------------------
    
    // インスタンス化を禁止します。
    private CFileManager()
    {
    }
    
    // -------------------------------------------------------------------------
    // フレーム内部向けクラスメソッド
    // -------------------------------------------------------------------------
    
    // 撮影画像の取得を中断します。
    static native void cancelRetrieving();
    
    // 予定された処理を中止します。
    static native void cancelScheduled();
    
    // 撮影画像の取得を実行します。
    static void retrieveImage(
        int originalImageWidth,
        int originalImageHeight,
        String transferProtocol,
        String check,
        int imageQuality,
        String originalImageFormat,
        String storagePath,
        IFileStoreListener storeListener)
    {
        // 保存先パス末尾の"/"の有無を吸収する
        retrieveImage(
            storagePath.replaceFirst("/$", "") + "/",
            transferProtocol,
            check,
            imageQuality,
            originalImageFormat,
            originalImageWidth,
            originalImageHeight,
            storeListener);
    }
    
    // -------------------------------------------------------------------------
    // 内部向けクラスメソッド
    // -------------------------------------------------------------------------
    
    // ネイティブ側の画像取得処理です。
    private static native boolean retrieveImage(
        String storagePath,
        String transferProtocol,
        String check,
        int imageQuality,
        String originalImageFormat,
        int originalImageWidth,
        int originalImageHeight,
        IFileStoreListener storeListener);
}
