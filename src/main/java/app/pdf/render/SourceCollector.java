/*
 * Gathers page sources in arrival order plus the most recently set header, then passes both to a
 * RenderedJob in build. A second setHeader replaces the first; with none, the header is null.
 */
package app.pdf.render;

import java.util.ArrayList;
import java.util.List;

class SourceCollector implements PageSink {
  private List pages = new ArrayList();
  private ByteArraySource headerSource = null;
  
  public RenderedJob build() {
    return new RenderedJob(pages, headerSource);
  }

  @Override
  public void addPage(LazyInputSource page) {
    pages.add(page);
  }

  @Override
  public void setHeader(ByteArraySource header) {
    headerSource = header;
  }
  
}
