/*
 * Completion listener that tells the document print activity which page finished, passing the
 * index fixed at construction.
 */
package jp.co.beltelio.prt.PrintUtil;

class DocPageCallback implements CompletionListener {
    final PrintActivityForDoc doc;
    final int pageIndex;

    DocPageCallback(PrintActivityForDoc doc, int pageIndex) {
        this.doc = doc;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onCompleted() {
        doc.onDocPageCompleted(pageIndex);
    }
}
