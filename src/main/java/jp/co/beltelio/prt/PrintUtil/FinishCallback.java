/*
 * Completion listener that closes the document print activity once the awaited work finishes.
 */
package jp.co.beltelio.prt.PrintUtil;

// 終了時のコールバック処理
    class FinishCallback implements CompletionListener {
        final PrintActivityForDoc doc;

        FinishCallback(PrintActivityForDoc doc) { this.doc = doc; }

        @Override
        public void onCompleted() { doc.finish(); }
    }
