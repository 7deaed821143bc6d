/*
 * PDF renderer subclass whose onEvent callbacks keep PrintPreviewFragment's pager and result
 * listener in step with the rendering.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.content.Context;

import jp.co.beltelio.prt.PrintUtil.Printing.PdfPageRenderer;

class PrintProgressListener extends PdfPageRenderer {

    final PrintPreviewFragment fragment;

    PrintProgressListener(PrintPreviewFragment f, Context c, String s, boolean b) {
        super(c, s, b);
        fragment = f;
    }

    @Override
    public void onEvent(int page, String filePath, int type, int resultCode) {
        // Type 1 records the latest rendered page and refreshes the pager only when that page lies
        // within offscreenLimit of the shown page (startPage + 1). For example, with startPage 2
        // and a limit of 1, pages 2 to 4 refresh. Type -1 passes filePath to
        // saveUnpreviewableBitmap, refreshes and forwards the status.
        if (type == 1) {
            fragment.nextPage = page;
            int current = 1 + fragment.startPage;
            if (current >= page - fragment.offscreenLimit &&
                    current <= page + fragment.offscreenLimit &&
                    fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
        } else if (type == -1) {
            fragment.saveUnpreviewableBitmap(filePath);
            if (fragment.adapter != null) {
                fragment.adapter.notifyDataSetChanged();
            }
            if (fragment.connectionListener != null) {
                fragment.connectionListener.onStatusChanged(type);
            }
        }

        // A result code of 4 closes the renderer, reports both paths and the rendered page count,
        // and marks the fragment as loaded.
        if (resultCode == 4) {
            if (fragment.renderer != null) {
                fragment.renderer.close();
            }
            if (fragment.connectionListener != null) {
                fragment.connectionListener.notifyResult(fragment.sourcePath, fragment.cachePath, PrintPreviewFragment.pagesRendered);
            }
            fragment.loaded = true;
        }
    }
}
