package app.pdf.render;

import app.pdf.print.core.DataSource;
import app.pdf.print.core.data.PrintOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A rendered job: its header, if any, then its pages, read in order as one stream.
 */
public class RenderedJob implements PrintOutput {
  private List<DataSource> sources = new ArrayList<DataSource>();
  private int current = 0;
  private boolean cancelled = false;

  /**
   * Each element must be a DataSource; the list is raw, so the type is only checked when a source
   * is used.
   */
  RenderedJob(List pages, ByteArraySource header) {
    if (header != null) {
      sources.add(header);
    }
    sources.addAll(pages);
  }

  @Override
  public int length() {
    // Counts every source, including those already read.
    int length = 0;
    for (DataSource source : sources) {
      length += source.length();
    }
    return length;
  }

  /**
   * Returns -1 once every source has been read or the job was cancelled; may return 0 between
   * sources.
   */
  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    if (cancelled || current >= sources.size()) {
      return -1;
    }
    int n = sources.get(current).readChunk(buffer, offset, length);
    // A finished source gives 0 rather than reading the next one in the same call, so callers loop
    // until -1.
    if (n < 0) {
      current++;
      return 0;
    }
    return n;
  }

  @Override
  public void cancel() {
    // Takes effect at the next read; no source is closed here.
    cancelled = true;
  }

  @Override
  public void close() {
    // With no sources left, read returns -1 and length 0.
    sources.clear();
  }
}
