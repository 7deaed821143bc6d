/*
 * Process-wide holder for the Android Context used by the library, plus fixed version and
 * destination strings. initialize must run before context() is used. shutdown clears the context,
 * so context() throws again until the next initialize. Every access to the stored context is
 * synchronized on the class.
 */
package moral;

import android.content.Context;

public class CFoundation
{
    // -------------------------------------------------------------------------
    // 静的初期化子
    // -------------------------------------------------------------------------
    
    static
    {
        // The build string is logged before the native libraries load, on first use of the class.
        CLog.i("loaded MORALFoundation-FX_IBG-release-2.1.14");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("moral_foundation");
    }
    
    // -------------------------------------------------------------------------
    // フィールド
    // -------------------------------------------------------------------------
    
    private static Context sContext;
    
    // -------------------------------------------------------------------------
    // 生成 / 破棄
    // -------------------------------------------------------------------------
    
    private CFoundation()
    {
    }
    
    // -------------------------------------------------------------------------
    // フレーム内部向けクラスメソッド
    // -------------------------------------------------------------------------
    
    static synchronized Context context()
    {
        // Before initialize or after shutdown this throws instead of returning null.
        if (sContext == null) {
            throw new IllegalStateException("CFoundation isn't initialized.");
        }
        return sContext;
    }
    
    // -------------------------------------------------------------------------
    // 公開クラスメソッド
    // -------------------------------------------------------------------------
    
    public static String destination()
    {
        // A fixed string that needs no initialization.
        return "FX_IBG";
    }
    
    public static synchronized void initialize(Context context)
    {
        CLog.i("initialize");
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        // A later call simply replaces the stored context.
        sContext = context;
    }
    
    public static synchronized void shutdown()
    {
        CLog.i("shutdown");
        // After this, context() throws until initialize is called again.
        sContext = null;
    }
    
    public static String version()
    {
        return "2.1.14";
    }
}
