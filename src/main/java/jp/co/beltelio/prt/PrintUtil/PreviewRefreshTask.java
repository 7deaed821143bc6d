/*
 * Runnable that makes its PreviewLayout rebuild its pages each time it runs.
 */
package jp.co.beltelio.prt.PrintUtil;

class PreviewRefreshTask implements Runnable {
    final PreviewLayout previewLayout;

    PreviewRefreshTask(PreviewLayout layout) {
        previewLayout = layout;
    }

    @Override
    public void run() {
        previewLayout.rebuildPages();
    }
}
