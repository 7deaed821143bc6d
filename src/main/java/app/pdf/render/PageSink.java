/*
 * Receives rendered output: one header source and page sources appended one at a time.
 */
package app.pdf.render;

public interface PageSink {
  void addPage(LazyInputSource source);
  void setHeader(ByteArraySource source);
}
