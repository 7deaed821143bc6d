/*
 * Holds one print job's settings, loaded from a PreferenceModel chosen by the constructor, plus a
 * PreviewCache of preview drawers built from those settings. setPageLayout is the usual entry
 * point. It sets the layout and the color adjustment, reloads every setting in update(), and only
 * then rebuilds the previews, so they reflect the new values. Subclasses replace _prefModel after
 * calling this constructor so that they read a different preference set.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import java.util.List;

import jp.co.beltelio.prt.PrintUtil.Printing.PageLayout;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintJob;
import jp.co.beltelio.prt.PrintUtil.Printing.eColorAdjustment;

public class PrintAppJob extends PrintJob {
    static final String TAG = "PrintUtil.PrintAppJob"; 
    /**
     * Set here to the image model and read again on each update() call.
     */
    protected PreferenceModel _prefModel;

    /**
     * Returned by getPrintJobId; nothing in this class assigns it.
     */
    public int _id;
    private Context _context;
    private PreviewCache _previewCache;

    public PrintAppJob(Context context) {
    	_context = context;
        _previewCache = new PreviewCache(_context);
        _prefModel = PreferenceModel.getPreferenceModelInstanceForImage();
    }
    
    /**
     * ペ−ジレイアウトの割り当て。
     * @param pageLayout　割り当てるレイアウト
     * @param colorAdjust　使用するカラー調整
     */
    public void setPageLayout(PageLayout pageLayout, eColorAdjustment colorAdjust) {
    	setPageLayout(pageLayout);
    	setColorAdjustment(colorAdjust);
    	//印刷設定を割り当てる
    	update();
    	//印刷レイアウトが更新されたのでプレビューも更新する
    	updatePreviewDrawers();
    }
    
    /**
     * The cached drawers are released before the layout is cleared to null.
     */
    public void releasePageLayout() {
    	_previewCache.releasePreviewDrawers();
    	setPageLayout(null);
    }
    /**
     * プレビューデータの取得
     * @return　プレビューデータ
     */
    public List<PreviewDrawer> getPreviewDrawers() {
    	return _previewCache.getPreviewDrawers();
    }
    /**
     * プレビュードロワーを生成
     * @param trimming キャンセルマークを表示するか
     * @param context
     * @return プレビュードロワーのリスト
     */
	public List<PreviewDrawer> createPreviewDrawers(boolean trimming, Context context) {
		// Builds a new list on each call without touching the cache, passing true as the second
		// argument.
		return PreviewDrawer.createPreviewDrawers(this, true, trimming, context);
	}
	/**
	 * Goes through the cache, and the cached list is what getPreviewDrawers returns later.
	 */
	public List<PreviewDrawer> updatePreviewDrawers() {
		return _previewCache.updatePreviewDrawers(this);
	}
	
    /**
     * 印刷設定を読み込む。アクティビティから必要なメソッドが呼び出される必用がある為
     * プレビューの更新は行わない。印刷設定が変更された時は、updatePreviewDrawersを実行すれば良い
     */
	@Override
	public void update()
	{
		// Each value is read from the preference model with this job's context, so edits made on
		// the settings screen take effect the next time update() runs. All fields are set before
		// super.update() is called, so the base class works on the values just read.
		setMediaType(_prefModel.getPrefsPrintMediaType(_context));
		setNUpType(_prefModel.getPrefsPrintNUpType(_context));
		setPrintSizeType(_prefModel.getPrefsPrintSizeType(_context));
		setPrintRangeType(_prefModel.getPrefsPrintRangeType(_context));
		setPageCopies(_prefModel.getPrefsPrintPageCopies(_context));
		setDuplexSimplex(_prefModel.getPrefsDuplexSimplex(_context));
		setColorSpaceType(_prefModel.getPrefsPrintColorSpaceType(_context));
		setPrintTrayType(_prefModel.getPrefsPrintTrayType(_context));
		setPrintPaperType(_prefModel.getPrefsPrintPaperType(_context));			// 用紙サイズ
		setPageOrientation(_prefModel.getPrintPageOrientation(_context));			// 用紙向き
		setEnableAuthInfo(_prefModel.getPrefsCertificationOnOffPrefsValue(_context));
		setUserID(_prefModel.getPrefsCertificationUserIDPrefsValue(_context));
		setPassword(_prefModel.getPrefsCertificationPasswordPrefsValue(_context));
		setDomain(_prefModel.getPrefsCertificationDomainPrefsValue(_context));				// ドメイン設定
		setAccountID(_prefModel.getPrefsCertificationAccountIDPrefsValue(_context));			// アカウント設定
		setAuthID(_prefModel.getPrefsCertificationAuthIDPrefsValue(_context));				// 認証ID設定
		setAuthPassword(_prefModel.getPrefsCertificationAuthPasswrdPrefsValue(_context));	// パスワード設定

		setPrintRangeType(_prefModel.getPrefsPrintRangeType(_context));						// 範囲印刷
		setPrintRangeStart(_prefModel.getPrefsPrintRangeStart(_context));					// 開始ﾍﾟｰｼﾞ
		setPrintRangeEnd(_prefModel.getPrefsPrintRangeEnd(_context));
		setCollateEnable(_prefModel.getPrefsCollateOnOff(_context));
		
		// 基底クラスの設定を更新
		super.update();

	}
    public int getPrintJobId() { return _id; }
}
